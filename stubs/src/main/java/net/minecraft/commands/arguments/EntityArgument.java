// Stand-in for Minecraft 1.20.1 (not the real game): one entity given as @s, @p, a UUID or a name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_ENTITY =
        new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));

    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        Entity found;
        // Only @s and @p act as selectors in this stub; @a, @e, @r and bracketed options fall
        // through to the lookups below.
        if (text.equals("@s")) {
            found = source.getEntity();
        } else if (text.equals("@p")) {
            Vec3 at = source.getPosition();
            found = level.m_6907_().stream().min(Comparator.comparingDouble((ServerPlayer p) -> square(p.m_20185_() - at.f_82479_)
                + square(p.getY() - at.f_82480_) + square(p.m_20189_() - at.f_82481_))).orElse(null);
        } else {
            found = byUuid(level, text);
            if (found == null) {
                found = source.getServer().m_6846_().m_11314_().stream()
                    .filter(p -> p.m_6302_().equals(text)).findFirst().orElse(null);
            }
            // The game matches a bare name only against players; here any entity still in the
            // level can match by base or custom name.
            if (found == null) found = level.findByName(text);
        }
        if (found == null) throw NO_ENTITY.create();
        return found;
    }

    private static Entity byUuid(ServerLevel level, String text) {
        try {
            return level.m_8791_(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static double square(double d) {
        return d * d;
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
