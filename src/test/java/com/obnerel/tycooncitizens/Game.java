package com.obnerel.tycooncitizens;

import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

/** The game stand-in with the mod, started once for all tests in a fresh folder; tests drive its ticks. */
public final class Game {

    public static final ResourceLocation PASSERBY = ResourceLocation.fromNamespaceAndPath("tycooncitizens", "passerby");

    private static MinecraftServer server;
    private static final Map<Class<?>, List<Event>> EVENTS = new HashMap<>();

    private Game() {
    }

    /**
     * Synchronized so that tests calling in at once still start one game. Every later call reuses
     * it.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            try {
                // Each run gets a new temporary folder, so no world left over from an earlier run
                // is loaded.
                server = Main.start(Files.createTempDirectory("tycooncitizens"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    /** Runs a command as the console does and returns its feedback lines. */
    public static List<String> run(String command) {
        List<String> out = new ArrayList<>();
        server().getCommands().performCommand(
                new CommandSourceStack(server(), new Vec3(0, 1, 0), 4, null, text -> out.add(text.getString())), command);
        return out;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server().tickServer();
        }
    }

    /** Spawns a passerby through the console command and returns it. */
    public static CitizenEntity spawn() {
        run("citizen spawn tycooncitizens:passerby");
        // The newest entity has the highest id, so this picks the citizen the command just made.
        // It throws if there is no citizen at all.
        return citizens().stream().max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }

    public static List<CitizenEntity> citizens() {
        return level().getAllEntities().stream()
                .filter(e -> e instanceof CitizenEntity).map(e -> (CitizenEntity) e).toList();
    }

    /** The events of a type posted on the game bus from now on. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Event> List<T> events(Class<T> type) {
        // Bus listeners stay for the whole run, so each type gets one listener and one list. A
        // second call must not add another listener, or every event would be recorded twice.
        List<Event> seen = EVENTS.computeIfAbsent(type, t -> {
            List<Event> list = new ArrayList<>();
            NeoForge.EVENT_BUS.addListener(type, list::add);
            return list;
        });
        // Drops what earlier tests saw. The list returned is live and keeps filling as events are
        // posted.
        seen.clear();
        return (List<T>) seen;
    }

    /** Spawns a passerby through the API, with a seed that makes it neither late nor early for its day. */
    public static CitizenEntity spawn(int x, int z) {
        return CitizenAPI.spawn(level(), new BlockPos(x, 1, z), PASSERBY, 20L << 16);
    }

    /** Sets the clock to a time of day, e.g. 23 for 23:00. */
    public static void hour(int hour) {
        // Day time 0 is 06:00, so hour h lies at h * 1000 - 6000 ticks. Hour 3 gives -3000, which
        // floorMod wraps to 21000; hour 23 gives 17000.
        level().setDayTime(Math.floorMod(hour * 1000L - 6000L, 24000L));
    }

    /** Ticks until the condition holds, at most the given ticks; whether it held. */
    public static boolean tickUntil(int ticks, BooleanSupplier condition) {
        // The check comes before each tick, so a condition that already holds costs no tick. The
        // final check also covers the state after the last tick.
        for (int i = 0; i < ticks && !condition.getAsBoolean(); i++) {
            tick(1);
        }
        return condition.getAsBoolean();
    }

    /** Removes every entity, so that the next test starts in an empty world. */
    public static void clear() {
        // Discarding removes entities outright, without killing them.
        level().getAllEntities().forEach(Entity::discard);
    }
}
