// Stand-in: the client half of the single-player game: it exists once the client's player joined, sees the server's own level, runs queued work, posts its tick and draws a frame after every server tick.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    @Nullable
    private static Minecraft instance;

    @Nullable
    public Level level;
    @Nullable
    public ServerPlayer player;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager = new ResourceManager("assets");

    /**
     * Null until join runs; Minecraft's getInstance returns the client created at startup.
     */
    @Nullable
    public static Minecraft getInstance() {
        return instance;
    }

    public static void join(ServerPlayer player) {
        if (instance == null) {
            instance = new Minecraft();
        }
        if (instance.player == null) {
            instance.player = player;
            instance.level = player.level();
        }
    }

    public void leave(ServerPlayer player) {
        if (this.player == player) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            this.player = null;
            level = null;
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        // Without a player no task runs and no event fires; the real client also ticks in menus.
        if (player == null) {
            return;
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        // Only Post is posted; the real client also posts ClientTickEvent.Pre.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        entityRenderDispatcher.renderFrame();
    }

    public void reloadResources() {
        resourceManager = new ResourceManager("assets");
        // Listeners are called at once on this thread; the real client reloads packs
        // asynchronously.
        RegisterClientReloadListenersEvent.listeners().forEach(listener -> listener.onResourceManagerReload(resourceManager));
    }

    public List<String> screen(Path folder) {
        List<String> lines = new ArrayList<>();
        List<EntityRenderDispatcher.Drawn> frame = entityRenderDispatcher.lastFrame();
        lines.add("Last frame drew " + frame.size() + " entities");
        frame.forEach(drawn -> lines.add("- " + drawn));
        textureManager.textures().forEach((id, texture) -> {
            Path file = folder.resolve(id.getNamespace() + "_" + id.getPath().replace('/', '_') + ".png");
            try {
                texture.getPixels().writeToFile(file);
                lines.add("Wrote " + file);
            } catch (IOException e) {
                lines.add("Cannot write " + file + ": " + e.getMessage());
            }
        });
        return lines;
    }
}
