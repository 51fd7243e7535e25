// Stand-in: writes a component to a packet as its text.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of((buf, text) -> buf.writeUtf(text.getString()), buf -> Component.literal(buf.readUtf()));

    private ComponentSerialization() {
    }
}
