package com.cydanex.mybattlemod.effect;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;

/**
 * タッチレンジ効果: while it is on, block and entity reach grow by (amplifier + 1) blocks.
 * The reach attributes are fetched when the effect is applied, not in the constructor, so the
 * order in which Forge registers attributes and effects does not matter.
 */
public class TouchRangeEffect extends MobEffect {

    /** Fixed ids, distinct from TouchRangeCommands' own, so the effect and the command never replace each other. */
    private static final UUID BLOCK_REACH_MODIFIER_UUID = UUID.fromString("c1b2c3d4-e5f6-7890-1234-567890abcdef");
    private static final UUID ENTITY_REACH_MODIFIER_UUID = UUID.fromString("d1b2c3d4-e5f6-7890-1234-567890abcdef");

    public TouchRangeEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x55FFFF);
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        super.m_6385_(entity, attributes, amplifier);
        addReach(attributes.m_22146_(ForgeMod.BLOCK_REACH.get()), BLOCK_REACH_MODIFIER_UUID, amplifier);
        addReach(attributes.m_22146_(ForgeMod.ENTITY_REACH.get()), ENTITY_REACH_MODIFIER_UUID, amplifier);
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        super.m_6386_(entity, attributes, amplifier);
        removeReach(attributes.m_22146_(ForgeMod.BLOCK_REACH.get()), BLOCK_REACH_MODIFIER_UUID);
        removeReach(attributes.m_22146_(ForgeMod.ENTITY_REACH.get()), ENTITY_REACH_MODIFIER_UUID);
    }

    private static void addReach(@Nullable AttributeInstance instance, UUID id, int amplifier) {
        if (instance == null) return;
        // Removing first lets a stronger or longer effect replace the old modifier.
        instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, "touch_range_effect", amplifier + 1, AttributeModifier.Operation.ADDITION));
    }

    private static void removeReach(@Nullable AttributeInstance instance, UUID id) {
        if (instance != null) instance.m_22120_(id);
    }
}
