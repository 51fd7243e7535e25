// Stand-in: a bed half; its head is a home point of interest.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING = HORIZONTAL_FACING;
    public static final Property<BedPart> PART = Property.of("part", BedPart.FOOT, BedPart.HEAD);
    public static final Property<Boolean> OCCUPIED = Property.of("occupied", false, true);

    public BedBlock() {
        // This is one solid box up to 9/16, while the library's bed is raised on four corner legs.
        super(box(0, 0, 0, 16, 9, 16), true, FACING, PART, OCCUPIED);
    }
}
