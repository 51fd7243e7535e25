/*
 * Walking tests build terrain with fill() or setblock commands and then either run a goTo errand
 * through arrives() or ask the navigation for a path and inspect its nodes. The cases are a detour
 * through a gap, surface costs (a walkway is preferred and farmland avoided), opening a door,
 * stuck counting once the path is blocked, and freeSpotNear. Each test builds at its own x range
 * in the shared level, and clear() runs after each one.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.ai.CitizenNavigation;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Walking: paths, their costs, doors, getting stuck and getting out. */
class WalkingTest {

    @AfterEach
    void clear() {
        // Runs after every test, because all tests share one level.
        Game.clear();
    }

    private static void fill(BlockPos from, BlockPos to, BlockState state) {
        // betweenClosed includes both corners, and setBlockAndUpdate places each block with a
        // block update.
        BlockPos.betweenClosed(from, to).forEach(pos -> Game.level().setBlockAndUpdate(pos, state));
    }

    private static boolean arrives(CitizenEntity citizen, BlockPos target, int ticks) {
        // The same tick count serves as the errand's limit and as the wait below.
        CitizenAPI.goTo(citizen, target, 0.5, ticks);
        // Counts as arriving only if the errand ended within the ticks and the citizen stands
        // within 2 blocks of the target, so an errand that ends short of it still fails.
        return Game.tickUntil(ticks, () -> !CitizenAPI.busy(citizen)) && citizen.blockPosition().closerThan(target, 2);
    }

    @Test
    void aCitizenWalksAroundAWallThroughItsGap() {
        // A wall two blocks high across z -4..4 blocks the straight route at z 0, and the next
        // fill opens a gap at z 3.
        fill(new BlockPos(305, 1, -4), new BlockPos(305, 2, 4), Blocks.STONE_BRICKS.defaultBlockState());
        fill(new BlockPos(305, 1, 3), new BlockPos(305, 2, 3), Blocks.AIR.defaultBlockState());
        assertTrue(arrives(Game.spawn(300, 0), new BlockPos(310, 1, 0), 400));
    }

    /** The rows (z) a path to (toX, 1, z) runs in, leaving out the two blocks at each end. */
    private static Set<Integer> middleRows(CitizenEntity citizen, int toX, int z) {
        // The accuracy of 1 lets the path end within one block of the target.
        Path path = citizen.getNavigation().createPath(new BlockPos(toX, 1, z), 1);
        assertNotNull(path);
        Set<Integer> rows = new HashSet<>();
        for (int i = 0; i < path.getNodeCount(); i++) {
            Node node = path.getNode(i);
            // Both bounds are strict, so the two blocks at each end are left out, as the method's
            // doc says.
            if (node.x > citizen.blockPosition().getX() + 1 && node.x < toX - 1) {
                rows.add(node.z);
            }
        }
        return rows;
    }

    @Test
    void walkwaysCostNothingAndFarmlandIsAvoided() {
        // A walkway beside a straight route over plain stone is taken.
        fill(new BlockPos(400, 0, 1), new BlockPos(412, 0, 1), Blocks.COBBLESTONE.defaultBlockState());
        // Only cobblestone row z 1 appears in the middle of the path, so the walkway beats the
        // straight route at z 0.
        assertEquals(Set.of(1), middleRows(Game.spawn(400, 0), 412, 0));
        // Farmland on the straight route is walked around.
        fill(new BlockPos(401, 0, 10), new BlockPos(409, 0, 10), Blocks.FARMLAND.defaultBlockState());
        Set<Integer> rows = middleRows(Game.spawn(400, 10), 410, 10);
        assertFalse(rows.isEmpty());
        // The path still has a middle, so the set is not empty, yet it avoids row 10, and
        // rows::toString prints the rows if it fails.
        assertFalse(rows.contains(10), rows::toString);
    }

