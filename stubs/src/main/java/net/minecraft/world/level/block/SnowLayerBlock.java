// Stand-in: snow in one to eight layers; the first layer has no collision.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SnowLayerBlock extends Block {
    public static final Property<Integer> LAYERS = Property.of("layers", 1, 2, 3, 4, 5, 6, 7, 8);

    public SnowLayerBlock() {
        super(null, false, LAYERS);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return box(0, 0, 0, 16, (state.getValue(LAYERS) - 1) * 2, 16);
    }
}
