// Stand-in: a fence gate: a bar as high as a fence across its facing when closed, nothing when open.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends Block {
    public static final Property<Direction> FACING = HORIZONTAL_FACING;
    public static final Property<Boolean> OPEN = OPEN_PROPERTY;

    public FenceGateBlock() {
        super(null, false, FACING, OPEN);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        if (state.getValue(OPEN)) {
            return Shapes.empty();
        }
        return state.getValue(FACING).getAxis() == Direction.Axis.X ? box(6, 0, 0, 10, 24, 16) : box(0, 0, 6, 16, 24, 10);
    }
}
