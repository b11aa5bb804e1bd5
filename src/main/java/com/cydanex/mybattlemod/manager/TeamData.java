/*
 * Holds one team's fixed identity (mod id, its PlayerTeam, the leader's UUID and entity id, and
 * colour) plus a friendly-fire switch. The constructor writes the colour to the PlayerTeam and
 * setAllowFriendlyFire writes the switch there too.
 */
package com.cydanex.mybattlemod.manager;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.world.scores.PlayerTeam;

public class TeamData {
    public final String modId;
    public final PlayerTeam team;
    public final UUID leaderUUID;
    public final String leaderEntityId;
    public final ChatFormatting color;
    /**
     * Starts false, but the constructor does not write it to the PlayerTeam; only
     * setAllowFriendlyFire does.
     */
    private boolean allowFriendlyFire = false;

    public boolean isAllowFriendlyFire() {
        return this.allowFriendlyFire;
    }

    public void setAllowFriendlyFire(boolean allow) {
        this.allowFriendlyFire = allow;
        // ここで Minecraft 標準の friendly‑fire フラグも同期させる
        this.team.m_83355_(allow);
    }

    public TeamData(String modId,
                    PlayerTeam team,
                    UUID leaderUUID,
                    String leaderEntityId,
                    ChatFormatting color) {
        this.modId          = modId;
        this.team           = team;
        this.leaderUUID     = leaderUUID;
        this.leaderEntityId = leaderEntityId;
        this.color          = color;
        team.m_83351_(color); // 色を同期
    }
}
