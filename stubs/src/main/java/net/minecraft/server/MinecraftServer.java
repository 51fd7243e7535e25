// Stand-in: the game server: loads data and the world, ticks 20 times a second on its own thread, runs console commands between ticks and saves the world when it stops.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path gameDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<String> console = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private volatile boolean running = true;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        CompoundTag saved = new CompoundTag();
        try {
            if (Files.exists(worldFile())) {
                saved = NbtIo.read(worldFile());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the world", e);
        }
        overworld = new ServerLevel(this, saved);
        reloadResources();
        overworld.loadEntities(saved);
    }

    private Path worldFile() {
        // Blocks, entities and saved data all go into this one file here, whereas the game keeps
        // chunks and entities in region files beside level.dat.
        return gameDir.resolve("world").resolve("level.dat");
    }

    public Path getGameDir() {
        return gameDir;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists in this stub, so every other dimension key, the Nether and the
        // End included, gives null where the game has those levels.
        return dimension.equals(Level.OVERWORLD) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public void reloadResources() {
        ResourceManager data = new ResourceManager("data");
        Map<ResourceLocation, JsonArray> tags = new HashMap<>();
        data.listResources("tags/block", ".json").forEach((id, resource) -> {
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                tags.put(id, JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values"));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read block tag {}: {}", id, e.getMessage());
            }
        });
        Map<ResourceLocation, Set<Block>> resolved = new HashMap<>();
        tags.keySet().forEach(id -> resolveTag(id, tags, resolved));
        BuiltInRegistries.BLOCK.bindTags(resolved);
        NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(listener -> listener.onResourceManagerReload(data));
        commands = new Commands(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.reloadResources();
        }
    }

    private static Set<Block> resolveTag(ResourceLocation id, Map<ResourceLocation, JsonArray> tags, Map<ResourceLocation, Set<Block>> resolved) {
        Set<Block> blocks = resolved.get(id);
        if (blocks == null) {
            blocks = new HashSet<>();
            resolved.put(id, blocks);
            for (JsonElement value : tags.getOrDefault(id, new JsonArray())) {
                String name = value.getAsString();
                Block block = name.startsWith("#") ? null : BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name));
                if (name.startsWith("#")) {
                    blocks.addAll(resolveTag(ResourceLocation.parse(name.substring(1)), tags, resolved));
                } else if (block != null) {
                    blocks.add(block);
                } else {
                    // An unknown block is only warned about and skipped here; the game refuses to
                    // load a tag with a missing required entry.
                    LOGGER.warn("Block tag {} names the unknown block {}", id, name);
                }
            }
        }
        return blocks;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(0, 1, 0), 4, null, text -> System.out.println(text.getString()));
    }

    public void enqueueCommand(String line) {
        console.add(line);
    }

    public void tickServer() {
        overworld.tick();
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.tick();
        }
    }

    public void halt() {
        running = false;
    }

    public void runServer() {
        long next = System.nanoTime();
        while (running) {
            for (String line; running && (line = console.poll()) != null; ) {
                commands.performCommand(createCommandSourceStack(), line);
            }
            if (!running) {
                break;
            }
            tickServer();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                LockSupport.parkNanos(wait);
            } else {
                // Falling behind resets the schedule, so missed ticks are dropped; the game runs
                // them back to back to catch up unless it is more than two seconds behind.
                next = System.nanoTime();
            }
        }
        stopServer();
    }

    public void stopServer() {
        CompoundTag saved = overworld.save();
        for (Entity entity : overworld.getAllEntities()) {
            entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        saved.put("Data", overworld.getDataStorage().save());
        try {
            NbtIo.write(saved, worldFile());
        } catch (IOException e) {
            LOGGER.error("Cannot save the world", e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
