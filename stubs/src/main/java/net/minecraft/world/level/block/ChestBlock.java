// Stand-in: a chest.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = HORIZONTAL_FACING;

    public ChestBlock() {
        // There is no chest type property, so every chest keeps the single-chest box.
        super(box(1, 0, 1, 15, 14, 15), true, FACING);
    }
}
