// Stand-in for Minecraft 1.20.1 (not the real game): a block position of three absolute or ~relative coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    private static final SimpleCommandExceptionType INCOMPLETE =
        new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    record Coordinates(double[] values, boolean[] relative) {
    }

    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        Vec3 at = context.getSource().getPosition();
        double[] base = {at.f_82479_, at.f_82480_, at.f_82481_};
        double[] p = new double[3];
        for (int i = 0; i < 3; i++) p[i] = c.values()[i] + (c.relative()[i] ? base[i] : 0);
        return BlockPos.containing(p[0], p[1], p[2]);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            // Only ~ makes a coordinate relative here; the game's ^ local coordinates are not
            // read.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            values[i] = reader.readDouble();
        }
        return new Coordinates(values, relative);
    }
}
