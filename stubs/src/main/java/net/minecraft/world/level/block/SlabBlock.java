// Stand-in: a slab in the lower or upper half of its block, or both.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final Property<SlabType> TYPE = Property.of("type", SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE);

    public SlabBlock() {
        // Only TYPE here; Minecraft's slab also has a waterlogged property.
        super(null, false, TYPE);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> box(0, 0, 0, 16, 8, 16);
            case TOP -> box(0, 8, 0, 16, 16, 16);
            case DOUBLE -> box(0, 0, 0, 16, 16, 16);
        };
    }
}
