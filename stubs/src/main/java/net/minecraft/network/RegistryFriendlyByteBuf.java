// Stand-in: a growing byte buffer that a packet is written to and read back from.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int written;
    private int read;

    private void writeByte(int value) {
        if (written == bytes.length) {
            bytes = Arrays.copyOf(bytes, written * 2);
        }
        bytes[written++] = (byte) value;
    }

    private int readByte() {
        if (read >= written) {
            throw new IndexOutOfBoundsException("read past the end of the packet");
        }
        return bytes[read++] & 0xFF;
    }

    public void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readByte();
        }
        return value;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        // This loop has no byte limit, while the game's buffer rejects a VarInt longer than five
        // bytes.
        for (int shift = 0; ; shift += 7) {
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /**
     * No length limit here; the game's buffer rejects strings longer than 32767 characters.
     */
    public void writeUtf(String text) {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte b : utf) {
            writeByte(b);
        }
    }

    public String readUtf() {
        int length = readVarInt();
        if (read + length > written) {
            throw new IndexOutOfBoundsException("string longer than the packet");
        }
        String text = new String(bytes, read, length, StandardCharsets.UTF_8);
        read += length;
        return text;
    }
}
