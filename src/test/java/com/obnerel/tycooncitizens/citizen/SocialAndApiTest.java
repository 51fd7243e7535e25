/*
 * Citizens are spawned far apart in the shared Game level, ticked until a condition holds, and
 * then checked through CitizenAPI, their memories, families and the event lists Game.events hands
 * out. The themes are chatting and gossip, errands (follow, goTo, attend, release), roam and
 * anchor, lookup by id and role, the registry after an unload or a discard, families, and speech,
 * roles, per-mod data and life years. The level and server are shared by every test, so clear()
 * runs after each one.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.api.CitizenStage;
import com.obnerel.tycooncitizens.api.KnownCitizen;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Citizens among each other, and the API other mods steer them with. */
class SocialAndApiTest {

    /**
     * createOfflinePlayerUUID is deterministic, so this is the id a player named Alex gets on an
     * offline server, and memory entries keyed by it can be looked up again.
     */
    private static final UUID ALEX = UUIDUtil.createOfflinePlayerUUID("Alex");

    @AfterEach
    void clear() {
        // Runs after every test, because all tests share one Game level and server.
        Game.clear();
    }

    @Test
    void freeCitizensChatAndWhicheverSideEndsTheChatGossipsAboutPlayers() {
        // Fixes the clock at hour 12, so the outcome does not depend on the hour an earlier test
        // left behind.
        Game.hour(12);
        CitizenEntity knows = Game.spawn(800, 0);
        CitizenEntity hears = Game.spawn(802, 0);
        // Only knows has an opinion of Alex (60), and hears starts with none, so the loop below
        // ends once gossip has put Alex into hears's memory.
        knows.memory().of(ALEX, "Alex").changeRelation(60);
        // A one-element array lets the lambda record a result, since captured locals must be
        // effectively final.
        boolean[] chatted = {false};
        assertTrue(Game.tickUntil(8000, () -> {
            // The |= keeps the flag true once it is seen, because the chat may be over by the time
            // the gossip lands.
            chatted[0] |= knows.isChatting();
            return hears.memory().get(ALEX) != null;
        }));
        assertTrue(chatted[0]);
        // The listener holds 15 from the teller's 60, and rumor is read at the current game time
        // because it takes a time argument.
        assertEquals(15, hears.memory().get(ALEX).rumor(Game.level().getGameTime()));

        // Here the partner ticks first and so ends the chat before its leader does.
        Game.hour(12);
        // The partner is spawned first and holds the opinion, so the gossip has to flow from the
        // side that ends the chat to its leader.
        CitizenEntity partner = Game.spawn(830, 0);
        CitizenEntity leader = Game.spawn(832, 0);
        partner.memory().of(ALEX, "Alex").changeRelation(60);
        // Both sides are paired by hand, leader with true and partner with false, each with 200,
        // which lies within the 400 ticks waited below.
        leader.startChat(partner, true, 200);
        partner.startChat(leader, false, 200);
        assertTrue(Game.tickUntil(400, () -> !leader.isChatting()));
        // The leader learned of Alex even though the partner, not the leader, ended the chat.
        assertNotNull(leader.memory().get(ALEX));
    }

    @Test
    void errandsLeadFollowAndHoldACitizenUntilReleased() {
        CitizenEntity leader = Game.spawn(900, 0);
        CitizenEntity follower = Game.spawn(900, 4);
        // The follower is checked below to close within 2.5 blocks, a little over the 2.0 passed
        // here.
        CitizenAPI.follow(follower, leader, 2.0, 0.5, 400);
        CitizenAPI.goTo(leader, new BlockPos(910, 1, 0), 0.5, 400);
        // The leader's goTo errand has to finish first, so the follower is judged against a
        // standing leader.
        assertTrue(Game.tickUntil(300, () -> !CitizenAPI.busy(leader)));
        assertTrue(Game.tickUntil(100, () -> follower.distanceToSqr(leader) < 2.5 * 2.5));
        // Following is still an errand after the leader has arrived, and only release ends it.
        assertTrue(CitizenAPI.busy(follower));
        CitizenAPI.release(follower);
        // The release takes effect at once, with no tick in between.
        assertFalse(CitizenAPI.busy(follower));
        // Attending for 40 ticks holds the follower in place: its x after 10 ticks and after 20
        // differs by under 0.05, and the errand ends within the remaining ticks.
        CitizenAPI.attend(follower, leader, 40);
        Game.tick(10);
        double x = follower.getX();
        Game.tick(10);
        assertEquals(x, follower.getX(), 0.05);
        assertTrue(Game.tickUntil(40, () -> !CitizenAPI.busy(follower)));
    }

