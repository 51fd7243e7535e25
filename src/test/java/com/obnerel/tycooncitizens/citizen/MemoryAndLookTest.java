/*
 * Tests CitizenMemory's per-player entries: the bond, rumour decay, the cap of 64 players, and
 * saving. Also tests CitizenEntity's death chance and size by age. CitizenLook is checked for
 * greying, saving, and rolling through LookCatalog under LookRules. The catalog tests start the
 * shared game before rolling.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.obnerel.tycooncitizens.Game;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** What a citizen remembers of players, how old it looks, and how its looks are rolled. */
class MemoryAndLookTest {

    private static final UUID ALEX = UUID.randomUUID();

    @Test
    void theBondFollowsRelationAndHalfTheRumour() {
        CitizenMemory memory = new CitizenMemory();
        CitizenMemory.Entry entry = memory.of(ALEX, "Alex");
        assertEquals("stranger", entry.bond(0));
        entry.visit("Alex", 0);
        assertEquals("known", entry.bond(0));
        entry.changeRelation(30);
        entry.hear(21, 0);
        // 30 + 21 / 2 = 40: a friend.
        assertEquals(40, entry.attitude(0));
        assertEquals("friend", entry.bond(0));
        // Relation is clamped at -100, and the bond turns to enemy.
        entry.changeRelation(-200);
        assertEquals(-100, entry.relation());
        assertEquals("enemy", entry.bond(0));
    }

    @Test
    void aRumourFadesToHalfInThreeDaysAndStaysWithinBounds() {
        CitizenMemory.Entry entry = new CitizenMemory().of(ALEX, "Alex");
        entry.hear(80, 1000);
        // 72000 ticks are three days of 24000, by which the rumour heard at tick 1000 has halved
        // from 80 to 40. A time before the hearing still reads the full 80.
        assertEquals(40, entry.rumor(1000 + 72000));
        assertEquals(80, entry.rumor(0));
        // Hearing 90 on top of 80 gives 100, the upper bound, not 170.
        entry.hear(90, 1000);
        assertEquals(100, entry.rumor(1000));
    }

    @Test
    void pastSixtyFourPlayersTheLongestUntouchedIsForgotten() {
        CitizenMemory memory = new CitizenMemory();
        for (int i = 0; i < 64; i++) {
            // The 64 players get distinct last-seen ticks, 100 to 163.
            memory.of(new UUID(0, i), "P" + i).visit("P" + i, 100 + i);
        }
        // Revisiting P0 at 500 makes P1, last seen at 101, the longest untouched. Adding Alex as
        // the 65th entry then pushes P1 out.
        memory.of(new UUID(0, 0), "P0").visit("P0", 500);
        memory.of(ALEX, "Alex");
        assertEquals(64, memory.all().size());
        assertNull(memory.get(new UUID(0, 1)));
        assertNotNull(memory.get(new UUID(0, 0)));
        assertNotNull(memory.get(ALEX));
    }

    @Test
    void aMemorySavesAndLoadsWithItsCounters() {
        CitizenMemory memory = new CitizenMemory();
        CitizenMemory.Entry entry = memory.of(ALEX, "Alex");
        entry.visit("Alex", 70);
        entry.changeRelation(-12);
        entry.hear(33, 50);
        entry.add("testmod:gifts", 2);
        ListTag saved = memory.save();
        ((CompoundTag) saved.get(0)).getCompound("Counts").putString("bad", "x");
        CitizenMemory loaded = new CitizenMemory();
        loaded.load(saved);
        CitizenMemory.Entry back = loaded.get(ALEX);
        // The single visit, last-seen tick 70, relation -12 and rumour 33 read at its own hearing
        // tick all come back.
        assertEquals(List.of(1, 70L, -12, 33), List.of(back.visits(), back.lastSeen(), back.relation(), back.rumor(50)));
        assertEquals(Map.of("testmod:gifts", 2), back.counts());
    }

    @Test
    void deathGrowsLikelierWithAgeAndSizeFollowsTheYears() {
        // Death chance is 0 below 60, starts at 0.01, and reaches 1 by 104.9. Size grows from 0.42
        // at birth through 0.60 at 3 to 1.0 by 18, and shrinks to 0.97 at 70.
        assertEquals(0, CitizenEntity.yearlyDeathChance(59.9));
        assertEquals(0.01, CitizenEntity.yearlyDeathChance(60));
        assertEquals(0.03, CitizenEntity.yearlyDeathChance(75), 1e-12);
        assertEquals(1, CitizenEntity.yearlyDeathChance(104.9), 1e-12);
        assertEquals(1, CitizenEntity.yearlyDeathChance(105));
        assertEquals(0.42, CitizenEntity.sizeFor(0), 1e-12);
        assertEquals(0.60, CitizenEntity.sizeFor(3), 1e-12);
        assertEquals(1.0, CitizenEntity.sizeFor(18), 1e-12);
        assertEquals(1.0, CitizenEntity.sizeFor(69.9), 1e-12);
        assertEquals(0.97, CitizenEntity.sizeFor(70), 1e-12);
    }

