/*
 * Stand-in for Minecraft's FriendlyByteBuf over a Netty ByteBuf: block positions packed in a long,
 * strings as a VarInt byte length and their UTF-8 bytes.
 */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public double readDouble() {
        return source.readDouble();
    }

    // 26 bits of x, 26 of z, 12 of y
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(((long) pos.m_123341_() & 0x3FFFFFF) << 38
                | ((long) pos.m_123343_() & 0x3FFFFFF) << 12
                | (long) pos.m_123342_() & 0xFFF);
        return this;
    }

    public BlockPos m_130135_() {
        long packed = source.readLong();
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /**
     * Writes any length, unlike Minecraft's, which throws an EncoderException for more than 32767
     * characters.
     */
    public FriendlyByteBuf m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            source.writeByte(length & 0x7F | 0x80);
            length >>>= 7;
        }
        source.writeByte(length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) {
        int length = 0;
        int shift = 0;
        byte next;
        // No five-byte limit on the VarInt, unlike Minecraft's.
        do {
            next = source.readByte();
            length |= (next & 0x7F) << shift;
            shift += 7;
        } while ((next & 0x80) != 0);
        // Throws IllegalStateException, where Minecraft's throws Netty's DecoderException.
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }
}
