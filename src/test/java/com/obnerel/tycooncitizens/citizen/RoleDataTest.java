/*
 * Checks, without the game, how CitizenRole, CitizenNames and LookRules are parsed from JSON. It
 * covers which defaults fill missing keys, how present keys are read, and which values are refused
 * with an exception. Name pools are drawn from with seeded RandomSource instances, so the picked
 * names repeat from run to run.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** How roles, name pools and look rules are read from data, and what they refuse. */
class RoleDataTest {

    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("test", "role");

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void anEmptyRoleTakesEveryDefault() {
        // No key is required: each field of an empty object falls back to its default.
        CitizenRole role = CitizenRole.parse(ID, json("{}"));
        assertEquals(CitizenNames.DEFAULT_POOL, role.names());
        assertEquals(List.of(CitizenSpeech.COMMON), role.speech());
        assertEquals(CitizenLine.TONES, Set.copyOf(role.tones()));
        assertEquals(CitizenDay.DEFAULT, role.day());
        assertTrue(role.flees() && role.ages());
        assertEquals(List.of(), role.linesFor("greeting"));
    }

    @Test
    void aRoleReadsItsKeys() {
        // A role reads names as an id, a tone as a single string, a speech list, lines per key,
        // two flags and a nested day object.
        CitizenRole role = CitizenRole.parse(ID, json("{\"names\": \"test:pool\", \"tone\": \"tired\", \"speech\": [\"test:a\"],"
                + " \"lines\": {\"greeting\": [\"Moin.\"]}, \"flees\": false, \"ages\": false, \"day\": {\"beds\": false}}"));
        assertEquals(ResourceLocation.parse("test:pool"), role.names());
        assertEquals(List.of("tired"), role.tones());
        assertEquals(List.of(ResourceLocation.parse("test:a")), role.speech());
        assertEquals("Moin.", role.linesFor("greeting").get(0).text());
        assertFalse(role.flees() || role.ages() || role.day().beds());
        // An empty tone list means all tones.
        assertEquals(4, CitizenRole.parse(ID, json("{\"tone\": []}")).tones().size());
    }

    @Test
    void aRoleWithABadValueIsRefused() {
        // An unknown tone, a roam of 0 inside the day and a names value that is not a valid id are
        // all refused. The last one throws some RuntimeException rather than a specific type.
        assertThrows(IllegalArgumentException.class, () -> CitizenRole.parse(ID, json("{\"tone\": [\"grumpy\"]}")));
        assertThrows(IllegalArgumentException.class, () -> CitizenRole.parse(ID, json("{\"day\": {\"roam\": 0}}")));
        assertThrows(RuntimeException.class, () -> CitizenRole.parse(ID, json("{\"names\": \"Not An Id\"}")));
    }

    @Test
    void theUnknownRoleNeitherAgesNorTakesBeds() {
        // The fallback role for an unknown id still flees but neither ages nor claims beds.
        CitizenRole unknown = CitizenRole.unknown(ID);
        assertFalse(unknown.ages() || unknown.day().beds());
        assertTrue(unknown.flees());
    }

    @Test
    void aNamePoolNeedsLastNamesAndFirstNamesForBothBuilds() {
        // A pool without last names is refused, and so is one with first names for the slim build
        // only.
        assertThrows(IllegalArgumentException.class, () -> CitizenNames.parse(ID, json("{\"first\": [\"A\"]}")));
        assertThrows(IllegalArgumentException.class,
                () -> CitizenNames.parse(ID, json("{\"first_slim\": [\"A\"], \"last\": [\"B\"]}")));
        CitizenNames pool = CitizenNames.parse(ID, json("{\"first_slim\": [\"Eva\"], \"first_wide\": [\"Udo\"], \"last\": [\"Roth\"]}"));
        // With one name per list, seed 1 gives Eva for slim and Udo for wide, each followed by
        // Roth.
        assertEquals("Eva Roth", pool.pick(RandomSource.create(1), true));
        assertEquals("Udo Roth", pool.pick(RandomSource.create(1), false));
    }

    @Test
    void aNamePoolDrawsFromItsOwnBuildAndTheSharedNames() {
        // Shared first names serve both builds: a wide pick can only be Kim, while slim picks come
        // from Kim and Eva.
        CitizenNames pool = CitizenNames.parse(ID, json("{\"first\": [\"Kim\"], \"first_slim\": [\"Eva\"], \"last\": [\"Roth\"]}"));
        RandomSource random = RandomSource.create(7);
        Set<String> slim = new java.util.HashSet<>();
        // Fifty draws from seed 7 are expected to bring up both slim names.
        for (int i = 0; i < 50; i++) {
            slim.add(pool.pick(random, true));
            assertEquals("Kim Roth", pool.pick(random, false));
        }
        assertEquals(Set.of("Kim Roth", "Eva Roth"), slim);
    }

    @Test
    void lookRulesReadBuildSlotsPartsAndColours() {
        // The _note key and the empty wings slot are ignored, leaving hair as the only slot.
        LookRules rules = LookRules.parse(ID, json("{\"build\": \"slim\", \"_note\": 1, \"wings\": {},"
                + " \"hair\": {\"parts\": [\"long\", \"test:curly\"], \"colors\": [\"#ff0000\", \"00ff00\"], \"chance\": 0.5}}"));
        assertEquals("slim", rules.build());
        assertEquals(Set.of("hair"), rules.slots().keySet());
        LookRules.Slot hair = rules.slot("hair");
        // A part without a namespace is read in minecraft, and colours are accepted with or
        // without a leading hash.
        assertEquals(List.of(ResourceLocation.parse("minecraft:long"), ResourceLocation.parse("test:curly")), hair.parts());
        assertEquals(List.of(0xFF0000, 0x00FF00), hair.colors());
        assertEquals(0.5F, hair.chance());
        // A slot that gives no chance keeps it null rather than a default number.
        assertNull(LookRules.parse(ID, json("{\"body\": {}}")).slot("body").chance());
    }

    @Test
    void lookRulesRefuseABadBuildOrColour() {
        assertThrows(IllegalArgumentException.class, () -> LookRules.parse(ID, json("{\"build\": \"tall\"}")));
        // Three-digit colours are refused, and non-hex digits fail while the number is parsed.
        assertThrows(IllegalArgumentException.class, () -> LookRules.parseColor("#fff"));
        assertThrows(NumberFormatException.class, () -> LookRules.parseColor("#gg0000"));
    }
}
