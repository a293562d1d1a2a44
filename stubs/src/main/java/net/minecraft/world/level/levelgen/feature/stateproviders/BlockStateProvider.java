// Stand-in for Minecraft's BlockStateProvider: picks a block state for a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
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

    /**
     * Decoding ignores any "type" field and always yields a SimpleStateProvider, and encoding
     * writes, with no "type", just the state the provider returns for a null random at the origin;
     * Minecraft's codec instead dispatches on "type" to each provider kind.
     */
    private static DataResult<BlockStateProvider> read(Written written) {
        if (ForgeRegistries.BLOCKS.getValue(written.name()) == null) return DataResult.error(() -> "Unknown block " + written.name());
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", written.name().toString());
        CompoundTag properties = new CompoundTag();
        written.properties().forEach(properties::m_128359_);
        tag.m_128365_("Properties", properties);
        return DataResult.success(new SimpleStateProvider(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag)));
    }

    private static Written write(BlockState state) {
        Map<String, String> properties = new LinkedHashMap<>();
        state.m_61148_().forEach((property, value) -> properties.put(property.m_61708_(), NbtUtils.name(property, value)));
        return new Written(ForgeRegistries.BLOCKS.getKey(state.m_60734_()), properties);
    }

    public static SimpleStateProvider m_191382_(Block block) { return new SimpleStateProvider(block.m_49966_()); }

    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);
}
