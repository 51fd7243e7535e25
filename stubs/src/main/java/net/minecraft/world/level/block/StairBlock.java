// Stand-in: a stair: a lower slab and a raised half on the side it faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final Property<Direction> FACING = HORIZONTAL_FACING;

    public StairBlock() {
        super(null, false, FACING);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        // Always a straight bottom-half stair, unlike Minecraft stairs.
        return Shapes.or(box(0, 0, 0, 16, 8, 16), side(state.getValue(FACING), 8, 8, 16));
    }
}
