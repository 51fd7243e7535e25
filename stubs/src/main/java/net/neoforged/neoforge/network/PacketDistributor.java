// Stand-in: sends a payload to a player: the client's own player receives it through its codec; others have no client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // Payloads for any other player are dropped silently; NeoForge sends them over that
        // player's connection.
        if (client != null && client.player == player) {
            deliver(client, PayloadRegistrar.toClient(payload.type()), payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Minecraft client, PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        registration.handler().handle(registration.codec().decode(buf), client::execute);
    }
}
