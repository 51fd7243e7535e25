/*
 * Carries one speech bubble from server to client: an entity id, a chat component and an int
 * colour. The nested registration binds the payload's type and codec on the mod event bus. When a
 * packet arrives on the client, its handler passes the decoded record to SpeechBubbles.show.
 */
package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncitizens.client.SpeechBubbles;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * "Der Bürger sagt dies gerade" — wird auf dem Client als Sprechblase
 * angezeigt.
 */
public record SpeechBubble(int entity, Component text, int color) implements CustomPacketPayload {

    /**
     * Radius in blocks within which clients receive and draw a bubble.
     */
    public static final int RANGE = 16;

    private static final String VERSION = "1";

    /**
     * The id tycooncitizens:speech_bubble is what identifies this payload on the wire, and both
     * sides must use the same one.
     */
    public static final Type<SpeechBubble> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tycooncitizens", "speech_bubble"));

    /**
     * Writes entity as a variable-length int, then text, then colour as a fixed four-byte int, and
     * reads them back in that order into the constructor; reordering either side breaks decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpeechBubble> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SpeechBubble::entity,
                    ComponentSerialization.STREAM_CODEC, SpeechBubble::text,
                    ByteBufCodecs.INT, SpeechBubble::color,
                    SpeechBubble::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @EventBusSubscriber(modid = "tycooncitizens", bus = EventBusSubscriber.Bus.MOD)
    static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        static void register(RegisterPayloadHandlersEvent event) {
            // The string given here is the version under which this mod's payloads are registered.
            PayloadRegistrar registrar = event.registrar("bubble_1");
            // The handler does not call show directly but queues it through the context's
            // enqueueWork.
            registrar.playToClient(TYPE, STREAM_CODEC,
                    (payload, context) -> context.enqueueWork(() -> SpeechBubbles.show(payload)));
        }
    }
}
