/*
 * Runs a line-driven console against a MinecraftServer: main starts the server, logs in one player
 * raised to permission level 4, and prints every chat or action-bar message that player receives.
 * Each input line goes to run, which has three paths. A line starting with "/" is executed by the
 * command dispatcher, "complete /" prints the dispatcher's suggestions, and anything else is split
 * into words and dispatched on the first one. The static server, level and player are set once in
 * main before the read loop, and run, use, list and entity all rely on them being set.
 */
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.cydanex.mybattlemod.item.BossWandItem;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The example: a console that plays the game's part on the Minecraft/Forge stand-in. The stand-in
 * server loads the mod through its @Mod class; one player, Steve, types the lines.
 */
public class MyBattleModConsole {

    /**
     * Printed once at start-up and again after any line that fails with a RuntimeException, so a
     * mistyped line shows the accepted forms.
     */
    private static final String USAGE = "lines: /<command> | spawn <ns:path> <name> <x> <y> <z> | use <item> [sneak]"
            + " | use <item> on <name> [sneak] | use <item> at <x> <y> <z> | tooltip <item>"
            + " | hurt <attacker> <victim> <amount> | effect <name> <effect id> <seconds> <amplifier>"
            + " | tick [n] | logout | list | complete /<partial command>";

    /**
     * Shared by every handler below; these are assigned in main before the first line is read and
     * are not reassigned afterwards.
     */
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;

    public static void main(String[] args) throws Exception {
        server = new MinecraftServer();
        // Every spawn, lookup, effect and list acts on this one level from m_129783_.
        level = server.m_129783_();
        // The player is logged in at 0 64 0, and every command, use and reach query below acts as
        // this player.
        player = server.login("Steve", 0, 64, 0);
        // Steve hosts the world with cheats on, so he is an operator.
        player.setPermissionLevel(4);
        // The flag decides the prefix, so action-bar messages can be told apart from chat in the
        // output.
        player.setListener((message, actionBar) ->
                System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString()));
        System.out.println(USAGE);

