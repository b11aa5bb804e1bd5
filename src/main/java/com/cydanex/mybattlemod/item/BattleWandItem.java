/*
 * Wand that creates and disbands namespace teams through TeamManager on the server. Using it
 * without a target either disbands every team (when m_6047_ is true) or flips a static mode flag.
 * Hitting an entity creates a team for that entity's namespace, with the entity as leader or with
 * no leader depending on the flag, or disbands the team when the entity is its leader. Each branch
 * reports the resulting team count to the player.
 */
package com.cydanex.mybattlemod.item;

import com.cydanex.mybattlemod.manager.TeamManager;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The mode flag is static, so one toggle changes the mode for every wand and every player until
 * the next toggle; it starts true, so the first toggle makes new teams leaderless.
 */
public class BattleWandItem extends Item {
    // true = create team with leader, false = create team without leader
    private static boolean withLeaderMode = true;

    public BattleWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before any team change when f_46443_ is set; the ServerLevel casts below depend
        // on this.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        if (player.m_6047_()) {
            // 潜行右键：解散全部队伍
            TeamManager.disbandAllTeams((ServerLevel) level);
            // The count is read after disbandAllTeams, so the message reports what is left.
            int remaining = TeamManager.getTeamCount();
            player.m_213846_(Component.m_237110_("message.mybattlemod.disband_all", remaining));
        } else {
            // 切换模式并显示
            withLeaderMode = !withLeaderMode;
            String modeKey = withLeaderMode ? "message.mybattlemod.mode.leader" : "message.mybattlemod.mode.no_leader";
            player.m_5661_(Component.m_237115_(modeKey).m_130940_(ChatFormatting.AQUA), true);
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        // Same early return as the use handler, which keeps the ServerLevel casts in the branches
        // below valid.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        // A target whose type has no registry key cannot be mapped to a team, so the hit ends with
        // a red error message and CONSUME.
        if (key == null) {
            player.m_213846_(Component.m_237115_("message.mybattlemod.registry_error").m_130940_(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }

        // The namespace chooses the team; the path appears only in the team-created message.
        String modId = key.m_135827_();
        String entityId = key.m_135815_();

        // 检查模组是否已经组队
        if (TeamManager.isModTeamed(modId)) {
            // 已经组队，判断是否是指挥官
            UUID leaderUUID = TeamManager.getLeaderUUID(modId);
            // Only a hit on the stored leader disbands the team. A leaderless team has a null
            // leader, which never matches, so hits on its members only show the already-teamed
            // message; the sneaking use's disbandAllTeams still removes it.
            if (leaderUUID != null && leaderUUID.equals(target.m_20148_())) {
                // 指挥官：解散该模组队伍
                TeamManager.disbandTeam((ServerLevel) level, modId);
                int remaining = TeamManager.getTeamCount();
                player.m_213846_(Component.m_237110_("message.mybattlemod.disband_team", modId, remaining));
            } else {
                // 小怪且模组已组队：只显示提示
                int teamCount = TeamManager.getTeamCount();
                player.m_213846_(Component.m_237110_("message.mybattlemod.already_teamed", modId, teamCount));
            }
        } else {
            // 模组未组队，根据模式创建
            if (withLeaderMode) {
                // 带首领模式：以当前对象为首领创建队伍
                TeamManager.createTeam((ServerLevel) level, modId, target);
                int teamCount = TeamManager.getTeamCount();
                player.m_213846_(Component.m_237110_("message.mybattlemod.create_team", modId, entityId, teamCount));
            } else {
                // 不带首领模式：创建无首领队伍
                TeamManager.createTeamWithoutLeader((ServerLevel) level, modId);
                int teamCount = TeamManager.getTeamCount();
                player.m_213846_(Component.m_237110_("message.mybattlemod.create_team_no_leader", modId, teamCount));
            }
        }

        // CONSUME is returned on every server path, including the error and already-teamed ones.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.battle_wand.line1"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.battle_wand.line2"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.battle_wand.line3"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.battle_wand.line4"));
        // The four keyed lines are added before super, so they come ahead of anything super
        // appends.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
