/*
 * Declares the datapack registry of dimension stack layers and the codec each layer's JSON is read
 * with. layers reads the registry from the server, sorts it by order and remaps each dimension
 * through StackRemap. joined tells whether two neighbours in that sorted list are connected.
 * StackPortals builds both its comparison and its portals from these two.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.registries.DataPackRegistryEvent;

/**
 * The dimension stack as data.
 *
 * <p>A datapack registry of layers, read by the other {@code stack} classes.
 */
public final class StackRegistry {

    /**
     * Registry id abyssal_ascent:dimension_stack, so layer files sit under that path in a
     * datapack.
     */
    public static final ResourceKey<Registry<Layer>> KEY =
            ResourceKey.m_135788_(new ResourceLocation("abyssal_ascent", "dimension_stack"));

    private StackRegistry() {}

    public static void onNewRegistry(DataPackRegistryEvent.NewRegistry event) {
        // The same codec is passed as the network codec, so layers are also sent to clients.
        event.dataPackRegistry(KEY, Layer.CODEC, Layer.CODEC);
    }

    /** The layers sorted by order, each with its dimension remapped. Empty when the server has
     *  no such registry. */
    public static List<Layer> layers(MinecraftServer server) {
        // StackRemap is given the server before any dimension in the list is remapped.
        StackRemap.know(server);
        // Sorting is stable, so layers with equal order keep the registry's stream order.
        return server.m_206579_().m_6632_(KEY)
                .map(registry -> registry.m_123024_()
                        .sorted(Comparator.comparingInt(Layer::order))
                        // Resolve each dimension to the one it is remapped to.
                        .map(StackRegistry::remapped)
                        .toList())
                .orElse(List.of());
    }

    /** The layer with its dimension remapped. Same record otherwise: a dimension the remap keeps
     *  returns the layer as it stands. */
    private static Layer remapped(Layer layer) {
        ResourceLocation to = StackRemap.apply(layer.dimension());
        // Every field but the dimension is copied into the new record.
        return to.equals(layer.dimension()) ? layer
                : new Layer(to, layer.order(), layer.topY(), layer.bottomY(), layer.seal(),
                        layer.topSeal(), layer.bottomSeal(), layer.sealThickness(),
                        layer.connectsAbove(), layer.connectsBelow(), layer.questBlock(),
                        layer.questBackground());
    }

    /** Is the join between layers[i] and layers[i+1] actually open? Both must say so. */
    public static boolean joined(List<Layer> layers, int i) {
        // The bounds check makes i = -1 and the last index false, so callers can ask about a
        // neighbour that does not exist.
        return i >= 0 && i + 1 < layers.size()
                && layers.get(i).connectsBelow() && layers.get(i + 1).connectsAbove();
    }

    /**
     * One layer of the stack.
     *
     * @param dimension the dimension the layer stands for.
     * @param order     its place in the stack; layers are sorted by it, ascending.
     * @param topY      optional top Y of the layer.
     * @param bottomY   optional bottom Y of the layer.
     * @param seal      the seal block; defaults to {@code minecraft:obsidian}.
     * @param topSeal   the seal block at the top. Absence reads as {@code seal}.
     * @param bottomSeal the seal block at the bottom. Absence reads as {@code seal}.
     * @param sealThickness the seal's thickness in blocks, 0 to 64; defaults to 5.
     * @param connectsAbove whether the layer joins the layer above. Defaults to {@code true}.
     * @param connectsBelow whether the layer joins the layer below. Defaults to {@code true}.
     * @param questBlock optional block for this layer's quest.
     * @param questBackground optional quest background colour as hex, with or without {@code #}.
     */
    public record Layer(
            ResourceLocation dimension,
            int order,
            Optional<Integer> topY,
            Optional<Integer> bottomY,
            ResourceLocation seal,
            Optional<ResourceLocation> topSeal,
            Optional<ResourceLocation> bottomSeal,
            int sealThickness,
            boolean connectsAbove,
            boolean connectsBelow,
            Optional<ResourceLocation> questBlock,
            Optional<String> questBackground) {

        /**
         * JSON keys are snake case and differ from the record names for the seals. A
         * seal_thickness outside 0 to 64 fails decoding instead of being clamped.
         */
        public static final Codec<Layer> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ResourceLocation.f_135803_.fieldOf("dimension").forGetter(Layer::dimension),
                Codec.INT.fieldOf("order").forGetter(Layer::order),
                Codec.INT.optionalFieldOf("top_y").forGetter(Layer::topY),
                Codec.INT.optionalFieldOf("bottom_y").forGetter(Layer::bottomY),
                ResourceLocation.f_135803_.optionalFieldOf("seal", new ResourceLocation("minecraft", "obsidian"))
                        .forGetter(Layer::seal),
                ResourceLocation.f_135803_.optionalFieldOf("seal_top").forGetter(Layer::topSeal),
                ResourceLocation.f_135803_.optionalFieldOf("seal_bottom").forGetter(Layer::bottomSeal),
                Codec.intRange(0, 64).optionalFieldOf("seal_thickness", 5).forGetter(Layer::sealThickness),
                Codec.BOOL.optionalFieldOf("connects_above", true).forGetter(Layer::connectsAbove),
                Codec.BOOL.optionalFieldOf("connects_below", true).forGetter(Layer::connectsBelow),
                ResourceLocation.f_135803_.optionalFieldOf("quest_block").forGetter(Layer::questBlock),
                Codec.STRING.optionalFieldOf("quest_background").forGetter(Layer::questBackground)
        ).apply(inst, Layer::new));

        /** The quest background as an RGB value, or empty when absent or not hex. */
        public OptionalInt questColour() {
            // An absent value stops here before any parsing.
            if (questBackground.isEmpty()) return OptionalInt.empty();
            try {
                // Every '#' is removed, not only a leading one. Example: "#1A2B3C" gives 1715004;
                // "FFFFFFFF" does not fit an int, throws and so gives empty.
                return OptionalInt.of(Integer.parseInt(questBackground.get().replace("#", ""), 16));
            } catch (NumberFormatException e) {
                return OptionalInt.empty();
            }
        }

        /** The seal block at the top or bottom, falling back to {@code seal}. */
        public ResourceLocation sealAtTop() { return topSeal.orElse(seal); }
        /**
         * Same fallback as sealAtTop, for the bottom side.
         */
        public ResourceLocation sealAtBottom() { return bottomSeal.orElse(seal); }
    }
}
