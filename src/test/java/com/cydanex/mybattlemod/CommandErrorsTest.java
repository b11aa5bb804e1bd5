/*
 * Checks that bad or unauthorised /mybattlemod commands change nothing. They must either return 0
 * with an exact chat message or throw CommandSyntaxException, and the tests then confirm that
 * teams, positions, reach, sight range and target mode stay as they were.
 */
package com.cydanex.mybattlemod;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.mybattlemod.manager.TeamManager;
import com.cydanex.mybattlemod.util.TargetGoalInstaller;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.ForgeMod;
import org.junit.jupiter.api.Test;

class CommandErrorsTest extends ServerTestBase {
    /**
     * A refusal returns 0 rather than throwing, and its message is the player's last chat line.
     */
    private void refused(String command, String message) throws CommandSyntaxException {
        assertEquals(0, run(command), command);
        assertEquals(message, lastChat(), command);
    }

    @Test
    void unknownTeamsAreRefused() throws Exception {
        Monster zed = spawn("zm:zombie", "Zed", 5, 0);
        refused("mybattlemod team remove zm", "No team zm");
        refused("mybattlemod team list members zm", "No team zm");
        refused("mybattlemod team join Zed zm", "No team zm");
        refused("mybattlemod team friendlyfire zm true", "No team zm");
        // The move commands refuse an unknown target with their own Chinese message, not the team
        // commands' wording.
        refused("mybattlemod move tp zm 0 64 0", "未知目标: zm");
        refused("mybattlemod move selected add zm", "未知目标: zm");
        refused("mybattlemod move selected add @x", "不支持的选择器: @x，仅支持 @e, @a, @p, @r");
        // None of the refusals created a team, put the mob on the scoreboard, or moved it from x
        // 5.
        assertEquals(0, TeamManager.getTeamCount());
        assertNull(level.m_6188_().m_83500_(zed.m_20148_().toString()));
        assertEquals(5, zed.m_20185_(), 1e-9);
    }

    @Test
    void nonOperatorsMayOnlyList() throws Exception {
        Monster zed = spawn("zm:zombie", "Zed", 5, 0);
        run("mybattlemod team add zm");
        // Logged in at 2 64 0 without the raised permission level the operator has.
        ServerPlayer alex = server.login("Alex", 2, 64, 0);
        CommandSourceStack source = alex.createCommandSourceStack();
        for (String command : List.of("team add xm", "team remove zm", "team join Zed zm", "team leave Zed",
                "team friendlyfire zm true", "move tp zm 0 64 9", "move walk zm 0 64 9", "sightrange set 5")) {
            // The permission-guarded commands are not refused with 0; each one throws, because the
            // dispatcher does not accept the node for this source.
            assertThrows(CommandSyntaxException.class, () -> run(source, "mybattlemod " + command), command);
        }
        assertEquals("zm", team(zed));
        assertEquals(List.of("zm"), List.copyOf(TeamManager.getAllTeamIds()));
        assertEquals(5, zed.m_20185_(), 1e-9);
        // 128 is the default sight range, so the refused "sightrange set 5" left it alone.
        assertEquals(128, TargetGoalInstaller.getSightRange());
        // The read-only commands still run for a non-operator and return 1, the number of teams or
        // a plain success.
        assertEquals(1, run(source, "mybattlemod team list"));
        assertEquals(1, run(source, "mybattlemod sightrange get"));
    }

    @Test
    void theConsoleHasNoSelectionAndNoReach() throws Exception {
        CommandSourceStack console = server.createCommandSourceStack();
        // With no player behind the source, the selection commands fail with 0 and record a
        // failure message instead of throwing.
        assertEquals(0, run(console, "mybattlemod move tp selected 0 64 0"));
        assertEquals(0, run(console, "mybattlemod move selected add @e"));
        assertEquals(List.of("该命令只能由玩家执行", "该命令只能由玩家执行"),
                console.failures.stream().map(Component::getString).toList());
        // Unlike the move commands, touchrange with no target name throws from the console.
        assertThrows(CommandSyntaxException.class, () -> run(console, "mybattlemod touchrange set 5"));
    }

    @Test
    void nonLivingEntitiesCannotLeadJoinLeaveOrReach() throws Exception {
        // An arrow is not a LivingEntity, so it cannot lead, join, leave or have its reach set.
        Projectile arrow = new Projectile(EntityType.of("minecraft:arrow"), level, "Arrow");
        arrow.setPos(3, 64, 0);
        level.m_7967_(arrow);
        refused("mybattlemod team add zm Arrow", "The leader must be a living entity");
        assertFalse(TeamManager.isModTeamed("zm"));
        run("mybattlemod team add zm");
        refused("mybattlemod team join Arrow zm", "Only living entities can join a team");
        refused("mybattlemod team leave Arrow", "Only living entities can leave a team");
        // A non-living reach target is refused with 0.
        assertEquals(0, run("mybattlemod touchrange set 5 Arrow"));
        assertNull(level.m_6188_().m_83500_(arrow.m_20148_().toString()));
    }

    @Test
    void outOfRangeAndRepeatedSettingsChangeNothing() throws Exception {
        // 20 is above the allowed range, so argument parsing rejects it before the command runs.
        var e = assertThrows(CommandSyntaxException.class, () -> run("mybattlemod touchrange set 20"));
        assertTrue(e.getMessage().contains("more than"), e.getMessage());
        // The reach is still 4.5 for blocks and 3.0 for entities, the defaults that touchRange in
        // CommandJobsTest returns to.
        assertEquals(4.5, player.m_21051_(ForgeMod.BLOCK_REACH.get()).getValue(), 1e-9);
        assertEquals(3.0, player.m_21051_(ForgeMod.ENTITY_REACH.get()).getValue(), 1e-9);
        // Setting the mode it already has is refused with 0, and the mode stays replace.
        refused("mybattlemod targetmode replace", "Target mode is already replace");
        assertTrue(TargetGoalInstaller.isReplaceVanillaGoals());
    }
}
