/*
 * Groups team names into numbered alliances held in static maps: TEAM_ALLIANCE_ID maps a team to
 * its number and ALLIANCE_ICON maps a number to its bracketed label. mergeAlliances folds the
 * given teams, and every team of their existing alliances, into one number; splitAlliance and
 * deleteAlliance drop teams from theirs. Each of these then calls
 * TeamCoreManager.refreshAllMembersTargets and NameUpdateManager.refreshAllDisplayNames so targets
 * and names follow the change. Membership is not stored per alliance but found by scanning
 * TEAM_ALLIANCE_ID, so an alliance has members only while some team maps to its number.
 */
package com.cydanex.mybattlemod.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/**
 * 同盟管理専用管理
 */
public class AllianceManager {

    /**
     * The only record of membership; absent keys read as -1, meaning no alliance, in every lookup.
     */
    private static final Map<String, Integer> TEAM_ALLIANCE_ID = new HashMap<>();
    /**
     * Label per alliance number, set only when a number is first created and removed once no team
     * maps to it.
     */
    private static final Map<Integer, String> ALLIANCE_ICON    = new HashMap<>();

    /**
     * Only ever incremented, so numbers are not reused, and removing a label does not rewind it.
     */
    private static int nextAllianceNumber = 1;

    /* =========================================================
       アクセサ
       ========================================================= */
    public static int getAllianceNumber(String team) {
        return TEAM_ALLIANCE_ID.getOrDefault(team, -1);
    }

    /**
     * 同盟アイコン取得
     */
    public static String getAllianceIcon(String team) {
        // A label is returned only for alliances with at least two teams; a team alone in its
        // alliance gets "" as well.
        int allianceId = getAllianceNumber(team);
        if (allianceId == -1) return "";

        Set<String> allianceMembers = getAllianceMembersByNumber(allianceId);
        if (allianceMembers.size() < 2) return "";

        return ALLIANCE_ICON.getOrDefault(allianceId, "");
    }

    /* =========================================================
       同盟操作
       ========================================================= */
    public static void mergeAlliances(Collection<String> teams, ServerLevel level) {
        // Fewer than two teams is a no-op that also skips the target and name refresh.
        if (teams.size() < 2) return; // 1チーム以下の合併は無意味

        /* 1. 既存同盟ID集合を計算 ------------------------------------------------- */
        Set<Integer> existingAlliances = new HashSet<>();
        for (String t : teams) {
            int id = getAllianceNumber(t);
            if (id != -1) existingAlliances.add(id);
        }

        /* 2. ベースとなる同盟IDを決定 -------------------------------------------- */
        int targetAlliance;
        if (!existingAlliances.isEmpty()) {
            // Which existing number survives depends on HashSet iteration order.
            targetAlliance = existingAlliances.iterator().next();   // 既存を1つ採用
        } else {
            targetAlliance = nextAllianceNumber++;                 // 新規作成
            // A fresh number gets its label here; a surviving number keeps the label it already
            // has.
            ALLIANCE_ICON.put(targetAlliance, "[" + targetAlliance + "]");
        }

        /* 3. 全チームを targetAlliance に所属させる --------------------------------- */
        for (String t : teams) {
            // put returns the team's previous number, so leaving a different alliance triggers
            // cleanup of it; that cleanup removes nothing while other teams still map there, which
            // step 4 then handles.
            Integer oldId = TEAM_ALLIANCE_ID.put(t, targetAlliance);
            // 古いIDが空になったらアイコン削除だけ行う（IDは残す）
            if (oldId != null && oldId != targetAlliance) {
                cleanupEmptyAlliance(oldId);
            }
        }

        /* 4. 既存の他同盟を吸収 ------------------------------------------------------ */
        for (int oldId : existingAlliances) {
            // Every other alliance any given team belonged to is emptied into the surviving one.
            if (oldId == targetAlliance) continue;

            // 吸収された同盟のメンバーを targetAlliance へ
            List<String> toChange = new ArrayList<>();
            for (var e : TEAM_ALLIANCE_ID.entrySet()) {
                // Teams not passed in but sharing an old alliance are pulled in too. Example:
                // merging one team of alliance 2 with one of alliance 4 joins every team of both.
                if (e.getValue() == oldId) toChange.add(e.getKey());
            }
            for (String t : toChange) {
                TEAM_ALLIANCE_ID.put(t, targetAlliance);
            }

            // 余り同盟のアイコン削除だけ実施（IDは残す）
            cleanupEmptyAlliance(oldId);
        }

        /* 5. 反映 ---------------------------------------------------------------- */
        TeamCoreManager.refreshAllMembersTargets(level);   // 攻撃ターゲット再設定
        NameUpdateManager.refreshAllDisplayNames(level);     // 表示名更新
    }

