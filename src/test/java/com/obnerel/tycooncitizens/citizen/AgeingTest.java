/*
 * Drives the shared game's clock and ticks to check several things. A citizen's age follows
 * calendar days through LifeClock and never moves backward. A large jump in time is caught up only
 * gradually. Crossing a stage boundary posts an event, and old age ends in death. The ageing
 * config can switch ageing off or change its pace. Citizens come from aged, which sets an age and
 * lets the first ageing pass place the birthday; afterwards the world is emptied and the config
 * file is removed and reloaded.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncitizens.Config;
import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.api.CitizenStage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Growing older with the calendar, stage by stage, until death of old age. */
class AgeingTest {

    @TempDir
    Path config;

    @AfterEach
    void clear() throws IOException {
        Game.clear();
        // Deleting the file before loading means a config written by one test does not carry over
        // into the next.
        Files.deleteIfExists(config.resolve("common.toml"));
        Config.SPEC.load(config.resolve("common.toml"));
    }

    /**
     * Spawns at the origin with the fixed seed of Game.spawn(int, int) and sets the age. It then
     * spends 20 ticks so that later clock changes are measured from a placed birthday.
     */
    private static CitizenEntity aged(double years) {
        CitizenEntity citizen = Game.spawn(0, 0);
        CitizenAPI.setAge(citizen, years);
        // The first ageing only places the birthday.
        Game.tick(20);
        return citizen;
    }

    @Test
    void ageFollowsTheCalendarAndNeverGoesBack() {
        Game.level().setDayTime(0);
        CitizenEntity citizen = aged(30);
        Game.level().setDayTime(12000);
        Game.tick(20);
        // Half a Minecraft day, 12000 ticks, is turned into calendar days and then into years at
        // the rates LifeClock applies from age 30.
        double owed = LifeClock.advance(30, 12000.0 / CalendarAPI.ticksPerDay());
        assertEquals(owed, citizen.age(), 0.01);
        Game.level().setDayTime(0);
        Game.tick(20);
        assertEquals(owed, citizen.age(), 0.01);
        // From there on the calendar counts anew.
        Game.level().setDayTime(12000);
        Game.tick(20);
        // The second half day is counted from the age already reached, not from 30.
        assertEquals(LifeClock.advance(owed, 12000.0 / CalendarAPI.ticksPerDay()), citizen.age(), 0.01);
    }

    @Test
    void aJumpInTimeIsCaughtUpOnlyAsFastAsTheTicksAllow() {
        Game.level().setDayTime(0);
        CitizenEntity citizen = aged(30);
        // 480000 ticks are twenty Minecraft days of 24000 ticks each.
        Game.level().setDayTime(480000);
        Game.tick(20);
        // At most the calendar days of one Minecraft day and a little, not twenty.
        double cap = LifeClock.advance(30, CalendarAPI.daysPerMcDay() * 1.1 + 2.0);
        // The age must rise above 30 but stay below what one Minecraft day of calendar days, with
        // a 10 % and two-day margin, would add.
        assertTrue(citizen.age() > 30 && citizen.age() <= cap, () -> "aged to " + citizen.age());
    }

    @Test
    void aNewStageIsAnnouncedResizesTheCitizenAndRetiresItFromWork() {
        // Game.events clears the list before returning it, so index 0 is the first stage change
        // posted after this line.
        List<CitizenEvent.StageChanged> stages = Game.events(CitizenEvent.StageChanged.class);
        CitizenEntity citizen = aged(66.99);
        CitizenAPI.setWork(citizen, new BlockPos(5, 1, 5));
        // One thousand ticks are expected to carry 66.99 years into the senior stage, which also
        // clears the workplace set just before.
        Game.level().setDayTime(Game.level().getDayTime() + 1000);
        Game.tick(20);
        assertEquals(CitizenStage.SENIOR, citizen.stage());
        assertEquals(CitizenStage.ADULT, stages.get(0).before());
        assertNull(citizen.work());
        // setAge applies the new stage at once: the scale attribute is set and a second
        // StageChanged event is posted without a tick.
        CitizenAPI.setAge(citizen, 10);
        assertEquals(CitizenEntity.sizeFor(10), citizen.getAttribute(Attributes.SCALE).getBaseValue(), 1e-9);
        assertEquals(CitizenStage.CHILD, stages.get(1).now());
    }

    @Test
    void deathOfOldAgeIsMournedAndRemovesTheCitizenAsKilled() {
        List<CitizenEvent.PassedAway> deaths = Game.events(CitizenEvent.PassedAway.class);
        List<CitizenEvent.Removed> removed = Game.events(CitizenEvent.Removed.class);
        // At this age yearlyDeathChance is already 1, as checked at 104.9 in MemoryAndLookTest, so
        // death is expected within the next 20 ticks.
        CitizenEntity old = aged(104.99);
        CitizenEntity son = Game.spawn(2, 0);
        UUID family = CitizenAPI.newFamily(Game.server(), "Alt");
        CitizenAPI.joinFamily(old, family, "father");
        CitizenAPI.joinFamily(son, family, "son");
        int mood = son.mood();
        Game.level().setDayTime(Game.level().getDayTime() + 1000);
        Game.tick(20);
        assertEquals(old, deaths.get(0).citizen());
        // The son, as a family member, loses about 40 mood when the father dies, within one point.
        assertEquals(mood - 40, son.mood(), 1);
        assertTrue(Game.tickUntil(40, old::isRemoved));
        assertTrue(removed.get(0).died());
        assertEquals(List.of(son.getUUID()), List.copyOf(CitizenAPI.familyOf(Game.server(), family).members().keySet()));
    }

    @Test
    void theConfigTurnsAgeingOffOrChangesItsPace() throws IOException {
        Game.server();
        Files.writeString(config.resolve("common.toml"), "[aging]\nenabled = false\n");
        Config.SPEC.load(config.resolve("common.toml"));
        CitizenEntity citizen = aged(30);
        Game.level().setDayTime(Game.level().getDayTime() + 12000);
        Game.tick(20);
        assertEquals(30, citizen.age(), 1e-9);
        // Rewriting the file drops enabled = false, so ageing runs again with a shorter adult
        // stage.
        Files.writeString(config.resolve("common.toml"), "[aging]\nadultDays = 49\n");
        Config.SPEC.load(config.resolve("common.toml"));
        // Now an adult year lasts one calendar day.
        CitizenEntity quick = aged(30);
        Game.level().setDayTime(Game.level().getDayTime() + 12000);
        Game.tick(20);
        // Twelve years added at one adult year per calendar day means these 12000 ticks count as
        // twelve calendar days.
        assertEquals(42, quick.age(), 0.1);
    }
}
