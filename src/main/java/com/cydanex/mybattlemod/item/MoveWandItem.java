/*
 * Keeps, in static maps keyed by UUID, which living entities each player has picked with the wand
 * and which mobs are walking to an ordered block, and moves them there either at once or along a
 * path. Clicking a living entity toggles it in the clicking player's selection. Using the wand
 * without a target either clears the selection (when m_6047_ is true) or flips the mode. Using it
 * on a block sends every live selected entity to the block beside the clicked face. Walk orders go
 * through startWalking into WALKING_MOBS and WALKING_TIMEOUT, and tickWalkingMobs must be called
 * every server tick to resend the order and expire it.
 */
package com.cydanex.mybattlemod.item;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

public class MoveWandItem extends Item {

    /**
     * Player UUID to the set of entity UUIDs that player has selected; a set is created on first
     * selection and can stay in the map while empty after click deselection.
     */
    private static final Map<UUID, Set<UUID>> SELECTED_MOBS = new HashMap<>();
    /**
     * Mob UUID to its walk target; every entry is put and removed together with its countdown in
     * WALKING_TIMEOUT.
     */
    private static final Map<UUID, BlockPos> WALKING_MOBS = new HashMap<>();
    /**
     * Ticks left before a walk order is dropped; a missing entry reads as 0 and ends the order on
     * the next tick.
     */
    private static final Map<UUID, Integer> WALKING_TIMEOUT = new HashMap<>();

    /**
     * Static, so toggling it from any wand changes the mode for every wand and every player.
     */
    private static boolean teleportMode = true;   // true = 瞬間移動, false = 歩行

    public static boolean isTeleportMode() { return teleportMode; }
    public static void toggleMode() { teleportMode = !teleportMode; }

