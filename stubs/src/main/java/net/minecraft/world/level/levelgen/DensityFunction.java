// Stand-in for Minecraft's DensityFunction: a value computed at each block position.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    /**
     * A number (a constant), or an object whose "type" names a registered density function codec.
     * Functions written by id (references to other density functions) are not resolved by the stand-in.
     */
    Codec<DensityFunction> f_208218_ = new Codec<>() {
        private final Codec<ResourceLocation> type = ResourceLocation.f_135803_.fieldOf("type").codec();

        @Override
        public <T> DataResult<Pair<DensityFunction, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            if (number.result().isPresent()) return DataResult.success(Pair.of(constant(number.result().get().doubleValue()), input));
            return this.type.decode(ops, input).flatMap(type -> {
                Codec<? extends DensityFunction> codec = RegistryOps.registryFor(ops, Registries.f_256746_).m_7745_(type.getFirst());
                if (codec == null) return DataResult.error(() -> "Unknown density function type " + type.getFirst());
                return codec.decode(ops, input).map(p -> Pair.of((DensityFunction) p.getFirst(), p.getSecond()));
            });
        }

        @Override
        public <T> DataResult<T> encode(DensityFunction input, DynamicOps<T> ops, T prefix) {
            return encodeWith(input.m_214023_(), input, ops, prefix);
        }

        @SuppressWarnings("unchecked")
        private <F extends DensityFunction, T> DataResult<T> encodeWith(KeyDispatchDataCodec<F> codec, DensityFunction input, DynamicOps<T> ops, T prefix) {
            return codec.f_216232_().encode((F) input, ops, prefix);
        }
    };

    static DensityFunction constant(double value) { return new Constant(value); }

    double m_207386_(FunctionContext context);

    void m_207362_(double[] values, ContextProvider provider);

    DensityFunction m_207456_(Visitor visitor);

    double m_207402_();

    double m_207401_();

    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();

    interface FunctionContext {
        int m_207115_();
        int m_207114_();
        int m_207113_();
    }

    record SinglePointContext(int m_207115_, int m_207114_, int m_207113_) implements FunctionContext {}

    interface ContextProvider {
        FunctionContext m_207263_(int index);

        void m_207207_(double[] values, DensityFunction function);
    }

    interface Visitor {
        DensityFunction m_214017_(DensityFunction function);

        default NoiseHolder m_213918_(NoiseHolder noise) { return noise; }
    }

    interface SimpleFunction extends DensityFunction {
        @Override
        default void m_207362_(double[] values, ContextProvider provider) { provider.m_207207_(values, this); }

        @Override
        default DensityFunction m_207456_(Visitor visitor) { return visitor.m_214017_(this); }
    }

    /** A noise and its parameters; the noise itself is filled in once a seed is known. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> f_223997_, NormalNoise f_223998_) {
        public static final Codec<NoiseHolder> f_223996_ = NormalNoise.NoiseParameters.f_192851_
                .xmap(params -> new NoiseHolder(params, null), NoiseHolder::f_223997_);

        public NoiseHolder(Holder<NormalNoise.NoiseParameters> params) { this(params, null); }

        public double m_224006_(double x, double y, double z) {
            return f_223998_ == null ? 0.0 : f_223998_.m_75380_(x, y, z);
        }

    }

    /**
     * Filling goes through the provider here, as for any simple function, whereas Minecraft's
     * Constant fills the array with its value directly.
     */
    record Constant(double value) implements SimpleFunction {
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.m_216238_(
                RecordCodecBuilder.<Constant>mapCodec(i -> i.group(Codec.DOUBLE.fieldOf("argument").forGetter(Constant::value)).apply(i, Constant::new)));

        @Override public double m_207386_(FunctionContext context) { return value; }
        @Override public double m_207402_() { return value; }
        @Override public double m_207401_() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return CODEC; }
    }
}
