// Stand-in for Minecraft 1.20.1 (not the real game): the teams and which team each member is on.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamByMember = new HashMap<>();

    @Nullable
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean m_6546_(String member, PlayerTeam team) {
        m_83495_(member);
        teamByMember.put(member, team);
        team.members.add(member);
        return true;
    }

    public void m_6519_(String member, PlayerTeam team) {
        if (m_83500_(member) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamByMember.remove(member);
        team.members.remove(member);
    }

    public boolean m_83495_(String member) {
        PlayerTeam team = m_83500_(member);
        if (team == null) return false;
        m_6519_(member, team);
        return true;
    }

    public void m_83475_(PlayerTeam team) {
        teams.remove(team.getName());
        for (String member : team.members) teamByMember.remove(member, team);
    }

    @Nullable
    public PlayerTeam m_83500_(String member) {
        return teamByMember.get(member);
    }

    /**
     * Teams come back read-only and in creation order; Minecraft returns the live values of its
     * HashMap, in no set order.
     */
    public Collection<PlayerTeam> getPlayerTeams() {
        return Collections.unmodifiableCollection(teams.values());
    }
}
