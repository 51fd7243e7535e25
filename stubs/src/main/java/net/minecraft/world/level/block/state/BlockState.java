// Stand-in: a block with one value for each of its properties; written as id[property=value,...].
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    private void check(Property<?> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        check(property);
        return (T) values.get(property);
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        check(property);
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
        }
        Map<Property<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.state(changed);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isIn(tag, block);
    }

    public boolean isAir() {
        // Only Blocks.AIR counts here; in Minecraft cave air and void air are air as well.
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block.hasBlockEntity();
    }

    /**
     * Level and pos are ignored; Minecraft hands them to the block along with an empty collision
     * context.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this);
    }

    /**
     * A rule of this stub's own: no collision box, or one ending below half a block, and the type
     * is ignored. Minecraft asks the block, which by default refuses land paths only through
     * states whose collision shape is a full block.
     */
    public boolean isPathfindable(PathComputationType type) {
        VoxelShape shape = block.getCollisionShape(this);
        return shape.isEmpty() || shape.max(Direction.Axis.Y) < 0.5;
    }

    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        String name = bracket < 0 ? text : text.substring(0, bracket);
        ResourceLocation id = ResourceLocation.tryParse(name);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block type '" + name + "'");
        }
        BlockState state = block.defaultBlockState();
        if (bracket < 0) {
            return state;
        }
        if (!text.endsWith("]")) {
            throw new IllegalArgumentException("Expected closing ] for block state properties of " + name);
        }
        for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = block.getProperties().stream().filter(p -> p.getName().equals(kv[0].trim())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Block " + name + " does not have property '" + kv[0] + "'"));
            state = with(state, property, kv.length < 2 ? "" : kv[1].trim());
        }
        return state;
    }

    private static <T> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.parse(value).orElseThrow(() -> new IllegalArgumentException(
                "Block " + state.block + " does not accept '" + value + "' for " + property.getName() + " property")));
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getKey().valueName(e.getValue()))
                .collect(Collectors.joining(",", "[", "]")));
    }
}
