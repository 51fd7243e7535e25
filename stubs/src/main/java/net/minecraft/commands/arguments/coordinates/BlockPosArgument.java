// Stand-in: a block position of three whole numbers, each may be relative to the source with ~.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<int[]> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) {
        int[] xyz = context.getArgument(name, int[].class);
        // This stub does not check that the block is loaded or inside the world, while the game
        // fails the command in both cases.
        BlockPos here = BlockPos.containing(context.getSource().getPosition());
        return new BlockPos(xyz[0] + (xyz[3] == 1 ? here.getX() : 0), xyz[1] + (xyz[4] == 1 ? here.getY() : 0),
                xyz[2] + (xyz[5] == 1 ? here.getZ() : 0));
    }

    // The three numbers, then for each one 1 when it is relative to the source.
    @Override
    public int[] parse(StringReader reader) throws CommandSyntaxException {
        int[] xyz = new int[6];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.expect(' ');
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                xyz[i + 3] = 1;
                if (!reader.canRead() || reader.peek() == ' ') {
                    continue;
                }
            }
            xyz[i] = reader.readInt();
        }
        return xyz;
    }
}
