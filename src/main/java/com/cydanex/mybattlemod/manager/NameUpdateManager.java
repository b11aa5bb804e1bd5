/*
 * Builds the shown name of team members from a saved base name plus tags chosen by
 * DisplayManager's per-team switches, and clears those names again. ORIGINAL_NAMES keeps an
 * entity's name from the first saveOriginalName call, so later rebuilds start from that base
 * rather than a name already carrying tags. refreshAllDisplayNames walks every team from
 * TeamCoreManager, treats each entry of m_6809_ as a UUID string and rebuilds names for those
 * found as living entities in the given level.
 */
package com.cydanex.mybattlemod.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 表示名更新用管理
 */
public class NameUpdateManager {

    /**
     * Entity UUID to base name; entries are never overwritten, only removed by removeOriginalName
     * or clearAllCustomNames.
     */
    private static final Map<UUID, String> ORIGINAL_NAMES = new HashMap<>();

    /**
     * 元の名前を保存（未保存の場合のみ）
     */
    public static void saveOriginalName(LivingEntity entity) {
        // A later call keeps the first saved name, so calling it after tags were applied does not
        // store the tagged name.
        if (!ORIGINAL_NAMES.containsKey(entity.m_20148_())) {
            ORIGINAL_NAMES.put(entity.m_20148_(), entity.m_7755_().getString());
        }
    }

    /**
     * 保存した元の名前を削除する。
     */
    public static void removeOriginalName(UUID uuid) {
        ORIGINAL_NAMES.remove(uuid);
    }

    /**
     * 元の名前を取得
     */
    public static String getOriginalName(UUID uuid) {
        // "Unknown" when no name was saved.
        return ORIGINAL_NAMES.getOrDefault(uuid, "Unknown");
    }

    /**
     * チームの表示設定に従ってカスタム名設定
     */
    public static void updateCustomName(LivingEntity entity, TeamData data) {
        // With names hidden, the custom name is set to null with m_20340_(false), so the mod id
        // and icon vanish too.
        if (!DisplayManager.isShowName(data.modId)) {
            entity.m_6593_(null);
            entity.m_20340_(false);
            return;
        }

        // Falls back to the entity's current m_7755_ string when no base name was saved.
        String originalName = ORIGINAL_NAMES.getOrDefault(
                entity.m_20148_(), entity.m_7755_().getString()
        );

        MutableComponent displayName = Component.m_237119_();

        // Final order is icon, coloured [modId], then the base name in white. Example: mod id abc
        // in alliance 2 gives "[2] [abc] Zombie".
        if (DisplayManager.isShowModId(data.modId)) {
            displayName = displayName.m_7220_(
                    Component.m_237113_("[" + data.modId + "] ")
                            .m_130940_(data.color)
            );
        }

        if (DisplayManager.isShowAllianceIcon(data.modId)) {
            String icon = AllianceManager.getAllianceIcon(data.modId);
            if (!icon.isEmpty()) {
                // Prepended, so the icon comes before the mod id even though it is added after it;
                // it gets no colour of its own.
                displayName = Component.m_237113_(icon + " ").m_7220_(displayName);
            }
        }

        displayName = displayName.m_7220_(
                Component.m_237113_(originalName).m_130940_(ChatFormatting.WHITE)
        );

        entity.m_6593_(displayName);
        entity.m_20340_(true);
    }

    /**
     * 全チームのメンバーのカスタム名(表示名)を再設定
     */
    public static void refreshAllDisplayNames(ServerLevel level) {
        // 各チームのメンバー UUID を走査
        for (TeamData data : TeamCoreManager.getAllTeamsList()) {
            // Only entries that parse as UUIDs are handled; other strings make UUID.fromString
            // throw IllegalArgumentException and are skipped.
            for (String playerName : data.team.m_6809_()) {
                try {
                    UUID uuid = UUID.fromString(playerName);
                    var e = level.m_8791_(uuid);
                    if (e instanceof LivingEntity living) {
                        updateCustomName(living, data);
                    }
                } catch (IllegalArgumentException ignored) {
                    // UUIDとして解釈できない名前は無視
                }
            }
        }
    }

    /**
     * First clears names and saved base names of team members found in this level, then clears the
     * custom name of every living entity from m_8583_ whose m_7770_ is not null, team member or
     * not.
     */
    public static void clearAllCustomNames(ServerLevel level) {
        // チームメンバーのカスタム名と元の名前をクリア
        for (TeamData data : TeamCoreManager.getAllTeamsList()) {
            for (String playerName : data.team.m_6809_()) {
                try {
                    UUID uuid = UUID.fromString(playerName);
                    var e = level.m_8791_(uuid);
                    if (e instanceof LivingEntity living) {
                        living.m_6593_(null);
                        living.m_20340_(false);
                        // Saved base names are dropped only for members found in this level;
                        // entries for others remain.
                        removeOriginalName(uuid);
                    }
                } catch (IllegalArgumentException ignored) {
                    // playerName が UUID でない場合はスキップ
                }
            }
        }

        // カスタム名を持つ全エンティティもリセット
        for (Entity e : level.m_8583_()) {
            if (e instanceof LivingEntity living
                    && living.m_7770_() != null) {
                living.m_6593_(null);
                living.m_20340_(false);
            }
        }
    }
}
