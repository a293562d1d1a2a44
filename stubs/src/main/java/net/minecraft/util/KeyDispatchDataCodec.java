// Stand-in for Minecraft's KeyDispatchDataCodec: the codec a dispatched type uses for its own fields.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public record KeyDispatchDataCodec<A>(Codec<A> codec) {
    /** of(codec) */
    public static <A> KeyDispatchDataCodec<A> m_216236_(Codec<A> codec) { return new KeyDispatchDataCodec<>(codec); }
    /** of(mapCodec) */
    public static <A> KeyDispatchDataCodec<A> m_216238_(MapCodec<A> codec) { return new KeyDispatchDataCodec<>(codec.codec()); }
    public Codec<A> f_216232_() { return codec; }
}
