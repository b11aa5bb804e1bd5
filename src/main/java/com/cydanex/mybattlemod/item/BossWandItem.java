/*
 * Lets a player toggle a boss bar on any living entity that is not a player, and keeps those bars
 * in step with the entities' health. Bars are kept in one static map keyed by entity UUID. The hit
 * handler and removeBossBar add and remove entries, and the tick methods read the map to update
 * progress, drop bars whose entity is lost or fails m_6084_, and send colored dust at tracked
 * entities. A bar's color is the team color of the entity's namespace when that maps to a bar
 * color, and otherwise comes from a static cycle that the use action advances.
 */
package com.cydanex.mybattlemod.item;

import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BossWandItem extends Item {

    /**
     * A static ConcurrentHashMap shared by every wand, so iterating it while entries are added or
     * removed does not throw ConcurrentModificationException.
     */
    private static final Map<UUID, ServerBossEvent> ACTIVE_BOSS_BARS = new ConcurrentHashMap<>();

    /**
     * Order of the manual color cycle. The index wraps with modulo, for example from PINK at 5 to
     * (5 + 1) % 6 = 0, which is RED.
     */
    private static final BossEvent.BossBarColor[] COLOR_LIST = {
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarColor.BLUE,
            BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarColor.PINK
    };
    /**
     * Starts at RED and, being static, is shared by every wand and player.
     */
    private static int currentColorIndex = 0;

    private static BossEvent.BossBarColor getCycleColor() {
        return COLOR_LIST[currentColorIndex];
    }

    private static void cycleColor() {
        currentColorIndex = (currentColorIndex + 1) % COLOR_LIST.length;
    }

    /**
     * Maps team chat colors onto bar colors: dark and light shades share one bar color, and both
     * AQUA shades map to BLUE. A team color that is missing here falls back to the cycle color.
     */
    private static final Map<ChatFormatting, BossEvent.BossBarColor> CHAT_TO_BOSS = new HashMap<>();

    static {
        CHAT_TO_BOSS.put(ChatFormatting.RED, BossEvent.BossBarColor.RED);
        CHAT_TO_BOSS.put(ChatFormatting.DARK_RED, BossEvent.BossBarColor.RED);
        CHAT_TO_BOSS.put(ChatFormatting.GREEN, BossEvent.BossBarColor.GREEN);
        CHAT_TO_BOSS.put(ChatFormatting.DARK_GREEN, BossEvent.BossBarColor.GREEN);
        CHAT_TO_BOSS.put(ChatFormatting.BLUE, BossEvent.BossBarColor.BLUE);
        CHAT_TO_BOSS.put(ChatFormatting.DARK_BLUE, BossEvent.BossBarColor.BLUE);
        CHAT_TO_BOSS.put(ChatFormatting.YELLOW, BossEvent.BossBarColor.YELLOW);
        CHAT_TO_BOSS.put(ChatFormatting.GOLD, BossEvent.BossBarColor.YELLOW);
        CHAT_TO_BOSS.put(ChatFormatting.LIGHT_PURPLE, BossEvent.BossBarColor.PINK);
        CHAT_TO_BOSS.put(ChatFormatting.DARK_PURPLE, BossEvent.BossBarColor.PURPLE);
        CHAT_TO_BOSS.put(ChatFormatting.AQUA, BossEvent.BossBarColor.BLUE);
        CHAT_TO_BOSS.put(ChatFormatting.DARK_AQUA, BossEvent.BossBarColor.BLUE);
    }

    public BossWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        if (!player.m_6047_()) {
            // The index advances before it is read, so the first use after start announces GREEN,
            // not RED. A sneaking use skips this and changes nothing.
            cycleColor();
            player.m_5661_(
                    Component.m_237110_("message.mybattlemod.bossbar.color", getCycleColor().name())
                            .m_130940_(ChatFormatting.AQUA), true);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Players are refused before the toggle check, so this wand never gives a player a bar.
        if (target instanceof Player) {
            player.m_213846_(Component.m_237115_("message.mybattlemod.cannot_use_on_player"));
            return InteractionResult.CONSUME;
        }

        UUID targetId = target.m_20148_();

        // A second hit on the same entity removes its bar, which makes the wand a toggle; this
        // removal does the same steps as removeBossBar.
        if (ACTIVE_BOSS_BARS.containsKey(targetId)) {
            ServerBossEvent bossEvent = ACTIVE_BOSS_BARS.remove(targetId);
            bossEvent.m_7706_();
            bossEvent.m_8321_(false);
            player.m_213846_(
                    Component.m_237110_("message.mybattlemod.bossbar_removed", target.m_7755_().getString())
                            .m_130940_(ChatFormatting.YELLOW));
            return InteractionResult.CONSUME;
        }

        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        // With no registry key the namespace becomes "unknown", which goes to getTeamData like any
        // other namespace.
        String modId = (key != null) ? key.m_135827_() : "unknown";

        BossEvent.BossBarColor selectedColor;
        TeamData teamData = TeamManager.getTeamData(modId);
        // The team color is used only when the team exists, has a color and that color is in
        // CHAT_TO_BOSS. For example, a DARK_RED team gives RED, while a team color that is not in
        // the map uses the current cycle color.
        if (teamData != null && teamData.color != null && CHAT_TO_BOSS.containsKey(teamData.color)) {
            selectedColor = CHAT_TO_BOSS.get(teamData.color);
        } else {
            selectedColor = getCycleColor();
        }

        // Progress is m_21223_ divided by m_21233_, so 15 of 20 gives 0.75; tickBossBars
        // recomputes it the same way.
        float progress = target.m_21223_() / target.m_21233_();
        ServerBossEvent bossEvent = new ServerBossEvent(
                target.m_5446_(),
                selectedColor,
                BossEvent.BossBarOverlay.PROGRESS
        );
        bossEvent.m_142711_(progress);
        bossEvent.m_8321_(true);

        // Only the players listed by m_11314_ at this moment are added to the bar.
        for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
            bossEvent.m_6543_(p);
        }

        // The containsKey branch above has already returned for an existing entry, so this put
        // always adds a new UUID.
        ACTIVE_BOSS_BARS.put(targetId, bossEvent);
        player.m_213846_(
                Component.m_237110_("message.mybattlemod.bossbar_added", target.m_7755_().getString())
                        .m_130940_(ChatFormatting.GREEN));
        return InteractionResult.CONSUME;
    }

    /**
     * Every level of the server is searched, so an entity in another level keeps its bar. Any UUID
     * that no level can find is dropped, as is any entity failing m_6084_. Removal waits until
     * after the loop.
     */
    public static void tickBossBars(ServerLevel level) {
        if (ACTIVE_BOSS_BARS.isEmpty()) return;

        // The list is created only when something has to be dropped, so a tick in which every
        // tracked entity is alive allocates no list.
        List<UUID> toRemove = null;

        for (Map.Entry<UUID, ServerBossEvent> entry : ACTIVE_BOSS_BARS.entrySet()) {
            UUID uuid = entry.getKey();
            Entity entity = null;
            // Every level is searched, but only the first non-null lookup is kept.
            for (ServerLevel world : level.m_7654_().m_129785_()) {
                if (entity == null) entity = world.m_8791_(uuid);
            }

            if (entity instanceof LivingEntity living && living.m_6084_()) {
                // Progress is recomputed on each call, so the bar follows damage and healing.
                entry.getValue().m_142711_(living.m_21223_() / living.m_21233_());
            } else {
                if (toRemove == null) toRemove = new ArrayList<>();
                toRemove.add(uuid);
            }
        }

        if (toRemove != null) {
            for (UUID uuid : toRemove) {
                removeBossBar(uuid);
            }
        }
    }

    /**
     * Looks up entities only in the given level, so a tracked entity in another level keeps its
     * bar updated but gets no dust here.
     */
    public static void tickBossBarParticles(ServerLevel level) {
        if (ACTIVE_BOSS_BARS.isEmpty()) return;

        for (UUID uuid : ACTIVE_BOSS_BARS.keySet()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                Vec3 pos = living.m_146892_();

                // The color is read back from the bar itself, so the dust matches the bar even
                // when its color came from the cycle.
                BossEvent.BossBarColor color = getBossBarColorForEntity(uuid);

                Vector3f rgb = getColorVector(color);
                // Scales the base color down; for example RED (1.0, 0.2, 0.2) becomes (0.35, 0.07,
                // 0.07).
                float intensity = 0.35f;
                Vector3f dustColor = new Vector3f(
                        rgb.x() * intensity,
                        rgb.y() * intensity,
                        rgb.z() * intensity
                );

                // Dust of scale 0.5 is centred 0.2 above m_146892_, 12 per call, spread 0.7 on two
                // axes and 0.02 on the other, with speed 0.
                level.m_8767_(
                        new DustParticleOptions(dustColor, 0.5f),
                        pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                        12,
                        0.7, 0.02, 0.7,
                        0
                );
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect the tick methods
     * directly.
     */
    public static Map<UUID, ServerBossEvent> getActiveBossBars() {
        return ACTIVE_BOSS_BARS;
    }

    /**
     * A key-set view backed by the map, so removing a UUID from it also removes that map entry.
     */
    public static Set<UUID> getActiveBossBarEntities() {
        return ACTIVE_BOSS_BARS.keySet();
    }

    /**
     * Does nothing for an entity without a bar. The ratio is used as given, so callers must pass
     * health and maxHealth on the same scale.
     */
    public static void updateBossBar(UUID entityId, float health, float maxHealth) {
        ServerBossEvent bossEvent = ACTIVE_BOSS_BARS.get(entityId);
        if (bossEvent != null) {
            bossEvent.m_142711_(health / maxHealth);
        }
    }

    /**
     * Does nothing when no bar exists, which lets onLivingDeath call it for every death; otherwise
     * the bar is taken out of the map first and then gets m_7706_ and m_8321_(false).
     */
    public static void removeBossBar(UUID entityId) {
        ServerBossEvent bossEvent = ACTIVE_BOSS_BARS.remove(entityId);
        if (bossEvent != null) {
            bossEvent.m_7706_();
            bossEvent.m_8321_(false);
        }
    }

    public static BossEvent.BossBarColor getBossBarColorForEntity(UUID entityId) {
        ServerBossEvent bossEvent = ACTIVE_BOSS_BARS.get(entityId);
        // RED is the fallback for a UUID with no bar.
        return (bossEvent != null) ? bossEvent.m_18862_() : BossEvent.BossBarColor.RED;
    }

    public static Vector3f getColorVector(BossEvent.BossBarColor color) {
        // Each call builds a new vector, so callers may scale it freely; any color without its own
        // case gets the red vector.
        return switch (color) {
            case RED    -> new Vector3f(1.0f, 0.2f, 0.2f);
            case GREEN  -> new Vector3f(0.2f, 1.0f, 0.2f);
            case BLUE   -> new Vector3f(0.2f, 0.2f, 1.0f);
            case YELLOW -> new Vector3f(1.0f, 1.0f, 0.2f);
            case PURPLE -> new Vector3f(0.8f, 0.2f, 0.8f);
            case PINK   -> new Vector3f(1.0f, 0.6f, 0.8f);
            default     -> new Vector3f(1.0f, 0.2f, 0.2f);
        };
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.boss_wand.line1"));
        tooltip.add(Component.m_237115_("tooltip.mybattlemod.boss_wand.line2"));
        // Both keyed lines are added before whatever super appends.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