    @Test
    void roamAndAnchorSetWhereACitizenSpendsItsFreeTime() {
        Game.hour(12);
        CitizenEntity citizen = Game.spawn(1000, 0);
        // A roam of 5 shows up as the plan radius, and the anchor shows up as the plan target.
        CitizenAPI.setRoam(citizen, 5);
        CitizenAPI.setAnchor(citizen, new BlockPos(1010, 1, 0));
        assertEquals(5, citizen.planRadius());
        assertEquals(new BlockPos(1010, 1, 0), citizen.planTarget());
        // A roam of 0 falls back to the default from CitizenDay.DEFAULT.
        CitizenAPI.setRoam(citizen, 0);
        assertEquals(CitizenDay.DEFAULT.roam(), citizen.roam());
        // The anchor still holds after the roam reset: the citizen walks to within 12.5 blocks of
        // the anchor block's centre.
        assertTrue(Game.tickUntil(400, () -> citizen.distanceToSqr(1010.5, 1, 0.5) < 12.5 * 12.5));
    }

    @Test
    void citizensAreFoundByPlaceIdAndTheRegistryRemembersThem() {
        CitizenEntity citizen = Game.spawn(1100, 0);
        UUID id = citizen.getUUID();
        // A box 20 blocks wide centred on the spawn at x 1100.
        AABB around = new AABB(1090, 0, -10, 1110, 10, 10);
        // find filters by role as well as by area, so the same box with another role yields an
        // empty list.
        assertEquals(List.of(citizen), CitizenAPI.find(Game.level(), around, Game.PASSERBY));
        assertEquals(List.of(), CitizenAPI.find(Game.level(), around, ResourceLocation.parse("test:other")));
        assertEquals(citizen, CitizenAPI.get(Game.level(), id));
        // lastKnown reports whether the citizen is loaded, its block position (the spawn puts it
        // at y 1) and its role.
        KnownCitizen known = CitizenAPI.lastKnown(Game.server(), id);
        assertTrue(known.loaded() && known.pos().equals(new BlockPos(1100, 1, 0)) && known.role().equals(Game.PASSERBY));
        // An id the registry never saw gives null.
        assertNull(CitizenAPI.lastKnown(Game.server(), UUID.randomUUID()));
    }

    @Test
    void anUnloadedCitizenStaysKnownButADestroyedOneIsForgotten() {
        // The list keeps filling as events fire, so it is read only after the discard below.
        List<CitizenEvent.Removed> removed = Game.events(CitizenEvent.Removed.class);
        CitizenEntity unloaded = Game.spawn(1200, 0);
        CitizenEntity discarded = Game.spawn(1202, 0);
        // Moves the citizen first, so the recorded position (1205.5 falls in block 1205) differs
        // from where it spawned.
        unloaded.teleportTo(1205.5, 1, 0.5);
        // Removing with UNLOADED_TO_CHUNK stands for a chunk unload.
        unloaded.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        KnownCitizen known = CitizenAPI.lastKnown(Game.server(), unloaded.getUUID());
        assertFalse(known.loaded());
        assertEquals(new BlockPos(1205, 1, 0), known.pos());
        discarded.discard();
        assertFalse(CitizenAPI.exists(Game.server(), discarded.getUUID()));
        // Only the discarded citizen raises Removed, and the unloaded one raises none.
        assertEquals(List.of(discarded), removed.stream().map(CitizenEvent.Removed::citizen).toList());
        // A discard does not count as a death.
        assertFalse(removed.get(0).died());
        // The unloaded citizen stays in the registry, so the test removes its entry itself.
        CitizenRegistry.get(Game.server()).forget(unloaded.getUUID());
    }

