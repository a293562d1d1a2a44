// Stand-in for Minecraft's JigsawStructure: a structure grown from a template pool.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public final class JigsawStructure extends Structure {
    /**
     * This codec lacks Minecraft's check that max_distance_from_center plus the terrain adaptation
     * padding stays within 128.
     */
    public static final Codec<JigsawStructure> f_227604_ = RecordCodecBuilder.<JigsawStructure>mapCodec(i -> i.group(
            m_226567_(i),
            StructureTemplatePool.f_210555_.fieldOf("start_pool").forGetter(s -> s.f_227605_),
            ResourceLocation.f_135803_.optionalFieldOf("start_jigsaw_name").forGetter(s -> s.f_227606_),
            Codec.intRange(0, 7).fieldOf("size").forGetter(s -> s.f_227607_),
            HeightProvider.f_161970_.fieldOf("start_height").forGetter(s -> s.f_227608_),
            Codec.BOOL.fieldOf("use_expansion_hack").forGetter(s -> s.f_227609_),
            Heightmap.Types.f_64274_.optionalFieldOf("project_start_to_heightmap").forGetter(s -> s.f_227610_),
            Codec.intRange(1, 128).fieldOf("max_distance_from_center").forGetter(s -> s.f_227611_)
    ).apply(i, JigsawStructure::new)).codec();

    public static final StructureType<JigsawStructure> TYPE = () -> f_227604_;

    private final Holder<StructureTemplatePool> f_227605_;
    private final Optional<ResourceLocation> f_227606_;
    private final int f_227607_;
    private final HeightProvider f_227608_;
    private final boolean f_227609_;
    private final Optional<Heightmap.Types> f_227610_;
    private final int f_227611_;

    public JigsawStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, Optional<ResourceLocation> startJigsawName,
                           int maxDepth, HeightProvider startHeight, boolean useExpansionHack,
                           Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter) {
        super(settings);
        this.f_227605_ = startPool;
        this.f_227606_ = startJigsawName;
        this.f_227607_ = maxDepth;
        this.f_227608_ = startHeight;
        this.f_227609_ = useExpansionHack;
        this.f_227610_ = projectStartToHeightmap;
        this.f_227611_ = maxDistanceFromCenter;
    }

    @Override
    public Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
        ChunkPos chunk = context.f_226628_();
        int y = f_227608_.m_213859_(context.f_226626_(), new WorldGenerationContext(context.f_226622_(), context.f_226629_()));
        BlockPos start = new BlockPos(chunk.m_45604_(), y, chunk.m_45605_());
        return JigsawPlacement.m_227238_(context, f_227605_, f_227606_, f_227607_, start, f_227609_, f_227610_, f_227611_);
    }

    @Override
    public StructureType<?> m_213658_() { return TYPE; }
}
