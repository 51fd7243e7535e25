/*
 * Each /citizen subcommand is run the way the console runs it, through Game.run, which returns the
 * output lines compared here with the German messages. one() requires exactly one output line, and
 * name() gives a citizen's display name for building the expected text. Citizens come from
 * Game.spawn with the mod's single loaded role, passerby, and their state is then read straight
 * from the entity. clear() runs after every test.
 */
package com.obnerel.tycooncitizens.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenStage;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Every /citizen subcommand as the console runs it, on citizens of the mod's own data. */
class CitizenCommandsTest {

    /**
     * The offline id for the name Alex, so memory written by commands that name Alex can be read
     * back by it.
     */
    private static final UUID ALEX = UUIDUtil.createOfflinePlayerUUID("Alex");

    @AfterEach
    void clear() {
        Game.clear();
    }

    private static String one(String command) {
        List<String> out = Game.run(command);
        // The failure message shows the command with everything it printed.
        assertEquals(1, out.size(), () -> command + " said " + out);
        return out.get(0);
    }

    private static String name(CitizenEntity citizen) {
        return citizen.getDisplayName().getString();
    }

    @Test
    void rollenListsTheLoadedRoles() {
        // Exactly one role is loaded, so the list has a single entry.
        assertEquals(List.of("- tycooncitizens:passerby"), Game.run("citizen rollen"));
    }

    @Test
    void spawnMakesACitizenOfTheRoleAndRefusesAnUnknownRole() {
        CitizenEntity citizen = Game.spawn();
        assertEquals("tycooncitizens:passerby", citizen.roleId().toString());
        assertTrue(citizen.hasCustomName() && !citizen.look().isEmpty());
        // An unknown role is refused, and no second citizen appears.
        assertEquals("Unbekannte Rolle: tycooncitizens:nobody", one("citizen spawn tycooncitizens:nobody"));
        assertEquals(1, Game.citizens().size());
    }

    @Test
    void infoDescribesTheCitizenAndRefusesAnotherEntity() {
        CitizenEntity citizen = Game.spawn();
        // At day time 6000 the info line shows 12:00.
        Game.level().setDayTime(6000);
        List<String> out = Game.run("citizen info " + citizen.getUUID());
        assertTrue(out.get(0).startsWith(name(citizen) + " (tycooncitizens:passerby) um 12:00: free, Zuhause -, Anker 0 1 0"),
                out.get(0));
        assertTrue(out.get(0).contains(citizen.ageYears() + " Jahre (adult)"), out.get(0));
        // The birth date must have the form dd.mm.yyyy.
        assertTrue(out.get(1).matches("  geboren am \\d\\d\\.\\d\\d\\.\\d{4}"), out.get(1));
        Game.run("player Alex join");
        // The position part of the error is stripped off, so only the message is compared.
        assertEquals("Das ist kein Buerger.", one("citizen info Alex").replaceFirst(" at position.*", ""));
        Game.run("player Alex leave");
    }

    @Test
    void arbeitSetsAndTakesTheWorkplace() {
        CitizenEntity citizen = Game.spawn();
        assertEquals(name(citizen) + " arbeitet bei 5 1 5.", one("citizen arbeit " + citizen.getUUID() + " 5 1 5"));
        assertEquals(new BlockPos(5, 1, 5), citizen.work());
        // "keine" clears the workplace, and work() returns null.
        assertEquals(name(citizen) + " arbeitet nirgends.", one("citizen arbeit " + citizen.getUUID() + " keine"));
        assertNull(citizen.work());
    }

    @Test
    void sagSpeaksTheOccasionsLineOrSaysThereIsNone() {
        CitizenEntity citizen = Game.spawn();
        String id = citizen.getUUID().toString();
        assertTrue(one("citizen sag " + id + " greeting").startsWith("<" + name(citizen) + "> "));
        // Addressed, the line is one for a stranger; unaddressed lines never name anyone.
        assertTrue(List.of("Guten Tag.", "Hallo, Alex!").contains(one("citizen sag " + id + " greeting Alex").split("> ")[1]));
        // An occasion with no lines gives a refusal, not an empty bubble.
        assertEquals(name(citizen) + " hat zu 'tanz' nichts zu sagen.", one("citizen sag " + id + " tanz"));
    }

