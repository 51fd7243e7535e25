/*
 * Builds small walking courses inside one game-test structure and sends a citizen of the passerby
 * role through each. The test fails if the citizen stands still too long, never arrives, or
 * arrives after a time limit. Each test first places walls and obstacles with the building helpers
 * (corridor, across, wallAcross, door, stairsOver, bend), then calls walk or walkTo. Those
 * overloads fill in defaults and end in the full walkTo, which spawns the citizen, starts the
 * errand and registers a per-tick check. That check feeds a Track holding the longest standstill.
 * All coordinates are relative to the structure, with the straight courses running east along x at
 * z = Z and foot level Y.
 */
package com.obnerel.tycooncitizens.gametest;

import com.obnerel.tycooncitizens.TycoonCitizens;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Geh-Tests fuer die Citizens: ein Citizen der Rolle passerby laeuft durch eine gebaute Bahn zum Ziel.
 * <p>
 * Geprueft wird, ob er ankommt, ob er in der Zeit ankommt und ob er nirgends zu lange auf der Stelle steht.
 */
@GameTestHolder("tycooncitizens")
@PrefixGameTestTemplate(false)
public final class WalkGameTests {
    /**
     * All tests here load this same structure by its bare name, because the class annotation turns
     * off prefixing template names with the class name.
     */
    static final String TEMPLATE = "gametest_walk";

    /**
     * Role id handed to CitizenAPI.spawn; walkTo treats a null spawn result as this role being
     * missing and fails at once.
     */
    private static final ResourceLocation PASSERBY = ResourceLocation.fromNamespaceAndPath("tycooncitizens", "passerby");

    /**
     * Foot level of every course: obstacles placed at Y stand in the walking space, and Y - 1 is
     * the ground layer (pathBlocks replaces it there).
     */
    private static final int Y = 2;
    /**
     * Centre lane of the straight corridor; with half = 1 the lanes are Z - 1, Z and Z + 1 (9 to
     * 11), and the walls stand at 8 and 12.
     */
    private static final int Z = 10;
    /** Laengste erlaubte Standzeit in Ticks. */
    private static final int STALL = 60;
    /**
     * Blocks per second expected at the reference speed 0.5; walkTo scales it by speed / 0.5 when
     * computing the arrival limit.
     */
    private static final double MIN_PACE = 1.0;

    /**
     * Stone bricks used for corridor walls, door walls, ceilings and the side walls that hold
     * ceilings up.
     */
    private static final BlockState WALL = Blocks.STONE_BRICKS.defaultBlockState();

    /**
     * Only static test methods and helpers; never instantiated.
     */
    private WalkGameTests() {
    }

