// Stand-in for Minecraft 1.20.1 (not the real game): a monster that takes part in raids.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Raider extends Monster {
    public Raider(EntityType<?> type, Level level, String name) {
        super(type, level, name);
    }
}
