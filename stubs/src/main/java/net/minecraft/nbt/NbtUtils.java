// Stand-in for Minecraft's NbtUtils: NBT forms of UUIDs, block positions and block states.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    /** createUUID */
    public static IntArrayTag m_129226_(UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID */
    public static UUID m_129233_(Tag tag) {
        // One combined check and message here; Minecraft checks type and length separately, with
        // two messages.
        if (!(tag instanceof IntArrayTag t) || t.m_128648_().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int array of length 4, but found " + tag);
        }
        int[] a = t.m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** readBlockPos */
    public static BlockPos m_129239_(CompoundTag tag) { return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")); }

    /** writeBlockPos */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockState(blocks, tag): Name plus Properties; unknown blocks read as air. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        // An unparsable Name gives air here; Minecraft builds the id directly, so a bad name
        // throws.
        if (id == null) return Blocks.f_50016_.m_49966_();
        Optional<? extends net.minecraft.core.Holder<Block>> holder = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (holder.isEmpty() || !holder.get().m_203633_()) return Blocks.f_50016_.m_49966_();
        Block block = holder.get().m_203334_();
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String name : props.m_128431_()) {
                Property<?> property = block.m_49965_().m_61081_(name);
                if (property != null) state = with(state, property, props.m_128461_(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text) {
        Optional<T> value = property.m_6215_(text);
        // An unparsable value leaves the state as it is, without the warning Minecraft logs.
        return value.isPresent() ? state.m_61124_(property, value.get()) : state;
    }

    /** writeBlockState */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        tag.m_128359_("Name", String.valueOf(id));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) props.m_128359_(e.getKey().m_61708_(), name(e.getKey(), e.getValue()));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** A property value's written name. */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) { return property.m_6940_((T) value); }
}
