/*
 * Checks CitizenDay's spans, activity choice, clock conversions and JSON parsing without ticking
 * the game. It also checks LifeClock's per-stage ageing rates and their inverse, daysLived.
 * LifeClock reads the stage lengths from the common config, so the game is started once before any
 * test to have that config loaded.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenActivity;
import com.obnerel.tycooncitizens.api.CitizenStage;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The daily clock and map of a role, and the life clock that turns calendar days into years. */
class DayAndAgeTest {

    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("test", "role");

    @BeforeAll
    static void loadConfig() {
        // The stage lengths come from the common config, which the game loads at start (defaults here).
        Game.server();
    }

    private static CitizenDay day(String json) {
        return CitizenDay.parse(ID, JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void spansWrapMidnightAndAnEmptySpanHoldsNothing() {
        // 1320 to 360 is 22:00 to 06:00 across midnight. 23:00 and 03:00 lie inside it, while the
        // end minute 360 is excluded.
        CitizenDay.Span night = new CitizenDay.Span(1320, 360);
        assertTrue(night.contains(1380) && night.contains(180));
        assertFalse(night.contains(360) || night.contains(720));
        assertFalse(CitizenDay.Span.NONE.contains(0));
    }

    @Test
    void sleepOutranksWorkAndLunchOnlyCountsAtWork() {
        // Work until midnight runs into the default sleep from 22:00.
        CitizenDay lateShift = day("{\"work\": [\"18:00\", \"24:00\"]}");
        assertEquals(CitizenActivity.WORK, lateShift.activity(21 * 60));
        assertEquals(CitizenActivity.SLEEP, lateShift.activity(23 * 60));
        // The break starts exactly when work ends, so at 12:30 the citizen is off work, the break
        // does not apply, and the activity is FREE.
        CitizenDay lunchOff = day("{\"work\": [\"08:00\", \"12:00\"], \"break\": [\"12:00\", \"13:00\"]}");
        assertEquals(CitizenActivity.FREE, lunchOff.activity(12 * 60 + 30));
    }

    @Test
    void theClockStartsAtSixInTheMorning() {
        // Tick 0 is 06:00. 6000 ticks add six hours (720 minutes), 18000 reaches midnight (0),
        // -6000 wraps back to midnight, and 48000 is two whole days later. 425 minutes print as 7
        // hours 5 minutes.
        assertEquals(360, CitizenDay.minuteOfDay(0));
        assertEquals(720, CitizenDay.minuteOfDay(6000));
        assertEquals(0, CitizenDay.minuteOfDay(18000));
        assertEquals(0, CitizenDay.minuteOfDay(-6000));
        assertEquals(360, CitizenDay.minuteOfDay(48000));
        assertEquals("07:05", CitizenDay.clock(425));
    }

    @Test
    void aDayReadsItsSpans() {
        // A null sleep turns sleep off, and a missing lunch falls back to the default one.
        CitizenDay day = day("{\"sleep\": null, \"work\": [\"00:00\", \"24:00\"], \"roam\": 20, \"beds\": false}");
        assertEquals(CitizenDay.Span.NONE, day.sleep());
        assertEquals(new CitizenDay.Span(0, 1440), day.work());
        assertEquals(CitizenDay.DEFAULT.lunch(), day.lunch());
        assertEquals(20, day.roam());
        // An end of 24:00 reads as 1440 for a span starting at 00:00 but as 0 for one starting at
        // 22:00.
        assertEquals(new CitizenDay.Span(1320, 0), day("{\"sleep\": [\"22:00\", \"24:00\"]}").sleep());
    }

    @Test
    void aDayRefusesBadTimesAndRoam() {
        // A roam of 65 is out of range and a work span needs two times. 24:01, a time without a
        // colon and minute 60 are refused, and letters in the hour fail while the number is
        // parsed.
        assertThrows(IllegalArgumentException.class, () -> day("{\"roam\": 65}"));
        assertThrows(IllegalArgumentException.class, () -> day("{\"work\": [\"08:00\"]}"));
        assertThrows(IllegalArgumentException.class, () -> CitizenDay.clock("24:01"));
        assertThrows(IllegalArgumentException.class, () -> CitizenDay.clock("7"));
        assertThrows(IllegalArgumentException.class, () -> CitizenDay.clock("12:60"));
        assertThrows(NumberFormatException.class, () -> CitizenDay.clock("ab:00"));
    }

    @Test
    void eachStageAgesAtItsOwnRate() {
        // Default config: a baby's three years in 14 days, an adult's 49 years in 365 days.
        assertEquals(3.0 / 14, LifeClock.yearsPerDay(CitizenStage.BABY), 1e-9);
        // The int overload picks the stage from an age: 30 takes the adult rate, and 100 takes 28
        // years in 120 days.
        assertEquals(49.0 / 365, LifeClock.yearsPerDay(30), 1e-9);
        assertEquals(28.0 / 120, LifeClock.yearsPerDay(100), 1e-9);
    }

    @Test
    void advanceCrossesStageBoundariesAndDaysLivedUndoesIt() {
        // 14 days make a baby three; ten more days are a child's, at ten years in 60 days.
        assertEquals(3.0, LifeClock.advance(0, 14), 1e-9);
        // Ten days past the first 14, at 10/60 years per day, add about 1.667 years.
        assertEquals(3.0 + 10.0 * 10 / 60, LifeClock.advance(0, 24), 1e-9);
        for (double years : new double[] {0, 2.5, 13, 40, 99}) {
            // daysLived inverts advance from age 0 for ages in several stages, and a negative age
            // gives 0 days.
            assertEquals(years, LifeClock.advance(0, LifeClock.daysLived(years)), 1e-6);
        }
        assertEquals(0, LifeClock.daysLived(-5));
    }
}