    @Test
    void ansprechenGreetsFirstThenMakesSmallTalkAndRemembers() {
        CitizenEntity citizen = Game.spawn();
        String command = "citizen ansprechen " + citizen.getUUID() + " Alex";
        // The first call greets and the second makes small talk, while the visit count stays 1.
        assertTrue(List.of("Guten Tag.", "Hallo, Alex!").contains(one(command).split("> ")[1]));
        assertTrue(List.of("Schoenes Wetter heute.", "Noch was, Alex?").contains(one(command).split("> ")[1]));
        assertEquals(1, citizen.memory().get(ALEX).visits());
    }

    @Test
    void erlebnisIsRememberedAndNeighboursHearHalf() {
        CitizenEntity citizen = Game.spawn();
        CitizenEntity neighbour = Game.spawn();
        assertEquals(name(citizen) + " merkt sich Alex mit -50; die Nachbarn hoeren davon.",
                one("citizen erlebnis " + citizen.getUUID() + " Alex -50"));
        assertEquals(-50, citizen.memory().get(ALEX).relation());
        // The neighbour hears half: -50 becomes -25.
        assertEquals(-25, neighbour.memory().get(ALEX).rumor(Game.level().getGameTime()));
        // -150 is refused by the argument's range check before the command runs.
        assertTrue(one("citizen erlebnis " + citizen.getUUID() + " Alex -150").startsWith("Integer must not be less than -100"));
    }

    @Test
    void gedaechtnisListsWhomTheCitizenKnows() {
        CitizenEntity citizen = Game.spawn();
        assertEquals(name(citizen) + " kennt niemanden.", one("citizen gedaechtnis " + citizen.getUUID()));
        Game.run("citizen erlebnis " + citizen.getUUID() + " Alex 45");
        // At 45 Alex counts as a friend: own 45, heard 0, overall stance 45.
        assertEquals("- Alex: friend, Besuche 0, selbst 45, gehoert 0, Haltung 45", one("citizen gedaechtnis " + citizen.getUUID()));
    }

    @Test
    void launeSetsTheMood() {
        CitizenEntity citizen = Game.spawn();
        assertTrue(Game.run("citizen laune " + citizen.getUUID() + " -60").get(0).contains("Laune -60"));
        assertEquals(-60, citizen.mood());
    }

    @Test
    void statistikCountsTheCitizens() {
        Game.spawn();
        Game.spawn();
        List<String> out = Game.run("citizen statistik");
        // Two free, bedless adults are counted.
        assertTrue(out.get(0).startsWith("2 Buerger, {free=2}, schlafen: 0, ohne Bett: 2, Alter {adult=2}"), out.get(0));
    }

    @Test
    void wegListsThePathToTheTargetOrHome() {
        CitizenEntity citizen = Game.spawn();
        String id = citizen.getUUID().toString();
        // With no target and no home there is nothing to route to.
        assertEquals("Kein Ziel.", one("citizen weg " + id));
        // A path from 0 1 0 to 4 1 0 lists four nodes, with the end at the target.
        assertTrue(one("citizen weg " + id + " 4 1 0").startsWith("Weg 0 1 0 -> 4 1 0: 4 Knoten, erreicht: true, Ende 4 1 0 | 0,1,0 1,1,0 2,1,0 3,1,0"));
    }

    @Test
    void alterSetsTheAge() {
        CitizenEntity citizen = Game.spawn();
        // Age 8 makes the citizen a child.
        assertTrue(Game.run("citizen alter " + citizen.getUUID() + " 8").get(0).contains(", 8 Jahre (child)"));
        assertEquals(CitizenStage.CHILD, citizen.stage());
    }

    @Test
    void zuhauseClaimsAFreeBedOnly() {
        CitizenEntity citizen = Game.spawn();
        String command = "citizen zuhause " + citizen.getUUID() + " 3 1 3";
        // Without a bed at 3 1 3 the claim is refused.
        assertEquals("Dort steht kein freies Bett.", one(command));
        Game.run("setblock 3 1 3 minecraft:red_bed[part=head,facing=north]");
        assertEquals(name(citizen) + " wohnt jetzt bei 3 1 3.", one(command));
        assertEquals(new BlockPos(3, 1, 3), citizen.home());
        // Without a target, weg routes to the new home.
        assertTrue(one("citizen weg " + citizen.getUUID()).contains("erreicht: true, Ende 3 1 3"));
        // Taken by one, the bed is not free for another.
        assertEquals("Dort steht kein freies Bett.", one("citizen zuhause " + Game.spawn().getUUID() + " 3 1 3"));
        Game.run("setblock 3 1 3 minecraft:air");
    }
}
