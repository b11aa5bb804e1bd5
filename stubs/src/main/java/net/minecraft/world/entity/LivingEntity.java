// Stand-in for Minecraft 1.20.1 (not the real game): an entity with health, attributes, effects and held items.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float maxHealth = 20;
    private float health = 20;

    public LivingEntity(EntityType<?> type, Level level, String name) {
        this(type, level, name, new Attribute[0]);
    }

    protected LivingEntity(EntityType<?> type, Level level, String name, Attribute... attributes) {
        super(type, level, name);
        this.attributes = new AttributeMap(attributes);
    }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public AttributeMap m_21204_() {
        return attributes;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed == null) return false;
        effect.m_6386_(this, attributes, removed.getAmplifier());
        return true;
    }

    /**
     * Always replaces an existing instance of the effect and returns true, where the game merges
     * it, keeping the longer or stronger one, and can refuse the effect.
     */
    public final boolean m_7292_(MobEffectInstance instance) {
        m_21195_(instance.getEffect());
        effects.put(instance.getEffect(), instance);
        instance.getEffect().m_6385_(this, attributes, instance.getAmplifier());
        return true;
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return maxHealth;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, maxHealth));
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        this.health = Math.min(health, maxHealth);
    }

    /**
     * Raw damage comes straight off health, with no armour, invulnerability ticks or
     * LivingHurtEvent as in the game; the LivingDeathEvent result is ignored, and the entity is
     * discarded at once instead of dying over several ticks.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        setHealth(health - amount);
        if (health <= 0) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            discard();
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            // A duration of -1 is also removed on the first tick here, although the game treats -1
            // as infinite; effects never apply their per-tick action.
            if (e.getDuration() <= 1) {
                m_21195_(e.getEffect());
            } else {
                effects.put(e.getEffect(), new MobEffectInstance(e.getEffect(), e.getDuration() - 1, e.getAmplifier()));
            }
        }
    }
}
