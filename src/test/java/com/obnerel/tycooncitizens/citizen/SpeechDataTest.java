/*
 * Speech data is tested here with no running level. JSON is parsed into CitizenLine objects
 * through line(), and each line is checked for addressing, its filters, weight, fit and score.
 * CitizenSpeech's picker, occasion parsing and time-of-day boundaries are covered as well. pick
 * takes a seeded RandomSource, which makes its results repeatable.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** How lines are read, when they fit and how one is picked. */
class SpeechDataTest {

    /**
     * Parses the JSON text into an element first, because CitizenLine.parse takes a JsonElement
     * and not a string.
     */
    private static CitizenLine line(String json) {
        return CitizenLine.parse(JsonParser.parseString(json));
    }

    @Test
    void aBareLineIsAddressedWhenItNamesThePlayer() {
        // A bare string line is addressed only when it contains {player}, and its weight defaults
        // to 1.
        CitizenLine bare = line("\"Hallo, {player}!\"");
        assertTrue(bare.addressed());
        assertEquals(1, bare.weight());
        assertFalse(line("\"Hallo.\"").addressed());
    }

    @Test
    void aLineObjectReadsKeyFiltersAndWeight() {
        // The key is read into text(), a mood array becomes a set, and the weight of 0 comes back
        // as 1.
        CitizenLine keyed = line("{\"key\": \"lines.hi\", \"player\": true, \"tone\": \"curt\", \"mood\": [\"bad\", \"good\"], \"weight\": 0}");
        assertEquals("lines.hi", keyed.text());
        assertTrue(keyed.addressed());
        assertEquals(Set.of("curt"), keyed.tones());
        assertEquals(Set.of("bad", "good"), keyed.moods());
        assertEquals(1, keyed.weight());
        // An unknown time value such as "noon" is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> line("{\"text\": \"x\", \"time\": \"noon\"}"));
        // An object with neither text nor key fails to parse, with some RuntimeException.
        assertThrows(RuntimeException.class, () -> line("{\"tone\": \"curt\"}"));
    }

    @Test
    void aLineFitsOnlyWhereItsFiltersAllowAndBabiesOnlySayBabyLines() {
        CitizenLine any = line("\"Hallo.\"");
        // A line without an age filter fits an adult but not a baby, so babies only say lines
        // marked with the baby age.
        assertTrue(any.fits("curt", "bad", "night", null, "adult"));
        assertFalse(any.fits("curt", "bad", "night", null, "baby"));
        assertTrue(line("{\"text\": \"Ada\", \"age\": \"baby\"}").fits("curt", "bad", "night", null, "baby"));
        // Tone and bond must both match, and a null bond fails a line that asks for a bond.
        CitizenLine friendly = line("{\"text\": \"x\", \"tone\": \"friendly\", \"bond\": \"friend\"}");
        assertTrue(friendly.fits("friendly", "good", "day", "friend", "adult"));
        assertFalse(friendly.fits("curt", "good", "day", "friend", "adult"));
        assertFalse(friendly.fits("friendly", "good", "day", null, "adult"));
    }

    @Test
    void aLinesScoreGrowsWithItsFilters() {
        // A line without filters scores 1.
        assertEquals(1, line("\"x\"").score("bad"));
        // Two filters (mood, bond): 1 + 2 * 2 = 5, times 5 for a strong mood and 5 for the bond.
        CitizenLine strong = line("{\"text\": \"x\", \"mood\": \"bad\", \"bond\": \"enemy\"}");
        assertEquals(125, strong.score("bad"));
        // With a neutral mood the score is 5 times 5, so only the bond multiplier applies and the
        // mood factor drops out.
        assertEquals(25, strong.score("neutral"));
        assertEquals(6, line("{\"text\": \"x\", \"age\": \"child\"}").score("good"));
    }

    @Test
    void pickSkipsAddressedLinesWithoutListenerAndAvoidsRepeats() {
        List<CitizenLine> lines = List.of(line("\"Hallo, {player}!\""), line("\"Guten Tag.\""), line("\"Moin.\""));
        // A fixed seed keeps the draws repeatable, and twenty rounds make it unlikely that one
        // lucky draw lets a check pass.
        RandomSource random = RandomSource.create(3);
        for (int i = 0; i < 20; i++) {
            // With no listener (null) an addressed line is never picked.
            assertFalse(CitizenSpeech.pick(lines, "curt", "neutral", "day", null, "adult", List.of(), random).addressed());
            // Fresh lines go first.
            assertEquals("Moin.", CitizenSpeech.pick(lines, "curt", "neutral", "day", null, "adult",
                    List.of("Guten Tag."), random).text());
            // Nothing fresh: anything but the last said.
            assertEquals("Guten Tag.", CitizenSpeech.pick(lines, "curt", "neutral", "day", null, "adult",
                    List.of("Guten Tag.", "Moin."), random).text());
        }
        // The only fitting line is said again rather than nothing.
        assertEquals("Moin.", CitizenSpeech.pick(List.of(line("\"Moin.\"")), "curt", "neutral", "day", null, "adult",
                List.of("Moin."), random).text());
        // No line fits a baby, so pick returns null rather than an unfitting line.
        assertNull(CitizenSpeech.pick(lines, "curt", "neutral", "day", null, "baby", List.of(), random));
    }

    @Test
    void linesSkipNotesAndEmptyOccasions() {
        // Keys starting with an underscore and occasions with empty lists are both dropped.
        Map<String, List<CitizenLine>> lines = CitizenSpeech.parseLines(JsonParser.parseString(
                "{\"_note\": [\"x\"], \"empty\": [], \"greeting\": [\"Hi.\"]}").getAsJsonObject());
        assertEquals(Set.of("greeting"), lines.keySet());
    }

    @Test
    void theTimeOfDayFollowsTheClock() {
        // These are the boundaries: 299 is still night, morning starts at 300, day by 660, evening
        // by 1080 and night again by 1320.
        assertEquals("night", CitizenSpeech.timeOfDay(299));
        assertEquals("morning", CitizenSpeech.timeOfDay(300));
        assertEquals("day", CitizenSpeech.timeOfDay(660));
        assertEquals("evening", CitizenSpeech.timeOfDay(1080));
        assertEquals("night", CitizenSpeech.timeOfDay(1320));
    }
}
