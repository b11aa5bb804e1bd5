package com.cydanex.mybattlemod;

import com.cydanex.mybattlemod.item.BossWandItem;
import com.cydanex.mybattlemod.item.MoveWandItem;
import com.cydanex.mybattlemod.manager.TeamManager;
import com.cydanex.mybattlemod.util.TargetGoalInstaller;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Each test gets a fresh stand-in server, which loads the mod through its @Mod class, and one
 * player. The mod's managers keep static state, so it is put back after each test.
 */
public abstract class ServerTestBase {
    protected MinecraftServer server;
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer();
        level = server.m_129783_();
        player = server.login("Steve", 0, 64, 0);
        player.setPermissionLevel(2);
    }

    @AfterEach
    void resetMod() {
        TeamManager.disbandAllTeams(level);
        TeamManager.setShowBothForRange("all", true);
        TargetGoalInstaller.setReplaceVanillaGoals(true);
        TargetGoalInstaller.setSightRange(128);
        MoveWandItem.clearSelectedMobs(player);
        if (!MoveWandItem.isTeleportMode()) MoveWandItem.toggleMode();
        new ArrayList<>(BossWandItem.getActiveBossBarEntities()).forEach(BossWandItem::removeBossBar);
    }

    /** A hostile mob as the game makes one: it hunts players with the vanilla goal. */
    protected Monster spawn(String type, String name, double x, double z) {
        Monster mob = new Monster(EntityType.of(type), level, name);
        mob.setPos(x, 64, z);
        mob.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(mob, Player.class, true));
        level.m_7967_(mob);
        return mob;
    }

    /** Runs a command as the player, the way chat does, without the leading slash. */
    protected int run(String command) throws CommandSyntaxException {
        return run(player.createCommandSourceStack(), command);
    }

    protected int run(CommandSourceStack source, String command) throws CommandSyntaxException {
        return server.getDispatcher().execute(command, source);
    }

    protected int mb(String args) throws CommandSyntaxException {
        return run("mybattlemod " + args);
    }

    protected String team(Entity e) {
        PlayerTeam t = level.m_6188_().m_83500_(e.m_20148_().toString());
        return t == null ? null : t.getName();
    }

    protected static boolean hasVanillaGoal(Mob m) {
        return m.f_21346_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof NearestAttackableTargetGoal);
    }

    protected void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** The last chat line the player got. */
    protected String lastChat() {
        return player.chat.isEmpty() ? "" : player.chat.get(player.chat.size() - 1).getString();
    }

    protected static String text(Component c) {
        return c == null ? null : c.getString();
    }
}
