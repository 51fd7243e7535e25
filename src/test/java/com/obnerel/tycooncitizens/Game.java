package com.obnerel.tycooncitizens;

import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The game stand-in with the mod, started once for all tests in a fresh folder; tests drive its ticks. */
public final class Game {

    private static MinecraftServer server;

    private Game() {
    }

    public static synchronized MinecraftServer server() {
        if (server == null) {
            try {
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
        return citizens().stream().max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }

    public static List<CitizenEntity> citizens() {
        return level().getAllEntities().stream()
                .filter(e -> e instanceof CitizenEntity).map(e -> (CitizenEntity) e).toList();
    }

    /** Removes every entity, so that the next test starts in an empty world. */
    public static void clear() {
        level().getAllEntities().forEach(Entity::discard);
    }
}
