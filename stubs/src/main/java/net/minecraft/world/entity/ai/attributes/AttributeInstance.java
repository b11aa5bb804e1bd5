// Stand-in for Minecraft 1.20.1 (not the real game): one entity's value of an attribute, with modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    AttributeInstance(Attribute attribute) {
        this.base = attribute.getDefaultValue();
    }

    public double m_22115_() {
        return base;
    }

    /**
     * Modifiers are combined in the game's order, but the result is never clamped, while the game
     * passes it through the attribute's sanitizeValue, which keeps a ranged attribute within its
     * bounds.
     */
    public double getValue() {
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) value += m.getAmount();
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.getAmount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1 + m.getAmount();
        }
        return result;
    }

    public void m_22118_(AttributeModifier modifier) {
        add(modifier);
    }

    public void m_22125_(AttributeModifier modifier) {
        add(modifier);
    }

    private void add(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getId(), modifier);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    public void m_22130_(AttributeModifier modifier) {
        modifiers.remove(modifier.getId());
    }

    @Nullable
    public AttributeModifier getModifier(UUID id) {
        return modifiers.get(id);
    }
}
