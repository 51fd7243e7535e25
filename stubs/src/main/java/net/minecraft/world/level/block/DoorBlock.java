// Stand-in: a door half: a thin panel opposite its facing when closed, beside it when open.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final Property<Direction> FACING = HORIZONTAL_FACING;
    public static final Property<Boolean> OPEN = OPEN_PROPERTY;
    public static final Property<DoubleBlockHalf> HALF = Property.of("half", DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);

    public DoorBlock() {
        super(null, false, FACING, OPEN, HALF);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        // There is no hinge in this stub, so an open door always lies on the clockwise side of its
        // facing, while in the library the hinge decides the side.
        return side(state.getValue(OPEN) ? facing.getClockWise() : facing.getOpposite(), 3, 0, 16);
    }

    public void setOpen(Level level, BlockState state, BlockPos pos, boolean open) {
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        level.setBlockAndUpdate(pos, state.setValue(OPEN, open));
        BlockState half = level.getBlockState(other);
        if (half.getBlock() == this) {
            level.setBlockAndUpdate(other, half.setValue(OPEN, open));
        }
    }
}
