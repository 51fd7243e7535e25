// Stand-in: a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LanternBlock extends Block {
    public static final Property<Boolean> HANGING = Property.of("hanging", false, true);

    public LanternBlock() {
        super(null, false, HANGING);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        // Minecraft's hanging lantern reaches only 10, not 15.
        return state.getValue(HANGING) ? box(5, 1, 5, 11, 15, 11) : box(5, 0, 5, 11, 9, 11);
    }
}
