// Stand-in: a kind of block: its properties, states and collision shape.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    protected static final Property<Direction> HORIZONTAL_FACING =
            Property.of("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    protected static final Property<Boolean> OPEN_PROPERTY = Property.of("open", false, true);

    private final VoxelShape shape;
    private final boolean blockEntity;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Object>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(VoxelShape shape, boolean blockEntity, Property<?>... properties) {
        this.shape = shape;
        this.blockEntity = blockEntity;
        this.properties = List.of(properties);
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().get(0));
        }
        defaultState = state(values);
    }

    public BlockState state(Map<Property<?>, Object> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return shape;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }

    protected static VoxelShape side(Direction side, double depth, double minY, double maxY) {
        return switch (side) {
            case NORTH -> box(0, minY, 0, 16, maxY, depth);
            case SOUTH -> box(0, minY, 16 - depth, 16, maxY, 16);
            case WEST -> box(0, minY, 0, depth, maxY, 16);
            default -> box(16 - depth, minY, 0, 16, maxY, 16);
        };
    }

    @Override
    public String toString() {
        // This gives the bare registry key, while the library wraps it as Block{key}.
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