    /**
     * A wide build with body, black hair and black beard layers, shared by the look tests below.
     */
    private static final CitizenLook LOOK = new CitizenLook(false, 1.0F, List.of(
            new CitizenLook.Layer("body", ResourceLocation.parse("test:skin"), 0xF1C9A5),
            new CitizenLook.Layer("hair", ResourceLocation.parse("test:short"), 0x000000),
            new CitizenLook.Layer("beard", ResourceLocation.parse("test:full"), 0x000000)));

    @Test
    void hairAndBeardGreyWithAgeAndChildrenWearNoBeard() {
        // Greying begins at 45 and stops growing at four steps, reached by 69.
        assertEquals(List.of(0, 1, 2, 4, 4), List.of(CitizenLook.greyStep(44), CitizenLook.greyStep(45),
                CitizenLook.greyStep(53), CitizenLook.greyStep(69), CitizenLook.greyStep(90)));
        // Below the greying age, aged returns the very same instance.
        assertSame(LOOK, LOOK.aged(30));
        CitizenLook grey = LOOK.aged(53);
        // Two steps of 22 % toward 0xC4C2BE from black.
        assertEquals(0x565554, grey.layers().get(1).color());
        // The beard greys exactly like the hair, while the body layer is left untouched.
        assertEquals(grey.layers().get(1).color(), grey.layers().get(2).color());
        assertEquals(LOOK.layers().get(0), grey.layers().get(0));
        // At 12 the beard layer is dropped and the remaining layers keep their order.
        assertEquals(List.of("body", "hair"), LOOK.aged(12).layers().stream().map(CitizenLook.Layer::slot).toList());
    }

    @Test
    void aLookSavesAndLoadsAndSkipsUnknownSlots() {
        CompoundTag saved = LOOK.save();
        assertEquals(LOOK, CitizenLook.load(saved));
        CompoundTag wings = new CompoundTag();
        wings.putString("Slot", "wings");
        wings.putString("Part", "test:feathers");
        // The layer list is read as compound tags (type 10). A layer in an unknown slot is skipped
        // on load.
        saved.getList("Layers", 10).add(wings);
        assertEquals(LOOK, CitizenLook.load(saved));
        // An empty tag loads as the shared NONE look, and greying changes the texture key.
        assertSame(CitizenLook.NONE, CitizenLook.load(new CompoundTag()));
        assertFalse(LOOK.textureKey().equals(LOOK.aged(53).textureKey()));
    }

    @Test
    void theCatalogRollsTheSameLookForTheSameSeedWithinItsParts() {
        Game.server();
        // The same seed rolls an equal look, and each rolled layer names a part the catalog knows.
        CitizenLook look = LookCatalog.roll(4242, LookRules.NONE);
        assertEquals(look, LookCatalog.roll(4242, LookRules.NONE));
        for (CitizenLook.Layer layer : look.layers()) {
            assertTrue(LookCatalog.knows(layer.slot(), layer.part()), layer::toString);
        }
        for (long seed = 0; seed < 40; seed++) {
            CitizenLook rolled = LookCatalog.roll(seed, LookRules.NONE);
            assertTrue(rolled.height() >= 0.94F && rolled.height() <= 1.04F);
            // Beards belong to wide builds only, and take the colour of the hair.
            rolled.layers().stream().filter(l -> l.slot().equals("beard")).findFirst().ifPresent(beard -> {
                assertFalse(rolled.slim());
                assertEquals(rolled.layers().stream().filter(l -> l.slot().equals("hair")).findFirst().orElseThrow().color(),
                        beard.color());
            });
        }
    }

    @Test
    void roleRulesPinBuildPartsColoursAndChances() {
        Game.server();
        LookRules rules = LookRules.parse(ResourceLocation.parse("test:role"), JsonParser.parseString(
                "{\"build\": \"slim\", \"hair\": {\"parts\": [\"test:bun\"], \"colors\": [\"#123456\"]}, \"torso\": {\"chance\": 0}}")
                .getAsJsonObject());
        // The slim build rules out beards, and torso chance 0 removes the torso, so neither slot
        // appears for these seeds. Hair comes out with the single pinned part and colour.
        for (long seed = 0; seed < 10; seed++) {
            CitizenLook look = LookCatalog.roll(seed, rules);
            assertTrue(look.slim());
            assertTrue(look.layers().contains(new CitizenLook.Layer("hair", ResourceLocation.parse("test:bun"), 0x123456)));
            assertTrue(look.layers().stream().noneMatch(l -> l.slot().equals("torso") || l.slot().equals("beard")));
        }
    }
}
