// Stand-in for Minecraft's BlockStateProvider: picks a block state for a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockStateProvider {
    private record Written(ResourceLocation name, Map<String, String> properties) {}

    private static final Codec<Written> WRITTEN = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.f_135803_.fieldOf("Name").forGetter(Written::name),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(Written::properties)
    ).apply(i, Written::new));

    /** A simple provider written as {"type": ..., "state": {"Name": ..., "Properties": {...}}}. */
    public static final Codec<BlockStateProvider> f_68747_ = WRITTEN.fieldOf("state").codec().comapFlatMap(
            BlockStateProvider::read, p -> write(p.m_213972_(null, BlockPos.f_121853_)));

    private static DataResult<BlockStateProvider> read(Written written) {
        Block block = ForgeRegistries.BLOCKS.getValue(written.name());
        if (block == null) return DataResult.error(() -> "Unknown block " + written.name());
        BlockState state = block.m_49966_();
        for (Map.Entry<String, String> e : written.properties().entrySet()) {
            Property<?> property = block.m_49965_().m_61081_(e.getKey());
            if (property != null) state = with(state, property, e.getValue());
        }
        return DataResult.success(new SimpleStateProvider(state));
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }

    private static Written write(BlockState state) {
        Map<String, String> properties = new LinkedHashMap<>();
        for (Property<?> property : state.m_61147_()) properties.put(property.m_61708_(), name(state, property));
        return new Written(ForgeRegistries.BLOCKS.getKey(state.m_60734_()), properties);
    }

    private static <T extends Comparable<T>> String name(BlockState state, Property<T> property) {
        return property.m_6940_(state.m_61143_(property));
    }

    public static SimpleStateProvider m_191382_(Block block) { return new SimpleStateProvider(block.m_49966_()); }

    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);
}