    /**
     * Throws the framework's assert exception. Inside a succeedWhen callback this does not end the
     * test: the framework runs the callback again on the next tick and fails only at the timeout,
     * with the last message.
     */
    static void check(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    // ---- der Weg --------------------------------------------------------------------------------

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void flatGround(GameTestHelper helper) {
        // Plain three-wide corridor from x 0 to 19; walking from x 1 to 17 is 16 blocks, so walkTo
        // allows 16 / 1.0 * 20 + 60 = 380 ticks.
        corridor(helper, 0, 19, 1);
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void slabSteps(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        BlockState slab = Blocks.OAK_SLAB.defaultBlockState();
        // Default oak slabs are bottom halves, so x 5 and x 9 are half-block steps up and back
        // down across the full width.
        across(helper, 5, Y, slab, 1);
        across(helper, 9, Y, slab, 1);
        // Vollblock zwischen zwei Stufen: hoch und wieder runter
        across(helper, 10, Y, Blocks.OAK_PLANKS.defaultBlockState(), 1);
        // Together with the planks at x 10, this makes slab, full block, slab: half up, half up,
        // half down, half down.
        across(helper, 11, Y, slab, 1);
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void stairsUpAndDown(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // With x0 = 1 the stairs occupy x 4 to 9, all inside the 1 to 17 walk.
        stairsOver(helper, 1, false);
        walk(helper, 1, 17, null);
    }

    // Die Treppe steht unter einer Decke.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void stairsUnderACeiling(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Same staircase, but each column gets a ceiling three blocks above its step (see
        // stairsOver).
        stairsOver(helper, 1, true);
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void carpet(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Carpet covers the full width from x 4 to 13, so the citizen must walk on it rather than
        // around it.
        for (int x = 4; x <= 13; x++) {
            across(helper, x, Y, Blocks.RED_CARPET.defaultBlockState(), 1);
        }
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void openFenceGate(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // A fence row closes all three lanes; the next line replaces the centre fence with an
        // open, east-facing gate, the only way through.
        across(helper, 8, Y, Blocks.OAK_FENCE.defaultBlockState(), 1);
        helper.setBlock(new BlockPos(8, Y, Z),
                Blocks.OAK_FENCE_GATE.defaultBlockState().setValue(FenceGateBlock.FACING, Direction.EAST)
                        .setValue(FenceGateBlock.OPEN, true));
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void closedDoor(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Wall at x 8 with a one-wide, two-high opening in the centre lane, which the closed door
        // then fills.
        wallAcross(helper, 8);
        door(helper, new BlockPos(8, Y, Z), false);
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void openDoor(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        wallAcross(helper, 8);
        door(helper, new BlockPos(8, Y, Z), true);
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void twoHighDoorway(GameTestHelper helper) {
        // Two wall layers back to back make the opening a tunnel two blocks long, one wide and two
        // high.
        corridor(helper, 0, 19, 1);
        wallAcross(helper, 8);
        wallAcross(helper, 9);
        for (int x = 8; x <= 9; x++) {
            helper.setBlock(new BlockPos(x, Y, Z), Blocks.AIR.defaultBlockState());
            helper.setBlock(new BlockPos(x, Y + 1, Z), Blocks.AIR.defaultBlockState());
        }
        walk(helper, 1, 17, null);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aroundFencesAndWalls(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Each pair of blocks below closes two of the three lanes, and the free lane changes at
        // every row: Z + 1 at x 5, Z - 1 at x 8, Z at x 11, Z + 1 at x 14.
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
        BlockState wall = Blocks.COBBLESTONE_WALL.defaultBlockState();
        // links herum oder rechts herum, egal
        helper.setBlock(new BlockPos(5, Y, Z - 1), fence);
        helper.setBlock(new BlockPos(5, Y, Z), fence);
        helper.setBlock(new BlockPos(8, Y, Z), wall);
        helper.setBlock(new BlockPos(8, Y, Z + 1), wall);
        helper.setBlock(new BlockPos(11, Y, Z - 1), fence);
        helper.setBlock(new BlockPos(11, Y, Z + 1), fence);
        helper.setBlock(new BlockPos(14, Y, Z - 1), wall);
        helper.setBlock(new BlockPos(14, Y, Z), wall);
        walk(helper, 1, 17, null);
    }

    // Moebel im Flur: Truhen, Laternen, Blumentoepfe, ein Fass und ein Zaubertisch, mal links, mal rechts.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void pastFurniture(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Same pattern of two blocked lanes per row: free lane Z at x 5, Z - 1 at x 8, Z + 1 at x
        // 11, Z - 1 at x 14.
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
        BlockState lantern = Blocks.LANTERN.defaultBlockState();
        BlockState pot = Blocks.POTTED_POPPY.defaultBlockState();
        helper.setBlock(new BlockPos(5, Y, Z - 1), chest);
        helper.setBlock(new BlockPos(5, Y, Z + 1), lantern);
        helper.setBlock(new BlockPos(8, Y, Z), pot);
        helper.setBlock(new BlockPos(8, Y, Z + 1), Blocks.BARREL.defaultBlockState());
        helper.setBlock(new BlockPos(11, Y, Z - 1), lantern);
        helper.setBlock(new BlockPos(11, Y, Z), pot);
        helper.setBlock(new BlockPos(14, Y, Z), Blocks.ENCHANTING_TABLE.defaultBlockState());
        helper.setBlock(new BlockPos(14, Y, Z + 1), Blocks.CHEST.defaultBlockState());
        walk(helper, 1, 17, null);
    }

    // Haengende Laternen auf Kopfhoehe in zwei der drei Spuren.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void hangingLanternInTheWay(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // The wall block at Y + 2 gives the lantern below something to hang from. Lanterns at Y +
        // 1 block the lanes Z and Z - 1 at head height, leaving only Z + 1 passable at x 8.
        helper.setBlock(new BlockPos(8, Y + 2, Z), WALL);
        helper.setBlock(new BlockPos(8, Y + 1, Z), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        helper.setBlock(new BlockPos(8, Y + 2, Z - 1), WALL);
        helper.setBlock(new BlockPos(8, Y + 1, Z - 1), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        walk(helper, 1, 17, null);
    }

    // Azaleen versperren jeweils zwei der drei Spuren.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aroundAzaleas(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        BlockState azalea = Blocks.AZALEA.defaultBlockState();
        // Free lane is Z + 1 at x 6, Z - 1 at x 10 and Z + 1 at x 14.
        helper.setBlock(new BlockPos(6, Y, Z - 1), azalea);
        helper.setBlock(new BlockPos(6, Y, Z), azalea);
        helper.setBlock(new BlockPos(10, Y, Z), Blocks.FLOWERING_AZALEA.defaultBlockState());
        helper.setBlock(new BlockPos(10, Y, Z + 1), azalea);
        helper.setBlock(new BlockPos(14, Y, Z - 1), azalea);
        helper.setBlock(new BlockPos(14, Y, Z), azalea);
        walk(helper, 1, 17, null);
    }

    // Obere Luken als Theke, jeweils in zwei der drei Spuren.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aroundATrapdoorCounter(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Top-half trapdoors sit high in the block at foot level. They close lanes Z - 1 and Z at
        // x 8, then Z and Z + 1 at x 12.
        BlockState counter = Blocks.SPRUCE_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP);
        helper.setBlock(new BlockPos(8, Y, Z - 1), counter);
        helper.setBlock(new BlockPos(8, Y, Z), counter);
        helper.setBlock(new BlockPos(12, Y, Z), counter);
        helper.setBlock(new BlockPos(12, Y, Z + 1), counter);
        walk(helper, 1, 17, null);
    }

    // Im Bummeltempo an mehreren Hindernissen vorbei.
    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void strollPastFurniture(GameTestHelper helper) {
        // Walked at speed 0.3: the limit becomes 16 / (1.0 * 0.6) * 20 + 60 = 593 ticks, inside
        // the 900-tick timeout.
        corridor(helper, 0, 19, 1);
        helper.setBlock(new BlockPos(5, Y, Z - 1), Blocks.CHEST.defaultBlockState());
        helper.setBlock(new BlockPos(5, Y, Z), Blocks.AZALEA.defaultBlockState());
        across(helper, 8, Y, Blocks.OAK_SLAB.defaultBlockState(), 1);
        helper.setBlock(new BlockPos(11, Y, Z), Blocks.POTTED_FERN.defaultBlockState());
        helper.setBlock(new BlockPos(11, Y, Z + 1), Blocks.LANTERN.defaultBlockState());
        walkTo(helper, new BlockPos(1, Y, Z), new BlockPos(17, Y, Z), 0.3, null);
    }

    // Ein still stehender Shulker im Weg: ein Hindernis, das kein Block ist.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aroundSomethingThePathFinderCannotSee(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // The shulker stands in the centre lane at x 8; with no AI and invulnerable it stays put
        // for the whole walk. The stand limit is raised to 90 ticks for going around it.
        var shulker = helper.spawn(EntityType.SHULKER, new BlockPos(8, Y, Z));
        shulker.setNoAi(true);
        shulker.setInvulnerable(true);
        walkTo(helper, new BlockPos(1, Y, Z), new BlockPos(17, Y, Z), 0.5, 90, null);
    }

    // Trampelpfad als Boden, danach ein Pfad- und ein Ackerblock als Stufe.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void pathBlocks(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        for (int x = 3; x <= 8; x++) {
            // Dirt path replaces the ground layer at Y - 1 from x 3 to 8, so the citizen walks on
            // a surface slightly lower than full blocks.
            across(helper, x, Y - 1, Blocks.DIRT_PATH.defaultBlockState(), 1);
        }
        // Dirt path and farmland at foot level are both a little under a full block tall, so this
        // is a step up of almost one block and back down.
        across(helper, 11, Y, Blocks.DIRT_PATH.defaultBlockState(), 1);
        across(helper, 12, Y, Blocks.FARMLAND.defaultBlockState(), 1);
        walk(helper, 1, 17, null);
    }

    // Schneeschichten, erst ansteigend, dann wieder abfallend.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void snowLayers(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Snow heights rise by one eighth per block from x 5 to 8 and fall again from x 9 to 12,
        // peaking at half a block.
        int[] layers = {1, 2, 3, 4, 4, 3, 2, 1};
        for (int i = 0; i < layers.length; i++) {
            across(helper, 5 + i, Y, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers[i]), 1);
        }
        walk(helper, 1, 17, null);
    }