    @Test
    void familiesTakeTheSurnameHandOutSnapshotsAndLoseTheirDead() {
        CitizenEntity mother = Game.spawn(1300, 0);
        CitizenEntity child = Game.spawn(1302, 0);
        UUID family = CitizenAPI.newFamily(Game.server(), "Sommer");
        CitizenAPI.joinFamily(mother, family, "mother");
        // The snapshot cannot be changed and does not follow later joins, so it still has one
        // member after the child joins.
        CitizenFamilies.Family snapshot = CitizenAPI.familyOf(Game.server(), family);
        assertThrows(UnsupportedOperationException.class, () -> snapshot.members().put(ALEX, "stranger"));
        CitizenAPI.joinFamily(child, family, "daughter");
        assertEquals(1, snapshot.members().size());
        // Joining gives the child the family's surname.
        assertEquals("Sommer", child.lastName());
        assertEquals(family, CitizenAPI.familyOfMember(Game.server(), child.getUUID()));
        // Discarding the child takes it out of the family and leaves one member.
        child.discard();
        assertEquals(1, CitizenAPI.familyOf(Game.server(), family).members().size());
        mother.discard();
        // When the last member is discarded the family is gone, and familyOf returns null.
        assertNull(CitizenAPI.familyOf(Game.server(), family));
    }

    @Test
    void theApiSpeaksSetsRolesAndInheritsColours() {
        List<CitizenEvent.RoleChanged> roles = Game.events(CitizenEvent.RoleChanged.class);
        List<CitizenEvent.Tick> ticks = Game.events(CitizenEvent.Tick.class);
        CitizenEntity parent = Game.spawn(1400, 0);
        CitizenEntity child = Game.spawn(1402, 0);
        // With a null listener only unaddressed greeting lines qualify, which leaves just "Guten
        // Tag.".
        assertTrue(List.of("Guten Tag.").contains(CitizenAPI.speech(child, "greeting", null).getString()));
        // speak returns non-null here, and the line it picks becomes the last bubble.
        assertNotNull(CitizenAPI.speak(child, "hurt", null, 0xFF0000));
        assertEquals("Au! Lass das!", CitizenAPI.lastBubble(child).getString());
        // inherit copies the parent's body colour onto the child.
        CitizenAPI.inherit(child, parent);
        assertEquals(parent.look().layers().stream().filter(l -> l.slot().equals("body")).findFirst().orElseThrow().color(),
                child.look().layers().stream().filter(l -> l.slot().equals("body")).findFirst().orElseThrow().color());
        CitizenAPI.setRole(child, ResourceLocation.parse("test:baker"));
        // The first RoleChanged event carries the new role in now().
        assertEquals(ResourceLocation.parse("test:baker"), roles.get(0).now());
        // data returns the same stored compound for the same mod id, so a value written through
        // one call is read back through the next.
        CitizenAPI.data(child, "testmod").putInt("Loaves", 3);
        assertEquals(3, CitizenAPI.data(child, "testmod").getInt("Loaves"));
        Game.tick(20);
        // Twenty ticks with two citizens spawned yield exactly two Tick events.
        assertEquals(2, ticks.size());
        // For 500 the adult stage gives half of yearsPerDay(ADULT), and the 1e-9 tolerance absorbs
        // floating-point error.
        assertEquals(LifeClock.yearsPerDay(CitizenStage.ADULT) / 2, CitizenAPI.lifeYearsIn(CitizenStage.ADULT, 500), 1e-9);
    }
}
