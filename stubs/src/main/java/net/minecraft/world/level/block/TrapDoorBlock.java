// Stand-in: a trapdoor: a thin floor or ceiling when closed, a panel opposite its facing when open.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends Block {
    public static final Property<Direction> FACING = HORIZONTAL_FACING;
    public static final Property<Boolean> OPEN = OPEN_PROPERTY;
    public static final Property<Half> HALF = Property.of("half", Half.BOTTOM, Half.TOP);

    public TrapDoorBlock() {
        // No powered or waterlogged property, unlike Minecraft's trapdoor.
        super(null, false, FACING, OPEN, HALF);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        if (state.getValue(OPEN)) {
            return side(state.getValue(FACING).getOpposite(), 3, 0, 16);
        }
        return state.getValue(HALF) == Half.TOP ? box(0, 13, 0, 16, 16, 16) : box(0, 0, 0, 16, 3, 16);
    }
}