    public MoveWandItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * サーバーティック毎に選択中のMobの周囲にパーティクルを表示
     */
    public static void tickSelectedParticles(ServerLevel level) {
        // Skips the per-entity lookups when no player has any selection.
        if (SELECTED_MOBS.isEmpty()) return;
        long gameTime = level.m_46467_();
        for (var mobs : SELECTED_MOBS.values()) {
            for (UUID mobId : mobs) {
                var e = level.m_8791_(mobId);
                if (e instanceof LivingEntity living && living.m_6084_()) {
                    var pos = living.m_146892_();
                    double radius = 0.5;
                    // The angle advances 0.2 degree per unit of gameTime and is shifted by the
                    // UUID hash so selected mobs do not circle in step. Example: gameTime 1000
                    // with hash 10 gives 210 degrees, so the offset is (-0.433, -0.25).
                    double angle = (gameTime * 0.2 + mobId.hashCode()) % 360;
                    double rad = angle * Math.PI / 180;
                    double offsetX = radius * Math.cos(rad);
                    double offsetZ = radius * Math.sin(rad);
                    // One red dust particle of size 0.6 with zero spread, 0.4 above the position
                    // from m_146892_, on a circle of radius 0.5.
                    level.m_8767_(new DustParticleOptions(
                            new Vector3f(1f, 0f, 0f), 0.6f),
                            pos.f_82479_ + offsetX, pos.f_82480_ + 0.4, pos.f_82481_ + offsetZ,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    /**
     * 歩行命令を受けた mobの移動処理
     */
    public static void tickWalkingMobs(ServerLevel level) {
        if (WALKING_MOBS.isEmpty()) return;
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, BlockPos>> it = WALKING_MOBS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID id = entry.getKey();
            BlockPos target = entry.getValue();
            int timeout = WALKING_TIMEOUT.getOrDefault(id, 0);
            // An order whose countdown has run out ends here even if the mob has not arrived.
            if (timeout <= 0) {
                it.remove();
                WALKING_TIMEOUT.remove(id);
                continue;
            }
            // Decrementing before the lookup means a countdown of 200 gives 200 more ticks of
            // movement before removal.
            WALKING_TIMEOUT.put(id, timeout - 1);

            var e = level.m_8791_(id);
            if (e instanceof Mob mob && mob.m_6084_()) {
                double dx = target.m_123341_() + 0.5 - mob.m_20185_();
                double dz = target.m_123343_() + 0.5 - mob.m_20189_();
                // Arrival is tested horizontally against the target block's centre: a squared
                // distance under 2.25 ends the order. Example: a mob 1.0 off in both x and z gives
                // 2.0, so it counts as arrived.
                if (dx * dx + dz * dz < 1.5 * 1.5) {
                    it.remove();
                    WALKING_TIMEOUT.remove(id);
                    continue;
                }
                // The move order is sent again on every tick the order lasts, toward the block
                // centre at the target's y, with speed factor 1.2.
                mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 1.2);
            } else {
                // A mob missing from this level, not a Mob, or failing m_6084_ loses its order.
                it.remove();
                WALKING_TIMEOUT.remove(id);
            }
        }
    }

    /**
     * Using the wand without a target returns the held stack unchanged in every branch. Clearing
     * the selection does not stop walk orders already in WALKING_MOBS.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        // When f_46443_ is set the call returns before touching the selection or the mode, so
        // state changes only where that flag is false.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(itemstack);

        if (player.m_6047_()) {
            clearSelectedMobs(player);
            player.m_213846_(Component.m_237115_("message.mybattlemod.move.clear").m_130940_(ChatFormatting.YELLOW));
        } else {
            toggleMode();
            String modeKey = teleportMode ? "message.mybattlemod.move.tp_mode" : "message.mybattlemod.move.walk_mode";
            player.m_5661_(Component.m_237115_(modeKey).m_130940_(ChatFormatting.AQUA), true);
        }

        return InteractionResultHolder.m_19090_(itemstack);
    }

    /**
     * ブロックを右クリック
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Sends the player's selection to the used block; where f_46443_ is set, or without a
        // player, it only returns SUCCESS.
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        if (!level.f_46443_ && player != null) {
            // The target is the clicked block's neighbour on the clicked side (m_121945_ with
            // m_43719_), not the clicked block itself.
            BlockPos targetPos = context.m_8083_().m_121945_(context.m_43719_());

            // getOrDefault returns the stored set itself when present, so the removals below prune
            // the player's real selection; the empty default is only read.
            Set<UUID> selected = SELECTED_MOBS.getOrDefault(player.m_20148_(), Collections.emptySet());

            if (selected.isEmpty()) {
                player.m_213846_(Component.m_237115_("message.mybattlemod.move.no_selected").m_130940_(ChatFormatting.RED));
                return InteractionResult.CONSUME;
            }

            var serverLevel = (ServerLevel) level;
            int moved = 0;
            // Iterates over a copy because entries of selected are removed inside the loop.
            for (UUID uuid : new HashSet<>(selected)) {
                var e = serverLevel.m_8791_(uuid);
                if (e instanceof LivingEntity entity && entity.m_6084_()) {
                    if (teleportMode) {
                        // Teleports to the block centre, raised by 0.5 in y too. Example: target
                        // (10, 64, -3) gives (10.5, 64.5, -2.5).
                        entity.m_6021_(targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 0.5, targetPos.m_123343_() + 0.5);
                        moved++;
                    } else {
                        // 歩行モード
                        if (entity instanceof Mob mob) {
                            // The path is computed only as a reachability check; startWalking
                            // issues its own move order, and a null path means no order is given.
                            var path = mob.m_21573_().m_7864_(targetPos, 0);
                            if (path != null) {
                                startWalking(mob, targetPos);
                                moved++;
                                player.m_213846_(Component.m_237110_("message.mybattlemod.move.walk_start", mob.m_7755_().getString()));
                            } else {
                                player.m_213846_(Component.m_237110_("message.mybattlemod.move.cannot_reach", mob.m_7755_().getString()).m_130940_(ChatFormatting.RED));
                            }
                        } else {
                            player.m_213846_(Component.m_237110_("message.mybattlemod.move.not_mob", entity.m_7755_().getString()).m_130940_(ChatFormatting.RED));
                        }
                    }
                } else {
                    // Entities not found or failing m_6084_ leave the selection, so the count
                    // reported below excludes them.
                    selected.remove(uuid);
                }
            }

            // Reports moved against the selection size after pruning; in walk mode non-Mob
            // entities and unreachable mobs stay selected but are not counted as moved.
            player.m_213846_(Component.m_237110_("message.mybattlemod.move.moved", moved, selected.size()).m_130940_(ChatFormatting.GREEN));
            return InteractionResult.CONSUME;
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Mobを右クリックで選択 / 選択解除
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Toggles the clicked entity in the clicking player's selection; where f_46443_ is set it
        // returns SUCCESS and changes nothing.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // Creates the player's set on first use; deselecting later leaves the set in the map even
        // when it becomes empty.
        Set<UUID> selected = SELECTED_MOBS.computeIfAbsent(player.m_20148_(), k -> new HashSet<>());

        if (selected.contains(target.m_20148_())) {
            selected.remove(target.m_20148_());
            player.m_213846_(Component.m_237110_("message.mybattlemod.move.deselect", target.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW));
        } else {
            selected.add(target.m_20148_());
            player.m_213846_(Component.m_237110_("message.mybattlemod.move.select", target.m_7755_().getString()).m_130940_(ChatFormatting.GREEN));
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Registers or replaces the mob's walk order with a fresh 200-tick countdown and sends the
     * first move order at once, so motion starts before the next tickWalkingMobs call. A later
     * order for the same mob overwrites both target and countdown.
     */
    private static void startWalking(Mob mob, BlockPos pos) {
        UUID id = mob.m_20148_();
        WALKING_MOBS.put(id, pos);
        WALKING_TIMEOUT.put(id, 200); // ~10秒
        mob.m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 1.2);
    }

    /**
     * Removes the player's whole set; walk orders already started keep running.
     */
    public static void clearSelectedMobs(Player player) {
        SELECTED_MOBS.remove(player.m_20148_());
    }

    /**
     * Returns the stored set itself when there is one, so a caller's changes alter the selection;
     * otherwise an immutable empty set.
     */
    public static Set<UUID> getSelectedMobs(Player player) {
        return SELECTED_MOBS.getOrDefault(player.m_20148_(), Collections.emptySet());
    }

    /**
     * テレポートと歩行で移動方法を分ける
     */
    public static void moveMobToPos(Mob mob,
                                    BlockPos pos, boolean teleport,
                                    @Nullable Player player) {
        // Ignores teleportMode: the caller picks the method. With a null player no message is
        // sent.
        if (teleport) {
            mob.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        } else {
            // Same reachability check as block use: a null path means no walk order is registered.
            if (mob.m_21573_().m_7864_(pos, 0) != null) {
                startWalking(mob, pos);
                if (player != null) {
                    player.m_213846_(Component.m_237110_(
                            "message.mybattlemod.move.walk_start",
                            mob.m_7755_().getString()));
                }
            } else {
                if (player != null) {
                    player.m_213846_(Component.m_237110_(
                            "message.mybattlemod.move.cannot_reach",
                            mob.m_7755_().getString()).m_130940_(ChatFormatting.RED));
                }
            }
        }
    }

    /**
     * 選択リストに UUID を追加
     */
    public static void addSelectedMobs(Player player, Collection<UUID> uuids) {
        // Duplicates are absorbed by the set; an empty collection still creates an empty entry for
        // the player.
        SELECTED_MOBS.computeIfAbsent(player.m_20148_(), k -> new HashSet<>()).addAll(uuids);
    }

    /**
     * 選択リストから UUID を削除
     */
    public static void removeSelectedMobs(Player player, Collection<UUID> uuids) {
        Set<UUID> set = SELECTED_MOBS.get(player.m_20148_());
        if (set != null) {
            set.removeAll(uuids);
            // Unlike click deselection, the player's entry is removed once it becomes empty, so
            // getSelectedMobs then returns the immutable empty set.
            if (set.isEmpty()) SELECTED_MOBS.remove(player.m_20148_());
        }
    }

    /**
     * Adds four translated lines ahead of whatever the superclass appends.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.move_wand.line1"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.move_wand.line2"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.move_wand.line3"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.move_wand.line4"));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
