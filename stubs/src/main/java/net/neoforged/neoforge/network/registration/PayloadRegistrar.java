// Stand-in: registers a mod's payload types with their codec and client handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A second registration of the same type replaces the first; NeoForge rejects duplicate
        // payload types.
        TO_CLIENT.put(type, new Registration<>(codec, handler));
    }

    public static Registration<?> toClient(CustomPacketPayload.Type<?> type) {
        Registration<?> registration = TO_CLIENT.get(type);
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + type.id());
        }
        return registration;
    }
}
