// Stand-in: the blocks the mod and its data name, a stone floor and a bed.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private static final VoxelShape FULL = Shapes.block();

    public static final Block AIR = register("air", new Block(Shapes.empty(), false));
    public static final Block STONE = register("stone", new Block(FULL, false));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(FULL, false));
    public static final Block COBBLESTONE = register("cobblestone", new Block(FULL, false));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(FULL, false));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(FULL, false));
    public static final Block BARREL = register("barrel", new Block(FULL, true));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Block.box(0, 0, 0, 16, 15, 16), false));
    public static final Block FARMLAND = register("farmland", new Block(Block.box(0, 0, 0, 16, 15, 16), false));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock());
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock());
    public static final Block RED_CARPET = register("red_carpet", new Block(Block.box(0, 0, 0, 16, 1, 16), false));
    public static final Block WHITE_CARPET = register("white_carpet", new Block(Block.box(0, 0, 0, 16, 1, 16), false));
    public static final Block SNOW = register("snow", new SnowLayerBlock());
    /**
     * This is a lone post only, while a library fence, like a wall, also reaches out arms to
     * connected neighbours.
     */
    public static final Block OAK_FENCE = register("oak_fence", new Block(Block.box(6, 0, 6, 10, 24, 10), false));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(Block.box(4, 0, 4, 12, 24, 12), false));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock());
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock());
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", new Block(Shapes.empty(), false));
    public static final Block LANTERN = register("lantern", new LanternBlock());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(Block.box(0, 0, 0, 16, 12, 16), true));
    public static final Block POTTED_POPPY = register("potted_poppy", new Block(Block.box(5, 0, 5, 11, 6, 11), false));
    public static final Block POTTED_FERN = register("potted_fern", new Block(Block.box(5, 0, 5, 11, 6, 11), false));
    public static final Block POTTED_CACTUS = register("potted_cactus", new Block(Block.box(5, 0, 5, 11, 6, 11), false));
    public static final Block AZALEA = register("azalea",
            new Block(Shapes.or(Block.box(0, 8, 0, 16, 16, 16), Block.box(6, 0, 6, 10, 8, 10)), false));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea",
            new Block(Shapes.or(Block.box(0, 8, 0, 16, 16, 16), Block.box(6, 0, 6, 10, 8, 10)), false));
    public static final Block BELL = register("bell", new Block(Block.box(4, 0, 4, 12, 16, 12), true));
    public static final Block CAMPFIRE = register("campfire", new Block(Block.box(0, 0, 0, 16, 7, 16), true));
    public static final Block RED_BED = register("red_bed", new BedBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
