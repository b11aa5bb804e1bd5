/*
 * Defines /touchrange, which sets or clears a living entity's block and entity reach through
 * attribute modifiers keyed by fixed UUIDs. set takes a distance from 0.5 to 10.0 and applies it
 * to both reach attributes of the command source or of one selected entity, while reset removes
 * only this command's two modifiers and leaves any others in place. Because applyReach removes the
 * keyed modifier before adding a new one, an entity holds at most one modifier of each kind from
 * this command, and a repeated set replaces it.
 */
package com.cydanex.mybattlemod.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;

/**
 * タッチレンジ（ブロック / エンティティへのリーチ距離）を設定するコマンド。
 *
 * <p>コマンド構文:
 * <ul>
 *   <li>{@code /touchrange set <distance>}                  — 自分の TouchRange を変更</li>
 *   <li>{@code /touchrange set <distance> <target>}         — 対象エンティティの TouchRange を変更</li>
 *   <li>{@code /touchrange reset}                            — 自分の TouchRange をリセット</li>
 *   <li>{@code /touchrange reset <target>}                   — 対象の TouchRange をリセット</li>
 * </ul>
 *
 * <p>本コマンドでは {@link ForgeMod#BLOCK_REACH} / {@link ForgeMod#ENTITY_REACH} に、基礎値との差分を
 * ADDITION の modifier として付与し、値が distance になるようにする。
 */
public class TouchRangeCommands {

    /** コマンドで付与する modifier の固定 UUID。`BLOCK_REACH` と `ENTITY_REACH` で別 UUID を使う。 */
    private static final UUID BLOCK_REACH_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-1234-567890abcdef");
    /**
     * These UUIDs are how both applyReach and resetTouchRange find the modifier again, so changing
     * either value would leave modifiers from earlier calls unremovable by this command.
     */
    private static final UUID ENTITY_REACH_MODIFIER_UUID = UUID.fromString("b1b2c3d4-e5f6-7890-1234-567890abcdef");

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("touchrange")
            .then(Commands.m_82127_("set")
                .then(Commands.m_82129_("distance", DoubleArgumentType.doubleArg(0.5, 10.0))
                    .executes(ctx -> setTouchRange(ctx,
                        ctx.getSource().m_81375_(),
                        DoubleArgumentType.getDouble(ctx, "distance")))
                    .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> setTouchRange(ctx,
                            asLiving(EntityArgument.m_91452_(ctx, "target")),
                            DoubleArgumentType.getDouble(ctx, "distance"))))))
            .then(Commands.m_82127_("reset")
                .executes(ctx -> resetTouchRange(ctx, ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                    .executes(ctx -> resetTouchRange(ctx, asLiving(EntityArgument.m_91452_(ctx, "target"))))));
    }

    /**
     * Non-living entities become null, which setTouchRange and resetTouchRange turn into a result
     * of 0 with no message sent.
     */
    private static LivingEntity asLiving(Entity e) {
        return e instanceof LivingEntity le ? le : null;
    }

    private static int setTouchRange(CommandContext<CommandSourceStack> ctx, LivingEntity target, double distance) {
        if (target == null) return 0;

        // Both attributes receive the same distance, so block reach and entity reach are set to
        // equal targets.
        applyReach(target, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_MODIFIER_UUID, "touch_range_block_boost", distance);
        applyReach(target, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_MODIFIER_UUID, "touch_range_entity_boost", distance);

        ctx.getSource().m_288197_(
            () -> Component.m_237110_("command.mybattlemod.touchrange.set.success",
                target.m_7755_().getString(), distance),
            true);
        return 1;
    }

    private static void applyReach(LivingEntity target, Attribute attribute, UUID modifierId, String modifierName,
                                    double distance) {
        AttributeInstance instance = target.m_21051_(attribute);
        // An entity without this attribute is skipped silently, while the other attribute can
        // still be set.
        if (instance == null) return;

        // The earlier modifier is removed first, so a repeated set replaces it instead of stacking
        // a second offset.
        instance.m_22120_(modifierId);

        // 既存 modifier を除いた後、基礎値との差分を ADDITION modifier として付与し、
        // 値が distance になるように調整する
        double modifierValue = distance - instance.m_22115_();
        // As an example, if m_22115_ returns 4.5 and distance is 3.0, the modifier value is -1.5
        // and 4.5 plus -1.5 gives 3.0, so shrinking reach produces a negative modifier.
        instance.m_22125_(new AttributeModifier(
            modifierId,
            modifierName,
            modifierValue,
            AttributeModifier.Operation.ADDITION));
    }

    private static int resetTouchRange(CommandContext<CommandSourceStack> ctx, LivingEntity target) {
        if (target == null) return 0;

        // Only the modifiers with this command's UUIDs are removed; reset on an entity that never
        // had them still reports success and returns 1.
        AttributeInstance blockReach = target.m_21051_(ForgeMod.BLOCK_REACH.get());
        if (blockReach != null) {
            blockReach.m_22120_(BLOCK_REACH_MODIFIER_UUID);
        }
        AttributeInstance entityReach = target.m_21051_(ForgeMod.ENTITY_REACH.get());
        if (entityReach != null) {
            entityReach.m_22120_(ENTITY_REACH_MODIFIER_UUID);
        }

        ctx.getSource().m_288197_(
            () -> Component.m_237110_("command.mybattlemod.touchrange.reset.success",
                target.m_7755_().getString()),
            true);
        return 1;
    }
}
