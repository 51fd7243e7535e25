/*
 * A fake player, Alex, is joined by command before each test and removed after it, and it
 * interacts with citizens through player use and attack commands. The client side is checked
 * through the Drawn records of the render dispatcher's last frame and the textures CitizenSkins
 * composes. Client config is loaded from a JUnit temporary directory and reset after every test. A
 * listener on the NeoForge bus cancels Interact events while cancelInteract is true.
 */
package com.obnerel.tycooncitizens.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycooncitizens.citizen.CitizenLook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player at a citizen, and what the client half shows of it. */
class PlayersAndClientTest {

    /**
     * Static because the listener registered in the static block reads it when each event fires,
     * and leave() resets it.
     */
    private static boolean cancelInteract;

    static {
        // Registering in a static block adds the listener only once per class load, although JUnit
        // builds a new instance for each test.
        NeoForge.EVENT_BUS.addListener(CitizenEvent.Interact.class, event -> event.setCanceled(cancelInteract));
    }

    @TempDir
    Path config;
    private ServerPlayer alex;

    @BeforeEach
    void join() {
        Game.run("player Alex join");
        // The player object is fetched by name, so memory can be looked up by its UUID.
        alex = Game.server().getPlayerList().getPlayerByName("Alex");
    }

    @AfterEach
    void leave() throws IOException {
        // The flag is cleared first, so a cancelling test does not affect the next one.
        cancelInteract = false;
        Game.run("player Alex leave");
        Game.clear();
        // Deleting client.toml and loading again undoes a test that set bubbles = false.
        Files.deleteIfExists(config.resolve("client.toml"));
        ClientConfig.SPEC.load(config.resolve("client.toml"));
    }

    private static EntityRenderDispatcher.Drawn drawn(CitizenEntity citizen) {
        // orElseThrow fails the test when the citizen was not drawn in the last frame.
        return Minecraft.getInstance().getEntityRenderDispatcher().lastFrame().stream()
                .filter(d -> d.entity() == citizen).findFirst().orElseThrow();
    }

    private static CitizenEntity near() {
        return Game.spawn(0, 3);
    }

    @Test
    void aRightClickIsAnsweredRememberedAndShownOverTheHead() {
        CitizenEntity citizen = near();
        assertEquals(List.of("Alex used " + citizen.getDisplayName().getString() + ": success"),
                Game.run("player Alex use " + citizen.getUUID()));
        // The right-click records exactly one visit by Alex.
        assertEquals(1, citizen.memory().get(alex.getUUID()).visits());
        // Two ticks give the bubble time to reach the client and be drawn.
        Game.tick(2);
        assertEquals(List.of(CitizenAPI.lastBubble(citizen).getString()), drawn(citizen).text());
        // The greeting is one of the two greeting lines, either plain or addressed to Alex.
        assertTrue(List.of("Guten Tag.", "Hallo, Alex!").contains(drawn(citizen).text().get(0)));
    }

    @Test
    void aCancelledRightClickDoesNothing() {
        CitizenEntity citizen = near();
        cancelInteract = true;
        Game.run("player Alex use " + citizen.getUUID());
        // With the event cancelled, no memory entry and no bubble is made.
        assertNull(citizen.memory().get(alex.getUUID()));
        assertNull(CitizenAPI.lastBubble(citizen));
    }

    @Test
    void aHitIsResentedTalkedAboutAndMakesTheCitizenRun() {
        CitizenEntity citizen = near();
        CitizenEntity neighbour = Game.spawn(0, 8);
        int mood = citizen.mood();
        Game.run("player Alex attack " + citizen.getUUID());
        // The hit lowers the mood by 30 and sets the relation to Alex at -25.
        assertEquals(mood - 30, citizen.mood());
        assertEquals(-25, citizen.memory().get(alex.getUUID()).relation());
        // The neighbour holds -12, which is half of -25 under Java's integer division, rounded
        // toward zero.
        assertEquals(-12, neighbour.memory().get(alex.getUUID()).rumor(Game.level().getGameTime()));
        assertEquals("Au! Lass das!", CitizenAPI.lastBubble(citizen).getString());
        // Running means getting more than 3 blocks from the spawn block's centre within 100 ticks.
        assertTrue(Game.tickUntil(100, () -> citizen.distanceToSqr(0.5, 1, 3.5) > 3 * 3), "did not run");
    }

