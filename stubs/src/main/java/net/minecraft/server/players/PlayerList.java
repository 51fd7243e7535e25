// Stand-in: the players in the game.
package net.minecraft.server.players;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        // Names match case-sensitively, unlike vanilla, which ignores case.
        return server.overworld().players().stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }
}
