// Stand-in for Minecraft 1.20.1 (not the real game): a server with two levels, players, commands and a tick loop.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;

public class MinecraftServer {
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel overworld;
    private final ServerLevel nether;
    private final List<Runnable> tasks = new ArrayList<>();

    public MinecraftServer() {
        overworld = new ServerLevel(this, new ResourceLocation("minecraft:overworld"));
        nether = new ServerLevel(this, new ResourceLocation("minecraft:the_nether"));
        ModLoader.load(this);
    }

    public final ServerLevel m_129783_() {
        return overworld;
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld, nether);
    }

    public ServerLevel getNether() {
        return nether;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** The server console, which may run every command. */
    public CommandSourceStack createCommandSourceStack() {
        // The game places the console at the overworld spawn; this stub places it at 0, 0, 0.
        return new CommandSourceStack(this, overworld, null, new Vec3(0, 0, 0), 4);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }

    /**
     * Always queues here, to run at the end of the next tick(); the game runs a task at once when
     * it is called on the server thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Unlike the game, no PlayerLoggedInEvent is posted here.
     */
    public ServerPlayer login(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, overworld, name);
        player.setPos(x, y, z);
        playerList.m_11314_().add(player);
        overworld.m_7967_(player);
        return player;
    }

    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.m_11314_().remove(player);
        player.discard();
    }
}