    // Geschlossene untere Luken quer ueber den Flur, danach offene Luken an der Seite.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void trapdoors(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        // Closed bottom trapdoors across the full width at x 6 and 7 form a thin raised strip to
        // step onto and off.
        across(helper, 6, Y, Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.BOTTOM), 1);
        across(helper, 7, Y, Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.BOTTOM), 1);
        for (int x = 10; x <= 12; x++) {
            // Open north-facing trapdoors along lane Z - 1 from x 10 to 12 stand upright beside
            // the path rather than across it.
            helper.setBlock(new BlockPos(x, Y, Z - 1), Blocks.OAK_TRAPDOOR.defaultBlockState()
                    .setValue(TrapDoorBlock.OPEN, true).setValue(TrapDoorBlock.FACING, Direction.NORTH));
        }
        walk(helper, 1, 17, null);
    }

    // Enge Kurve, im Knick eine untere Stufe.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void narrowBendWithSlab(GameTestHelper helper) {
        // The slab sits at (10, Y, 4), exactly on the corner of the L-shaped lane. From (1, Y, 4)
        // to (10, Y, 16) is 9 + 12 = 21 blocks, giving a limit of 480 ticks.
        bend(helper, Blocks.STONE_BRICKS.defaultBlockState());
        helper.setBlock(new BlockPos(10, Y, Z - 6), Blocks.OAK_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.BOTTOM));
        walkTo(helper, new BlockPos(1, Y, Z - 6), new BlockPos(10, Y, Z + 6), null);
    }

    // Enge Kurve mit Zaun und Laterne in der Innenecke, die erste Bahn mit Teppich ausgelegt.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void narrowBendWithFenceCorner(GameTestHelper helper) {
        bend(helper, Blocks.STONE_BRICKS.defaultBlockState());
        // (9, Y, 5) is the inner corner of the bend: the fence and the lantern on it replace the
        // wall there, and the block above is cleared.
        helper.setBlock(new BlockPos(9, Y, Z - 5), Blocks.OAK_FENCE.defaultBlockState());
        helper.setBlock(new BlockPos(9, Y + 1, Z - 5), Blocks.LANTERN.defaultBlockState());
        helper.setBlock(new BlockPos(9, Y + 2, Z - 5), Blocks.AIR.defaultBlockState());
        // Carpet covers the whole first leg at z 4, including the corner block at x 10.
        for (int x = 1; x <= 10; x++) {
            helper.setBlock(new BlockPos(x, Y, Z - 6), Blocks.WHITE_CARPET.defaultBlockState());
        }
        walkTo(helper, new BlockPos(1, Y, Z - 6), new BlockPos(10, Y, Z + 6), null);
    }

    // Ein Kind (Alter 8) geht durch eine Tuer, an Truhe und Blumentopf vorbei und ueber die Treppe.
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void childThroughTheHouse(GameTestHelper helper) {
        corridor(helper, 0, 19, 1);
        wallAcross(helper, 4);
        // The closed door sits in the x 4 wall. At x 6 the chest and pot leave lane Z + 1 free,
        // and stairsOver(8) places the staircase at x 11 to 16.
        door(helper, new BlockPos(4, Y, Z), false);
        helper.setBlock(new BlockPos(6, Y, Z - 1), Blocks.CHEST.defaultBlockState());
        helper.setBlock(new BlockPos(6, Y, Z), Blocks.POTTED_CACTUS.defaultBlockState());
        stairsOver(helper, 8, false);

        // The setup callback sets the age before goTo is called. The 17-block walk gets a limit of
        // 17 * 20 + 60 = 400 ticks.
        walk(helper, 1, 18, c -> CitizenAPI.setAge(c, 8.0));
    }

    // Kein Test im eigentlichen Sinn: listet Bloecke mit einer Kollision hoeher als 0.6, die der
    // Vanilla-Wegfinder trotzdem als begehbar ansieht.
    @GameTest(template = TEMPLATE)
    public static void listPartialBlocksTheVanillaFinderWalksInto(GameTestHelper helper) {
        // Checks only each block's default state, measuring its collision shape in an empty world
        // at the origin.
        List<String> found = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            VoxelShape shape = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            // Skips blocks with no collision and blocks whose collision top is at most 0.6 of a
            // block.
            if (shape.isEmpty() || shape.max(Direction.Axis.Y) <= 0.6) {
                continue;
            }
            if (state.isPathfindable(PathComputationType.LAND)) {
                found.add(BuiltInRegistries.BLOCK.getKey(block).toString());
            }
        }
        TycoonCitizens.LOGGER.info("Wegfinder: {} Bloecke mit Kollision, die als begehbar gelten: {}", found.size(), found);
        // Always succeeds; the list goes only to the log.
        helper.succeed();
    }

    // ---- bauen ----------------------------------------------------------------------------------

    private static void corridor(GameTestHelper helper, int x0, int x1, int half) {
        // Places wall columns three high at z = Z - half - 1 and Z + half + 1 for x0 to x1
        // inclusive. The lanes between are left as the template has them.
        for (int x = x0; x <= x1; x++) {
            for (int y = Y; y <= Y + 2; y++) {
                helper.setBlock(new BlockPos(x, y, Z - half - 1), WALL);
                helper.setBlock(new BlockPos(x, y, Z + half + 1), WALL);
            }
        }
    }

    /**
     * Fills every lane of the corridor at one x and y, from Z - half to Z + half.
     */
    private static void across(GameTestHelper helper, int x, int y, BlockState state, int half) {
        for (int z = Z - half; z <= Z + half; z++) {
            helper.setBlock(new BlockPos(x, y, z), state);
        }
    }

    /**
     * Closes the full corridor width three high, then reopens the centre lane at Y and Y + 1. This
     * leaves a doorway one wide and two high with wall above it.
     */
    private static void wallAcross(GameTestHelper helper, int x) {
        for (int y = Y; y <= Y + 2; y++) {
            across(helper, x, y, WALL, 1);
        }
        helper.setBlock(new BlockPos(x, Y, Z), Blocks.AIR.defaultBlockState());
        helper.setBlock(new BlockPos(x, Y + 1, Z), Blocks.AIR.defaultBlockState());
    }

    /**
     * Sets the lower and upper halves separately, with the same facing and open state, so the door
     * is complete in both blocks.
     */
    private static void door(GameTestHelper helper, BlockPos pos, boolean open) {
        BlockState door = Blocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.EAST).setValue(DoorBlock.OPEN, open);
        helper.setBlock(pos, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        helper.setBlock(pos.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /// Zwei Stufen hoch, ein Plateau aus Vollbloecken, zwei Stufen runter; auf Wunsch mit Decke darueber.
    private static void stairsOver(GameTestHelper helper, int x0, boolean ceiling) {
        // Courses start three blocks after x0. Up stairs face east and down stairs face west, so
        // each column's high side points to the plateau at x + 2 and x + 3, whose top is two
        // blocks above the ground.
        int x = x0 + 3;
        BlockState up = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST);
        BlockState down = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST);
        BlockState solid = Blocks.OAK_PLANKS.defaultBlockState();

        across(helper, x, Y, up, 1);
        across(helper, x + 1, Y, solid, 1);
        across(helper, x + 1, Y + 1, up, 1);
        across(helper, x + 2, Y, solid, 1);
        across(helper, x + 2, Y + 1, solid, 1);
        across(helper, x + 3, Y, solid, 1);
        across(helper, x + 3, Y + 1, solid, 1);
        across(helper, x + 4, Y, solid, 1);
        across(helper, x + 4, Y + 1, down, 1);
        across(helper, x + 5, Y, down, 1);

        if (ceiling) {
            // Index i covers column x - 1 + i, from x - 1 to x + 6. Each ceiling sits at Y + clear
            // + 3, three blocks above that column's step. Example: the plateau has clear 2, so the
            // ceiling is at Y + 5 over blocks topping out at Y + 2.
            int[] clear = {0, 1, 2, 2, 2, 2, 1, 0}; // Hoehe der Stufenoberseiten unter der Decke
            for (int i = 0; i < clear.length; i++) {
                int top = Y + clear[i] + 3;
                across(helper, x - 1 + i, top, WALL, 1);
            }
            // Waende, damit die Decke nicht schwebt
            for (int i = x - 1; i <= x + 6; i++) {
                // Raises the side walls at z Z - 2 and Z + 2 from Y + 3 to Y + 5, above the
                // corridor walls, which end at Y + 2.
                for (int y = Y + 3; y <= Y + 5; y++) {
                    helper.setBlock(new BlockPos(i, y, Z - 2), WALL);
                    helper.setBlock(new BlockPos(i, y, Z + 2), WALL);
                }
            }
        }
    }

    /// Ein L-foermiger, einen Block breiter Flur: entlang z = 4 bis x = 10, dann entlang x = 10 weiter.
    /// Alles andere wird Wand.
    private static void bend(GameTestHelper helper, BlockState wall) {
        // Covers x 0 to 19 and z 2 to 18. The lane is z = 4 for x up to 10, then x = 10 for z from
        // 4 to 18; every other column becomes wall three high.
        for (int x = 0; x <= 19; x++) {
            for (int z = 2; z <= 18; z++) {
                boolean lane = (z == Z - 6 && x <= 10) || (x == 10 && z >= Z - 6);
                if (!lane) {
                    for (int y = Y; y <= Y + 2; y++) {
                        helper.setBlock(new BlockPos(x, y, z), wall);
                    }
                }
            }
        }
    }

    // ---- fahren ---------------------------------------------------------------------------------

    private static void walk(GameTestHelper helper, int fromX, int toX, @Nullable Consumer<CitizenEntity> setup) {
        // Straight run along the centre lane at foot level.
        walkTo(helper, new BlockPos(fromX, Y, Z), new BlockPos(toX, Y, Z), setup);
    }

    private static void walkTo(GameTestHelper helper, BlockPos from, BlockPos to, @Nullable Consumer<CitizenEntity> setup) {
        // Reference speed 0.5, at which MIN_PACE applies unscaled.
        walkTo(helper, from, to, 0.5, setup);
    }

    private static void walkTo(GameTestHelper helper, BlockPos from, BlockPos to, double speed,
                               @Nullable Consumer<CitizenEntity> setup) {
        // Default stand limit STALL.
        walkTo(helper, from, to, speed, STALL, setup);
    }

    /// Laesst einen Citizen der Rolle passerby ueber `CitizenAPI.goTo` zum Ziel laufen.
    /// Geprueft wird, dass er nie zu lange steht, dass er ankommt und dass er in der Zeit ankommt;
    /// danach wird der Lauf geloggt.
    private static void walkTo(GameTestHelper helper, BlockPos from, BlockPos to, double speed, int stall,
                               @Nullable Consumer<CitizenEntity> setup) {
        // from is relative to the structure and converted to world coordinates. The fixed 42L is
        // passed on every run.
        CitizenEntity c = CitizenAPI.spawn(helper.getLevel(), helper.absolutePos(from), PASSERBY, 42L);
        check(c != null, "role passerby missing");
        c.setYRot(-90.0F); // Blick nach Osten, in Laufrichtung
        // Runs after the yaw is set and before goTo, so changes such as age apply to the whole
        // walk.
        if (setup != null) {
            setup.accept(c);
        }
        BlockPos target = helper.absolutePos(to);

        // The target must be absolute, like the spawn position.
        CitizenAPI.goTo(c, target, speed, 1200);

        // Horizontal Manhattan distance only; a height difference does not add to the limit.
        final double distance = Math.abs(to.getX() - from.getX()) + Math.abs(to.getZ() - from.getZ());
        // Zeit fuer die Strecke im Mindesttempo plus sechzig Ticks Reserve
        final long limit = (long) (distance / (MIN_PACE * (speed / 0.5)) * 20) + 60;
        // Timing starts after goTo, so spawn and setup do not count against the limit.
        final long start = helper.getTick();
        // Name des Tests aus dem Aufrufstapel, fuer das Log
        final String name = StackWalker.getInstance().walk(frames -> frames
                .map(StackWalker.StackFrame::getMethodName)
                .filter(m -> !m.equals("walk") && !m.equals("walkTo"))
                .findFirst().orElse("?"));

        // Merkt sich, wie lange er am laengsten auf der Stelle stand, und wo.
        final Track track = new Track(c.position(), start);
        // Runs every tick until it passes once or the timeout hits. The stall check comes first:
        // maxStall never shrinks, so once it reaches the limit every later tick fails with the
        // stuck message. A late arrival likewise keeps failing until timeout. The name logged on
        // success comes from the first stack frame that is not walk or walkTo.
        helper.succeedWhen(() -> {
            long now = helper.getTick();
            // Updated before the checks so the current tick's standstill is counted.
            track.tick(c, now);
            // Strict comparison: a stand of exactly stall ticks already fails.
            check(track.maxStall < stall, "stuck for " + track.maxStall + " ticks at " + track.stallAt
                    + " (" + helper.getLevel().getBlockState(track.stallAt) + ")");
            // A null errand is treated as arrival; until then this check fails every tick and the
            // framework simply retries.
            check(c.errand() == null, "on the way, at " + rel(helper, c) + " after " + (now - start)
                    + " ticks, longest stand " + track.maxStall + " ticks");
            check(now - start <= limit, "arrived, but after " + (now - start) + " ticks (limit " + limit + ")");
            TycoonCitizens.LOGGER.info("Weg {}: {} Ticks fuer {} Bloecke, laengster Halt {} Ticks",
                    name, now - start, String.format("%.1f", distance), track.maxStall);
            // Removes the citizen once the test has passed.
            c.discard();
        });
    }

    /**
     * Gives the block position relative to the structure plus the exact height above its origin,
     * for the failure message.
     */
    private static String rel(GameTestHelper helper, CitizenEntity c) {
        BlockPos rel = helper.relativePos(c.blockPosition());
        return rel.toShortString() + String.format(" (y %.2f)", c.getY() - helper.absolutePos(BlockPos.ZERO).getY());
    }

    /** Wie lange er sich nicht bewegt hat, und wo. */
    private static final class Track {
        /**
         * Position where the current standstill began; only moving more than half a block from it
         * counts as movement.
         */
        private Vec3 anchor;
        private long since;
        long maxStall;
        /**
         * Holds an absolute world position, which walkTo looks up directly in the level for its
         * message.
         */
        BlockPos stallAt = BlockPos.ZERO;

        Track(Vec3 start, long tick) {
            this.anchor = start;
            this.since = tick;
        }

        /**
         * Ignores ticks without an errand, so time after arrival is never counted as standing.
         */
        void tick(CitizenEntity c, long now) {
            if (c.errand() == null) {
                return;
            }
            // Squared distance 0.25 means half a block. Example: a citizen shuffling within 0.4
            // blocks of the anchor for 70 ticks ends with maxStall 70 and fails the default limit
            // of 60.
            if (c.position().distanceToSqr(anchor) > 0.25) {
                anchor = c.position();
                since = now;
            } else if (now - since > maxStall) {
                maxStall = now - since;
                stallAt = c.blockPosition();
            }
        }
    }
}
