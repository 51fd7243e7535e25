/*
 * Runs the shared game through a citizen's day by setting the hour and ticking. It checks the
 * activity chosen, the walk to the workplace, taking and leaving a bed, and being moved when
 * stuck. ActivityChanged events are collected through Game.events. Each test ends by discarding
 * every entity, so the next one starts in an empty world.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenActivity;
import com.obnerel.tycooncitizens.api.CitizenEvent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The day of a citizen as time passes: what it does, where it goes, where it sleeps. */
class RoutineTest {

    @AfterEach
    void clear() {
        Game.clear();
    }

    @Test
    void theDayMovesBetweenWorkBreakFreeAndSleepAndTheCitizenGoesToWork() {
        List<CitizenEvent.ActivityChanged> changes = Game.events(CitizenEvent.ActivityChanged.class);
        CitizenEntity citizen = Game.spawn(0, 0);
        BlockPos work = new BlockPos(10, 1, 0);
        CitizenAPI.setWork(citizen, work);
        // Hour 9 sets day time 3000, since tick 0 of the game clock is 06:00.
        Game.hour(9);
        Game.tick(20);
        assertEquals(CitizenActivity.WORK, citizen.activity());
        assertEquals(CitizenActivity.WORK, changes.get(changes.size() - 1).now());
        // It walks to its workplace and then stands at a spot beside it.
        assertTrue(Game.tickUntil(600, () -> citizen.distanceToSqr(Vec3.atBottomCenterOf(work)) < 3.5 * 3.5));
        assertTrue(Game.tickUntil(600, () -> citizen.visiting() != null));
        Game.hour(12);
        Game.tick(40);
        assertEquals(CitizenActivity.BREAK, citizen.activity());
        Game.hour(18);
        Game.tick(20);
        assertEquals(CitizenActivity.FREE, citizen.activity());
        Game.hour(23);
        Game.tick(20);
        assertEquals(CitizenActivity.SLEEP, citizen.activity());
    }

    @Test
    void childrenSleepAtBedtimeAndOnlyAdultsWithAWorkplaceWork() {
        CitizenEntity adult = Game.spawn(0, 0);
        CitizenEntity child = Game.spawn(0, 3);
        CitizenEntity teen = Game.spawn(0, 6);
        CitizenAPI.setAge(child, 8);
        CitizenAPI.setAge(teen, 15);
        CitizenAPI.setWork(teen, new BlockPos(5, 1, 6));
        // At 21:00 an adult is still free before the default 22:00 sleep, while an eight-year-old
        // is already asleep.
        Game.hour(21);
        Game.tick(20);
        assertEquals(CitizenActivity.FREE, adult.activity());
        assertEquals(CitizenActivity.SLEEP, child.activity());
        Game.hour(9);
        Game.tick(20);
        // At 9:00 the adult has no workplace and the 15-year-old has one but is no adult, so both
        // are free.
        assertEquals(CitizenActivity.FREE, adult.activity());
        assertEquals(CitizenActivity.FREE, teen.activity());
    }

    @Test
    void aCitizenTakesAFreeBedSleepsInItAtNightAndWakesInTheMorning() {
        BlockPos bed = new BlockPos(104, 1, 4);
        // Only the head half of a bed is placed, a few blocks from where the citizen spawns.
        Game.run("setblock 104 1 4 minecraft:red_bed[part=head,facing=north]");
        CitizenEntity citizen = Game.spawn(100, 0);
        Game.hour(23);
        assertTrue(Game.tickUntil(400, () -> bed.equals(citizen.home())));
        assertTrue(Game.tickUntil(600, citizen::isSleeping));
        // A sleeping citizen marks the bed occupied, and waking at 7:00 clears the mark again.
        assertTrue(Game.level().getBlockState(bed).getValue(BedBlock.OCCUPIED));
        int mood = citizen.mood();
        Game.hour(7);
        Game.tick(20);
        assertFalse(citizen.isSleeping());
        // A night in the bed raises mood by about ten, within one point.
        assertEquals(mood + 10, citizen.mood(), 1);
        assertFalse(Game.level().getBlockState(bed).getValue(BedBlock.OCCUPIED));
        // A bed taken away is forgotten.
        Game.run("setblock 104 1 4 minecraft:air");
        assertTrue(Game.tickUntil(400, () -> citizen.home() == null));
    }

    @Test
    void aCitizenStuckAwayFromItsPlaceIsMovedThereWhenNobodySees() {
        CitizenEntity citizen = Game.spawn(200, 0);
        // Fills a 3×3×3 stone box around the citizen except for the two blocks it stands in, so it
        // cannot walk out.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(199, 1, -1), new BlockPos(201, 3, 1))) {
            if (!pos.equals(new BlockPos(200, 1, 0)) && !pos.equals(new BlockPos(200, 2, 0))) {
                Game.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            }
        }
        Game.hour(12);
        // The anchor lies 30 blocks east, so reaching x > 220 from inside the box means being
        // moved, not walking.
        CitizenAPI.setAnchor(citizen, new BlockPos(230, 1, 0));
        assertTrue(Game.tickUntil(3000, () -> citizen.getX() > 220));
        // No player is within 24 blocks, so nobody sees the move.
        assertNull(Game.level().getNearestPlayer(citizen, 24));
    }
}