    /**
     * チーム集合を同盟から離脱させる
     *
     * @param teams 同盟から除名したいチーム集合
     * @param level サーバーレベル（モブの名前・ターゲット再設定に使用）
     */
    public static void splitAlliance(Collection<String> teams, ServerLevel level) {
        // Teams with no alliance are skipped; the refreshes below still run even when nothing
        // changed.
        Set<Integer> affectedAlliances = new HashSet<>();

        // 1. 各チームを同盟から除名
        for (String t : teams) {
            int oldAlliance = getAllianceNumber(t);
            if (oldAlliance != -1) {
                TEAM_ALLIANCE_ID.remove(t); // 同盟所属から除外
                affectedAlliances.add(oldAlliance);
            }
        }

        // 2. 影響を受けた同盟のメンバーが空になった場合はアイコン削除
        for (int allianceId : affectedAlliances) {
            // An alliance left with one team keeps its number and label, but getAllianceIcon
            // returns "" for it because it has fewer than two members.
            cleanupEmptyAlliance(allianceId);
        }

        // 3. ターゲット再設定
        TeamCoreManager.refreshAllMembersTargets(level);

        // 4. 表示名更新
        NameUpdateManager.refreshAllDisplayNames(level);
    }

    /* =========================================================
       取得ヘルパ
       ========================================================= */
    public static Set<String> getAllianceMembers(String team) {
        // An immutable empty set for a team with no alliance, otherwise a new set the caller may
        // change freely.
        int target = getAllianceNumber(team);
        if (target == -1) return Collections.emptySet();
        return getAllianceMembersByNumber(target);
    }

    /**
     * Scans every team on each call; a number nobody maps to gives an empty set.
     */
    public static Set<String> getAllianceMembersByNumber(int allianceNum) {
        Set<String> result = new HashSet<>();
        for (var e : TEAM_ALLIANCE_ID.entrySet()) {
            if (e.getValue() == allianceNum) result.add(e.getKey());
        }
        return result;
    }

    /**
     * Highest number in use, or 0 when no team is in an alliance; it can be lower than numbers
     * already handed out.
     */
    public static int getMaxAllianceNumber() {
        int max = 0;
        for (int id : TEAM_ALLIANCE_ID.values()) {
            if (id > max) max = id;
        }
        return max;
    }

    /**
     * 2 つのチームが同盟（= 敵対関係ではない）かを判定する。
     *  - どちらも既に同盟に属している
     *  - そしてその同盟ID が一致
     * 上記を満たすとき true を返す。
     */
    public static boolean areTeamsFriendly(String teamA, String teamB) {
        // A team is never friendly with itself here, and a null name is never friendly.
        if (teamA == null || teamB == null || teamA.equals(teamB)) return false;

        int idA = getAllianceNumber(teamA);
        int idB = getAllianceNumber(teamB);
        if (idA == -1 || idB == -1) return false;

        return idA == idB;
    }

    /* =========================================================
       同盟削除
       ========================================================= */
    /**
     * 同盟を削除する
     *
     * @param allianceId 削除する同盟ID
     * @param level      サーバーレベル（再設定用）
     */
    public static void deleteAlliance(int allianceId, ServerLevel level) {
        // 1. 同盟に所属するチーム集合を取得
        Set<String> members = getAllianceMembersByNumber(allianceId);

        // 2. メンバーがいれば同盟から除名（ターゲット再設定・表示名更新も含む）
        if (!members.isEmpty()) {
            // splitAlliance removes every member and its cleanup drops the label, so the removal
            // after this matters only for a number that had no members.
            splitAlliance(members, level);
        }

        // 3. 最後に同盟アイコンを削除
        ALLIANCE_ICON.remove(allianceId);
    }

    /* =========================================================
       ここから: ユーティリティ
       ========================================================= */
    /**
     * 同盟が空になったらアイコンだけ削除
     */
    private static void cleanupEmptyAlliance(int allianceId) {
        // Only the label is removed; the number stays consumed.
        if (getAllianceMembersByNumber(allianceId).isEmpty()) {
            ALLIANCE_ICON.remove(allianceId);
        }
    }
}