        // The loop ends only when standard input reaches end of file.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A complete line keeps its trailing space: "team remove " completes differently from "team remove".
            line = line.trim().startsWith("complete ") ? line.stripLeading() : line.trim();
            // Blank or whitespace-only lines are skipped without being echoed.
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                // Errors do not end the loop, so one bad line never stops the session.
                run(line);
            } catch (CommandSyntaxException e) {
                // A command the dispatcher cannot parse, or one whose requirement the player
                // fails, is reported here with the dispatcher's own message.
                System.out.println("error: " + e.getMessage());
            } catch (RuntimeException e) {
                // Catches missing words (array index), bad numbers, a non-living entity where a
                // living one is needed (class cast), and the "no item", "no entity" and "unknown
                // verb" errors thrown below.
                System.out.println("cannot read that (" + e.getMessage() + "); " + USAGE);
            }
        }
    }

    private static void run(String line) throws CommandSyntaxException {
        if (line.startsWith("/")) {
            // A fresh source stack is built for each line, so a change to the player's permission
            // level takes effect on the next command. The printed number is the int the command
            // returned.
            System.out.println("= " + server.getDispatcher().execute(line.substring(1), player.createCommandSourceStack()));
            return;
        }
        if (line.startsWith("complete /")) {
            // The chat box's Tab: the dispatcher's completions for the partial line.
            CommandDispatcher<CommandSourceStack> dispatcher = server.getDispatcher();
            // The text after "complete /" is parsed as is, trailing space included, so completion
            // sees the same partial input the chat box would.
            ParseResults<CommandSourceStack> parse =
                    dispatcher.parse(line.substring("complete /".length()), player.createCommandSourceStack());
            // join blocks until the suggestions are computed, and the suggestion texts are printed
            // space-separated on one line.
            System.out.println("= " + dispatcher.getCompletionSuggestions(parse).join().getList().stream()
                    .map(Suggestion::getText).collect(Collectors.joining(" ")));
            return;
        }
        // Splitting on runs of whitespace means extra spaces between words are harmless; a missing
        // word fails later with an index error.
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "spawn" -> {
                // The second word is the entity type id and the third the name that entity lookups
                // and list use. For example, "spawn zm:zombie Zed 5 64 0" makes a Monster named
                // Zed at x 5.
                Monster mob = new Monster(EntityType.of(w[1]), level, w[2]);
                mob.setPos(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                // Most hostile mobs hunt players with this goal.
                mob.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(mob, Player.class, true));
                // The mob exists for ticks, lookups and list only once it is added here.
                level.m_7967_(mob);
            }
            case "use" -> use(w);
            case "tooltip" -> {
                List<Component> tooltip = new ArrayList<>();
                // Tooltip lines are collected into the list passed in; the item is resolved twice,
                // once for the call and once for the stack.
                item(w[1]).m_7373_(new ItemStack(item(w[1])), level, tooltip, TooltipFlag.NORMAL);
                tooltip.forEach(c -> System.out.println("  " + c.getString()));
            }
            case "hurt" -> {
                Entity attacker = entity(w[1]);
                // The attacker is both the direct and the causing entity. A victim that is not a
                // LivingEntity throws ClassCastException, which is caught in main.
                boolean hurt = ((LivingEntity) entity(w[2])).hurt(new DamageSource(attacker, attacker), Float.parseFloat(w[3]));
                System.out.println(hurt ? "hurt" : "the attack was cancelled");
            }
            case "effect" -> {
                // The effect id is a full resource location taken from the third word; unlike
                // items, it is not prefixed with mybattlemod.
                MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(w[2]));
                ((LivingEntity) entity(w[1])).m_7292_(new MobEffectInstance(effect, Integer.parseInt(w[3]) * 20, Integer.parseInt(w[4])));
            }
            case "tick" -> {
                // Defaults to one tick; "tick 60" runs 60 server ticks in a row.
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.tick();
            }
            case "logout" -> server.logout(player);
            case "list" -> list();
            // Thrown as IllegalArgumentException so main prints the usage text.
            default -> throw new IllegalArgumentException("unknown verb " + w[0]);
        }
    }

    /**
     * Each use puts a new single stack of the named item in the main hand, replacing whatever was
     * there.
     */
    private static void use(String[] w) {
        Item item = item(w[1]);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Only the last word counts. "use wand on Zed sneak" and "use wand sneak" both sneak,
        // while "sneak" in any other position does not.
        player.setShiftKeyDown(w[w.length - 1].equals("sneak"));
        Object result;
        // The "on" form needs at least four words, so "use wand on" with no target falls through
        // to a plain use.
        if (w.length > 3 && w[2].equals("on")) {
            result = player.useItemOn((LivingEntity) entity(w[3]), InteractionHand.MAIN_HAND);
        } else if (w.length > 5 && w[2].equals("at")) {
            BlockPos pos = new BlockPos(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            // The block is always used from its top face.
            result = player.useItemOnBlock(pos, Direction.UP, InteractionHand.MAIN_HAND);
        } else {
            result = player.useItem(InteractionHand.MAIN_HAND).getResult();
        }
        // Cleared after every use so a sneaking use does not carry over to the next line.
        player.setShiftKeyDown(false);
        System.out.println("= " + result);
    }

    private static void list() {
        // Prints one line per entity in the level, followed by the player's reach.
        for (Entity e : level.m_8583_()) {
            StringBuilder s = new StringBuilder(String.format("%s (%s) at %.1f %.1f %.1f",
                    shown(e), BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()), e.m_20185_(), e.getY(), e.m_20189_()));
            if (e instanceof LivingEntity living) {
                s.append(String.format(", health %.1f/%.1f", living.m_21223_(), living.m_21233_()));
            }
            // The team is found by the entity's UUID string, which is the form in which the team
            // manager enrolls members.
            PlayerTeam team = server.getScoreboard().m_83500_(e.m_20148_().toString());
            s.append(", team ").append(team != null ? team.getName() : "-");
            if (e instanceof Mob mob) {
                s.append(", target ").append(mob.getTarget() != null ? shown(mob.getTarget()) : "-");
            }
            // Only entities with an active boss bar in BossWandItem's map get this part; the map
            // is keyed by entity UUID.
            ServerBossEvent bar = BossWandItem.getActiveBossBars().get(e.m_20148_());
            if (bar != null) {
                s.append(String.format(", boss bar %s %.2f", bar.m_18862_(), bar.getProgress()));
            }
            System.out.println("  " + s);
        }
        AttributeInstance blockReach = player.m_21051_(ForgeMod.BLOCK_REACH.get());
        AttributeInstance entityReach = player.m_21051_(ForgeMod.ENTITY_REACH.get());
        // Both values include every active modifier, so a touch-range command or effect shows
        // here.
        System.out.printf("  Steve's reach: block %.1f, entity %.1f%n", blockReach.getValue(), entityReach.getValue());
    }

    /** The name over an entity's head: its custom name when it has one (a player's m_7755_ never gives it). */
    private static String shown(Entity e) {
        return (e.m_7770_() != null ? e.m_7770_() : e.m_7755_()).getString();
    }

    private static Item item(String name) {
        // The namespace is fixed: "tooltip x" looks up mybattlemod:x, so items of other mods
        // cannot be named here.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mybattlemod", name));
        if (item == null) throw new IllegalArgumentException("no item mybattlemod:" + name);
        return item;
    }

    private static Entity entity(String name) {
        // A missing name throws IllegalArgumentException, which main reports together with the
        // usage text.
        Entity e = level.findByName(name);
        if (e == null) throw new IllegalArgumentException("no entity " + name);
        return e;
    }
}