    @Test
    void aClosedDoorIsOpenedOnTheWay() {
        fill(new BlockPos(505, 1, -4), new BlockPos(505, 2, 4), Blocks.STONE_BRICKS.defaultBlockState());
        // Both door halves are placed by command, facing east, in the wall's only opening at z 0.
        Game.run("setblock 505 1 0 minecraft:oak_door[facing=east,half=lower]");
        Game.run("setblock 505 2 0 minecraft:oak_door[facing=east,half=upper]");
        CitizenEntity citizen = Game.spawn(500, 0);
        CitizenAPI.goTo(citizen, new BlockPos(510, 1, 0), 0.5, 400);
        // Within 200 ticks the citizen has opened the door's lower half.
        assertTrue(Game.tickUntil(200, () -> Game.level().getBlockState(new BlockPos(505, 1, 0)).getValue(DoorBlock.OPEN)));
        assertTrue(Game.tickUntil(400, () -> !CitizenAPI.busy(citizen)));
        // Ending past x 508 means the citizen went through the door and not merely up to it.
        assertTrue(citizen.getX() > 508, () -> "stopped at " + citizen.position());
    }

    @Test
    void aCitizenBlockedOnItsPathIsNudgedAndFindsAnotherWay() {
        CitizenEntity citizen = Game.spawn(600, 0);
        // Walls three high at z -2 and z 2 leave a corridor from z -1 to 1, so there is little
        // room to step around.
        fill(new BlockPos(600, 1, -2), new BlockPos(615, 3, -2), Blocks.STONE_BRICKS.defaultBlockState());
        fill(new BlockPos(600, 1, 2), new BlockPos(615, 3, 2), Blocks.STONE_BRICKS.defaultBlockState());
        CitizenAPI.goTo(citizen, new BlockPos(612, 1, 0), 0.5, 600);
        // Waiting until the citizen is past x 603 ensures a path exists and x 607 still lies
        // ahead.
        assertTrue(Game.tickUntil(100, () -> citizen.getX() > 603));
        // A block put into the way after the path was made: the path still runs through it.
        Path path = citizen.getNavigation().getPath();
        BlockPos blocked = null;
        // Starting at the next node index skips nodes already walked.
        for (int i = path.getNextNodeIndex(); i < path.getNodeCount() && blocked == null; i++) {
            if (path.getNode(i).x == 607) {
                blocked = path.getNode(i).asBlockPos();
            }
        }
        assertNotNull(blocked);
        // The block is two high, so the citizen cannot step over it.
        fill(blocked, blocked.above(), Blocks.STONE_BRICKS.defaultBlockState());
        int[] longest = {0};
        assertTrue(Game.tickUntil(600, () -> {
            // Keeps the highest stuck count seen, since it may drop back to zero after a nudge.
            longest[0] = Math.max(longest[0], ((CitizenNavigation) citizen.getNavigation()).stuckTicks());
            return !CitizenAPI.busy(citizen);
        }));
        assertTrue(longest[0] >= CitizenNavigation.NUDGE, "never counted as stuck");
        // Past x 610 means the citizen found a way around the blocked spot.
        assertTrue(citizen.getX() > 610, () -> "stopped at " + citizen.position());
    }

    @Test
    void aFreeSpotIsNeverInsideBlocks() {
        CitizenEntity citizen = Game.spawn(700, 0);
        BlockPos near = new BlockPos(710, 1, 0);
        fill(near, near.above(), Blocks.STONE.defaultBlockState());
        // With the stone at near, the spot returned must lie outside that block, and the bounding
        // box moved there must collide with nothing.
        Vec3 spot = CitizenNavigation.freeSpotNear(citizen, near, 2);
        assertNotNull(spot);
        assertFalse(BlockPos.containing(spot).equals(near));
        assertTrue(Game.level().noCollision(citizen, citizen.getBoundingBox().move(spot.subtract(citizen.position()))));
        BlockPos solid = new BlockPos(720, 1, 0);
        // Solid stone spans 3 blocks around solid on every side, more than the radius of 2
        // searched, so no free spot exists.
        fill(solid.offset(-3, -1, -3), solid.offset(3, 3, 3), Blocks.STONE.defaultBlockState());
        assertNull(CitizenNavigation.freeSpotNear(citizen, solid, 2));
    }
}
