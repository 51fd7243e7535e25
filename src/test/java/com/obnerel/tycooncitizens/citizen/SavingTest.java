/*
 * Checks that a citizen's state, its family and its registry entry come back equal after a server
 * on a world folder is stopped and a second one is started on it. Also checks that a citizen made
 * from a tag stays an unborn template until its role is known and its saved seed is usable.
 */
package com.obnerel.tycooncitizens.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncitizens.Game;
import com.obnerel.tycooncitizens.api.CitizenAPI;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a citizen is survives a restart; a template stays one until its role is known. */
class SavingTest {

    /**
     * The offline UUID derived from the name Alex, used to find the memory left by the
     * ServerPlayer named Alex below.
     */
    private static final UUID ALEX = UUIDUtil.createOfflinePlayerUUID("Alex");

    @TempDir
    Path world;

    @Test
    void citizensTheirFamiliesAndTheRegistrySurviveARestart() {
        Game.server();
        MinecraftServer first = new MinecraftServer(world);
        // This bed head becomes the citizen's home below.
        first.overworld().setBlockAndUpdate(new BlockPos(3, 1, 3), BlockState.parse(
                "minecraft:red_bed[part=head,facing=north]"));
        CitizenEntity citizen = CitizenAPI.spawn(first.overworld(), new BlockPos(0, 1, 0), Game.PASSERBY, 99L);
        CitizenAPI.setHome(citizen, new BlockPos(3, 1, 3));
        CitizenAPI.setAge(citizen, 44.5);
        // Gaining 30 experience with Alex is read back after the restart as a relation of 30.
        CitizenAPI.experience(citizen, new ServerPlayer(first.overworld(), "Alex"), 30);
        CitizenAPI.data(citizen, "testmod").putInt("Shop", 7);
        UUID family = CitizenAPI.newFamily(first, "Winter");
        CitizenAPI.joinFamily(citizen, family, "aunt");
        CompoundTag before = new CompoundTag();
        // The whole save tag taken before stopping must equal the one the loaded citizen writes,
        // so each saved field round-trips.
        citizen.save(before);
        first.stopServer();

        MinecraftServer second = new MinecraftServer(world);
        CitizenEntity loaded = CitizenAPI.get(second.overworld(), citizen.getUUID());
        CompoundTag after = new CompoundTag();
        loaded.save(after);
        assertEquals(before, after);
        assertEquals(citizen.getDisplayName().getString(), loaded.getDisplayName().getString());
        assertEquals(citizen.look(), loaded.look());
        assertEquals(44.5, loaded.age(), 1e-9);
        assertEquals(30, loaded.memory().get(ALEX).relation());
        assertEquals(7, CitizenAPI.data(loaded, "testmod").getInt("Shop"));
        assertEquals("aunt", CitizenAPI.familyOf(second, family).members().get(loaded.getUUID()));
        assertTrue(CitizenAPI.exists(second, loaded.getUUID()));
        // The bed stays taken by its sleeper.
        assertFalse(second.overworld().getPoiManager().take(t -> true, (t, p) -> true, new BlockPos(3, 1, 3), 1).isPresent());
        second.stopServer();
    }

    @Test
    void aTemplateStaysOneUntilItsRoleIsKnownAndIsThenMade() {
        ServerLevel level = Game.level();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "tycooncitizens:citizen");
        tag.putString("Role", "test:later");
        // test:later names no known role, so this citizen is created unborn.
        CitizenEntity waiting = (CitizenEntity) EntityType.create(tag, level).orElseThrow();
        tag.putString("Role", Game.PASSERBY.toString());
        tag.putLong("Seed", 0L);
        tag.put("Look", new CompoundTag());
        tag.putDouble("Age", 30);
        // The role is known now, but seed 0 leaves this one unborn too.
        CitizenEntity broken = (CitizenEntity) EntityType.create(tag, level).orElseThrow();
        assertTrue(waiting.unborn() && broken.unborn());
        CompoundTag resaved = new CompoundTag();
        waiting.save(resaved);
        // Resaving a template writes none of the seed, look or age keys.
        assertFalse(resaved.contains("Seed") || resaved.contains("Look") || resaved.contains("Age"));
        tag.putLong("Seed", 5L);
        // With a nonzero seed the same tag, empty look included, creates a made citizen.
        assertFalse(((CitizenEntity) EntityType.create(tag, level).orElseThrow()).unborn());

        level.addFreshEntity(waiting);
        level.addFreshEntity(broken);
        // Two ticks in the level are enough for the known-role template to be made with a name, a
        // look and a nonzero seed. The unknown role keeps waiting.
        Game.tick(2);
        assertTrue(waiting.unborn());
        assertFalse(broken.unborn());
        assertTrue(broken.hasCustomName() && !broken.look().isEmpty() && broken.seed() != 0);
        Game.clear();
    }
}
