/*
 * Holds three on/off display switches per team name, for the mod id tag, the alliance icon and the
 * name, each as a default plus a map of teams that differ from it. NameUpdateManager reads them
 * when building names. A range string picks what a setter touches: "all" in any case replaces the
 * default and wipes the per-team entries, "%n" applies to every team in alliance n at that moment,
 * and any other string is taken as one team name. Teams that join an alliance later do not pick up
 * settings made through "%n".
 */
package com.cydanex.mybattlemod.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DisplayManager {

    /**
     * Defaults change only through an "all" range or disableAllDisplayOptions, and both clear the
     * matching map, so each map only holds teams that differ from the current default.
     */
    private static boolean defaultShowModId = true;
    private static boolean defaultShowAllianceIcon = true;
    private static boolean defaultShowName = true;

    private static final Map<String, Boolean> SHOW_MOD_ID = new HashMap<>();
    private static final Map<String, Boolean> SHOW_ALLIANCE_ICON = new HashMap<>();
    private static final Map<String, Boolean> SHOW_NAME = new HashMap<>();

    /**
     * Modid単位での MODID表示設定
     *
     * @param team Modid
     * @param show 表示するかどうか
     */
    public static void setShowModId(String team, boolean show) {
        // A value equal to the default removes the entry rather than storing it, so the team
        // follows the default from then on.
        if (show == defaultShowModId) {
            SHOW_MOD_ID.remove(team);
        } else {
            SHOW_MOD_ID.put(team, show);
        }
    }

    /**
     * Modid単位での MODID表示判定
     */
    public static boolean isShowModId(String team) {
        return SHOW_MOD_ID.getOrDefault(team, defaultShowModId);
    }

    /**
     * Modid単位での 同盟アイコン表示設定
     *
     * @param team Modid
     * @param show 表示するかどうか
     */
    public static void setShowAllianceIcon(String team, boolean show) {
        if (show == defaultShowAllianceIcon) {
            SHOW_ALLIANCE_ICON.remove(team);
        } else {
            SHOW_ALLIANCE_ICON.put(team, show);
        }
    }

    /**
     * Modid単位での 同盟アイコン表示判定
     */
    public static boolean isShowAllianceIcon(String team) {
        return SHOW_ALLIANCE_ICON.getOrDefault(team, defaultShowAllianceIcon);
    }

    /**
     * Modid単位での 名前表示設定
     */
    public static void setShowName(String team, boolean show) {
        if (show == defaultShowName) {
            SHOW_NAME.remove(team);
        } else {
            SHOW_NAME.put(team, show);
        }
    }

    /**
     * Modid単位での 名前表示判定
     */
    public static boolean isShowName(String team) {
        return SHOW_NAME.getOrDefault(team, defaultShowName);
    }

    /**
     * MODID表示を範囲指定で設定（all / %同盟番号 / チーム）
     */
    public static void setShowModIdForRange(String range, boolean show) {
        // This test comes first, so a team named "all" in any case cannot be set on its own.
        if ("all".equalsIgnoreCase(range)) {
            defaultShowModId = show;
            SHOW_MOD_ID.clear();  // 上書きするため全個別設定をクリア
            return;
        }

        if (range.startsWith("%")) {
            // Example: "%3" parses to 3; "%", "%x" or "%-2" give a negative number and the call
            // does nothing.
            int num = parseAllianceNumber(range);
            if (num < 0) return;

            // A number no team maps to gives an empty set, so nothing changes.
            Set<String> members = AllianceManager.getAllianceMembersByNumber(num);

            for (String team : members) {
                setShowModId(team, show);
            }
            return;
        }

        // 単一チーム指定
        setShowModId(range, show);
    }

    /**
     * 同盟アイコン表示を範囲指定で一括設定
     */
    public static void setShowAllianceIconForRange(String range, boolean show) {
        if ("all".equalsIgnoreCase(range)) {
            defaultShowAllianceIcon = show;
            SHOW_ALLIANCE_ICON.clear();
            return;
        }

        if (range.startsWith("%")) {
            int num = parseAllianceNumber(range);
            if (num < 0) return;

            Set<String> members = AllianceManager.getAllianceMembersByNumber(num);

            for (String team : members) {
                setShowAllianceIcon(team, show);
            }
            return;
        }

        setShowAllianceIcon(range, show);
    }

    /**
     * 名前表示を範囲指定で一括設定
     */
    public static void setShowNameForRange(String range, boolean show) {
        if ("all".equalsIgnoreCase(range)) {
            defaultShowName = show;
            SHOW_NAME.clear();
            return;
        }

        if (range.startsWith("%")) {
            int num = parseAllianceNumber(range);
            if (num < 0) return;

            Set<String> members = AllianceManager.getAllianceMembersByNumber(num);

            for (String team : members) {
                setShowName(team, show);
            }
            return;
        }

        setShowName(range, show);
    }

    /**
     * MODID・同盟アイコン・名前の表示をまとめて設定
     */
    public static void setShowBothForRange(String range, boolean show) {
        // Runs the three range setters in order, so "all" resets every default and clears all
        // three maps.
        setShowModIdForRange(range, show);
        setShowAllianceIconForRange(range, show);
        setShowNameForRange(range, show);
    }

    /**
     * 全表示を無効化
     */
    public static void disableAllDisplayOptions() {
        // Forces all three defaults to false; the per-team maps are cleared so no team still
        // overrides them.
        defaultShowModId = false;
        defaultShowAllianceIcon = false;
        defaultShowName = false;

        SHOW_MOD_ID.clear();
        SHOW_ALLIANCE_ICON.clear();
        SHOW_NAME.clear();
    }

    /**
     * 管理対象から完全削除
     */
    public static void removeTeam(String team) {
        // After removal the team follows the defaults again.
        SHOW_MOD_ID.remove(team);
        SHOW_ALLIANCE_ICON.remove(team);
        SHOW_NAME.remove(team);
    }

    // ================= Util =================

    private static int parseAllianceNumber(String range) {
        try {
            // Drops the leading % and parses the rest; any parse failure becomes -1, which callers
            // treat as nothing to do.
            return Integer.parseInt(range.substring(1));
        } catch (NumberFormatException e) {
            // ログ出力はしない
            return -1;
        }
    }
}
