// Stand-in: who runs a command: where, with which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Vec3 position;
    private final int permission;
    @Nullable
    private final Entity entity;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, Vec3 position, int permission, @Nullable Entity entity, Consumer<Component> output) {
        this.server = server;
        this.position = position;
        this.permission = permission;
        this.entity = entity;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // The broadcast flag is ignored in this stub, so no admins are told, unlike the game.
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        // Always the overworld in this stub, while the game returns the level the source is in.
        return server.overworld();
    }

    public Vec3 getPosition() {
        return position;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
