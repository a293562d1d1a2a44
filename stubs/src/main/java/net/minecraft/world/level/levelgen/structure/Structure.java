// Stand-in for Minecraft's Structure: finds where a structure starts and lays out its pieces.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.StructureSpawnOverride;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) {
        this.f_226555_ = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.f_226687_.forGetter(s -> s.f_226555_);
    }

    public HolderSet<Biome> m_226559_() { return f_226555_.f_226688_(); }

    public Map<MobCategory, StructureSpawnOverride> m_226612_() { return f_226555_.f_226689_(); }

    public GenerationStep.Decoration m_226619_() { return f_226555_.f_226690_(); }

    public TerrainAdjustment m_226620_() { return f_226555_.f_226691_(); }

    /** Makes the start for a chunk: the subclass finds a stub, the biome at its position must be allowed. */
    public StructureStart m_226596_(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomes, RandomState random,
                                    StructureTemplateManager templates, long seed, ChunkPos chunk, int references,
                                    LevelHeightAccessor height, Predicate<Holder<Biome>> validBiome) {
        WorldgenRandom rng = new WorldgenRandom(0L);
        rng.m_190068_(seed, chunk.f_45578_, chunk.f_45579_);
        GenerationContext context = new GenerationContext(registries, generator, biomes, random, templates, rng, seed, chunk, height, validBiome);
        Optional<GenerationStub> stub = m_214086_(context).filter(s -> {
            BlockPos at = s.f_226669_();
            return validBiome.test(biomes.m_203407_(at.m_123341_() >> 2, at.m_123342_() >> 2, at.m_123343_() >> 2, random.m_224579_()));
        });
        if (stub.isPresent()) {
            StructureStart start = new StructureStart(this, chunk, references, stub.get().m_226677_().m_192780_());
            if (start.m_73603_()) return start;
        }
        return StructureStart.f_73561_;
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    public record StructureSettings(HolderSet<Biome> f_226688_, Map<MobCategory, StructureSpawnOverride> f_226689_,
                                    GenerationStep.Decoration f_226690_, TerrainAdjustment f_226691_) {
        /**
         * A mob category or step name that matches no constant throws IllegalArgumentException
         * from valueOf here, where Minecraft's codecs return a decode error.
         */
        public static final MapCodec<StructureSettings> f_226687_ = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.m_206277_(Registries.f_256952_).fieldOf("biomes").forGetter(StructureSettings::f_226688_),
                Codec.unboundedMap(Codec.STRING.xmap(s -> MobCategory.valueOf(s.toUpperCase(java.util.Locale.ROOT)), c -> c.name().toLowerCase(java.util.Locale.ROOT)),
                                StructureSpawnOverride.f_210043_)
                        .optionalFieldOf("spawn_overrides", Map.of()).forGetter(StructureSettings::f_226689_),
                Codec.STRING.xmap(s -> GenerationStep.Decoration.valueOf(s.toUpperCase(java.util.Locale.ROOT)), d -> d.name().toLowerCase(java.util.Locale.ROOT))
                        .fieldOf("step").forGetter(StructureSettings::f_226690_),
                TerrainAdjustment.f_226916_.optionalFieldOf("terrain_adaptation", TerrainAdjustment.NONE).forGetter(StructureSettings::f_226691_)
        ).apply(i, StructureSettings::new));
    }

    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_, RandomState f_226624_,
                                    StructureTemplateManager f_226625_, WorldgenRandom f_226626_, long f_226627_, ChunkPos f_226628_,
                                    LevelHeightAccessor f_226629_, Predicate<Holder<Biome>> f_226630_) {}

    public record GenerationStub(BlockPos f_226669_, Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> f_226670_) {
        public GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
            this(position, Either.left(generator));
        }

        public StructurePiecesBuilder m_226677_() {
            return f_226670_.map(generator -> {
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                generator.accept(builder);
                return builder;
            }, builder -> builder);
        }
    }
}
