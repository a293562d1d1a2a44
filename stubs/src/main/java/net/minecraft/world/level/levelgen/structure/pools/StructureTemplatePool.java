// Stand-in for Minecraft's StructureTemplatePool: weighted pool elements a jigsaw draws from.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class StructureTemplatePool {
    /** {"location": template id, "processors": processor list id, "projection": ...}. */
    private static final Codec<StructurePoolElement> ELEMENT = RecordCodecBuilder.create(i -> i.group(
            RegistryOps.<StructureProcessorList, StructurePoolElement>m_255175_(Registries.f_257011_),
            ResourceLocation.f_135803_.fieldOf("location").forGetter(e -> ((SinglePoolElement) e).f_210411_),
            ResourceLocation.f_135803_.optionalFieldOf("processors").forGetter(e -> ((SinglePoolElement) e).f_210412_.m_203543_().map(k -> k.m_135782_())),
            Projection.CODEC.optionalFieldOf("projection", Projection.RIGID).forGetter(StructurePoolElement::m_210539_)
    ).apply(i, (lists, location, processors, projection) -> {
        // Every element decodes as a single element with no element_type key, and missing
        // processors or projection get defaults; Minecraft dispatches on element_type and requires
        // both fields.
        Holder<StructureProcessorList> list = processors
                .flatMap(id -> lists.m_254902_(ResourceKey.m_135785_(Registries.f_257011_, id)))
                .<Holder<StructureProcessorList>>map(h -> h)
                .orElseGet(() -> Holder.m_205709_(new StructureProcessorList(List.of())));
        return new SinglePoolElement(location.toString(), list, projection);
    }));

    private static final Codec<Pair<StructurePoolElement, Integer>> ENTRY = RecordCodecBuilder.create(i -> i.group(
            ELEMENT.fieldOf("element").forGetter(Pair::getFirst),
            Codec.intRange(1, 150).fieldOf("weight").forGetter(Pair::getSecond)
    ).apply(i, Pair::of));

    /**
     * The fallback is optional, dropped on decode and never written; Minecraft's pool requires it.
     */
    public static final Codec<StructureTemplatePool> f_210559_ = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.f_135803_.optionalFieldOf("fallback").forGetter(p -> Optional.empty()),
            ENTRY.listOf().fieldOf("elements").forGetter(p -> p.rawTemplates)
    ).apply(i, (fallback, elements) -> new StructureTemplatePool(elements)));

    /** A pool by id, looked up in the template pool registry the ops give access to. */
    public static final Codec<Holder<StructureTemplatePool>> f_210555_ = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Holder<StructureTemplatePool>, T>> decode(DynamicOps<T> ops, T input) {
            // Only ids decode here; Minecraft's pool reference codec also accepts a pool written
            // inline.
            return ResourceLocation.f_135803_.decode(ops, input).flatMap(p -> {
                ResourceKey<StructureTemplatePool> key = ResourceKey.m_135785_(Registries.f_256948_, p.getFirst());
                return RegistryOps.registryFor(ops, Registries.f_256948_).m_203636_(key)
                        .<DataResult<Pair<Holder<StructureTemplatePool>, T>>>map(h -> DataResult.success(Pair.of(h, p.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "Unknown template pool " + p.getFirst()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Holder<StructureTemplatePool> input, DynamicOps<T> ops, T prefix) {
            return input.m_203543_().<DataResult<T>>map(k -> DataResult.success(ops.createString(k.m_135782_().toString())))
                    .orElseGet(() -> DataResult.error(() -> "Template pool without an id"));
        }
    };

    private final List<Pair<StructurePoolElement, Integer>> rawTemplates;
    private final List<StructurePoolElement> templates = new ArrayList<>();

    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.rawTemplates = rawTemplates;
        for (Pair<StructurePoolElement, Integer> entry : rawTemplates) {
            for (int i = 0; i < entry.getSecond(); i++) templates.add(entry.getFirst());
        }
    }

    /** The tallest element's height. */
    public int m_227357_(StructureTemplateManager manager) {
        int max = 0;
        for (StructurePoolElement element : templates) {
            max = Math.max(max, element.m_214015_(manager, BlockPos.f_121853_, Rotation.NONE).m_71057_());
        }
        return max;
    }

    public StructurePoolElement m_227355_(RandomSource random) { return templates.get(random.m_188503_(templates.size())); }

    /** Every element, repeated by weight, in a shuffled order. */
    public List<StructurePoolElement> m_227362_(RandomSource random) {
        List<StructurePoolElement> shuffled = new ArrayList<>(templates);
        for (int i = shuffled.size() - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            StructurePoolElement t = shuffled.get(i);
            shuffled.set(i, shuffled.get(j));
            shuffled.set(j, t);
        }
        return shuffled;
    }

    public int m_210585_() { return templates.size(); }

    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"), RIGID("rigid");

        public static final Codec<Projection> CODEC = Codec.STRING.xmap(Projection::byName, p -> p.name);

        private final String name;

        Projection(String name) { this.name = name; }

        private static Projection byName(String name) {
            for (Projection p : values()) if (p.name.equals(name)) return p;
            // Unknown names become RIGID here; Minecraft's projection codec rejects them.
            return RIGID;
        }
    }
}
