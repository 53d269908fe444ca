// Stand-in for Minecraft's ByteBufCodecs: variable-length ints, and codec values sent as JSON text.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    /** 7 bits a byte, low bits first; the high bit says more bytes follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte b = buffer.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IllegalArgumentException("VarInt too big");
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buffer.writeByte(v & 0x7F | 0x80);
                v >>>= 7;
            }
            buffer.writeByte(v);
        }
    };

    private ByteBufCodecs() {
    }

    /**
     * Sends the value as UTF-8 JSON text after a VarInt length. Minecraft's version writes it as
     * an NBT tag through registry-aware ops.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {
                byte[] bytes = new byte[VAR_INT.decode(buffer)];
                buffer.readBytes(bytes);
                return codec.decode(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T value) {
                byte[] bytes = codec.encode(value).toString().getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }
}