    @Test
    void aBubbleShowsForSecondsByItsLengthAndGoesOnLogout() {
        CitizenEntity citizen = near();
        // A duration of 0 lets the text length decide how long the bubble shows.
        CitizenAPI.bubble(citizen, Component.literal("Hallo."), 0);
        Game.tick(2);
        assertEquals(List.of("Hallo."), drawn(citizen).text());
        // Six letters: 60 + 12 ticks.
        Game.tick(60);
        assertEquals(List.of("Hallo."), drawn(citizen).text());
        Game.tick(20);
        assertEquals(List.of(), drawn(citizen).text());
        CitizenAPI.bubble(citizen, Component.literal("Noch da?"), 0);
        Game.tick(2);
        // Logging out and in again drops the bubble on the client.
        Game.run("player Alex leave");
        Game.run("player Alex join");
        Game.tick(1);
        assertEquals(List.of(), drawn(citizen).text());
    }

    @Test
    void withoutBubblesTheLineGoesToTheChat() throws IOException {
        Files.writeString(config.resolve("client.toml"), "[speech]\nbubbles = false\n");
        ClientConfig.SPEC.load(config.resolve("client.toml"));
        CitizenEntity citizen = near();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The chat line goes to standard output, so it is captured in a buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            CitizenAPI.bubble(citizen, Component.literal("Moin."), 0);
            Game.tick(2);
        } finally {
            // Restored in finally, so a failure does not leave System.out captured for later
            // tests.
            System.setOut(out);
        }
        assertEquals("[chat] <" + citizen.getDisplayName().getString() + "> Moin.", printed.toString().trim());
        assertEquals(List.of(), drawn(citizen).text());
    }

    @Test
    void theRendererDrawsTheLooksModelScaleAndComposedSkin() {
        CitizenEntity citizen = near();
        Game.tick(1);
        EntityRenderDispatcher.Drawn drawn = drawn(citizen);
        assertEquals(citizen.look().slim(), drawn.slim());
        // The drawn scale is the entity's scale times the look's height.
        assertEquals(citizen.getScale() * citizen.look().height(), drawn.scale(), 1e-5);
        assertEquals(CitizenSkins.texture(citizen.shownLook()), drawn.texture());
        // The empty look falls back to the plain wide player skin.
        assertEquals(ResourceLocation.parse("minecraft:textures/entity/player/wide/steve.png"), CitizenSkins.texture(CitizenLook.NONE));
    }

    @Test
    void aSkinIsThePartImageTintedByItsLayersColour() {
        CitizenLook look = new CitizenLook(false, 1.0F, List.of(
                new CitizenLook.Layer("body", ResourceLocation.parse("tycooncitizens:skin"), 0x6B4226),
                new CitizenLook.Layer("hair", ResourceLocation.parse("tycooncitizens:nothing"), 0xFF0000)));
        ResourceLocation id = CitizenSkins.texture(look);
        int abgr = Minecraft.getInstance().getTextureManager().textures().get(id).getPixels().getPixelRGBA(10, 20);
        // The grey of 200 takes the colour itself; a part without an image leaves its layer empty.
        assertEquals(0xFF26426B, abgr);
    }

    @Test
    void aReloadDropsTheComposedSkins() {
        CitizenLook look = near().shownLook();
        ResourceLocation first = CitizenSkins.texture(look);
        // The same look gives the same id again, so a composed skin is reused.
        assertEquals(first, CitizenSkins.texture(look));
        Game.run("reload");
        // After a reload the texture manager no longer holds the skin, and the next call composes
        // a new id.
        assertFalse(Minecraft.getInstance().getTextureManager().textures().containsKey(first));
        assertNotEquals(first, CitizenSkins.texture(look));
    }
}
