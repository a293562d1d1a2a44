// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, and vanilla's corals.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private static final Map<String, Block> VANILLA = new LinkedHashMap<>();

    public static final Block f_50016_ = add("air", new Block(Properties.m_284310_().m_60996_().m_280170_().m_60910_()));
    public static final Block f_50626_ = add("void_air", new Block(Properties.m_284310_().m_60996_().m_280170_().m_60910_()));
    public static final Block f_50627_ = add("cave_air", new Block(Properties.m_284310_().m_60996_().m_280170_().m_60910_()));
    public static final Block f_49990_ = add("water", new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().m_278788_().m_280170_().m_60910_()));
    public static final Block f_49991_ = add("lava", new LiquidBlock(Fluids.f_76195_, Properties.m_284310_().m_278788_().m_280170_().m_60910_()
            .m_60953_(state -> 15)));
    public static final Block f_50069_ = add("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_152550_ = add("deepslate", new Block(Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_154677_)));
    public static final Block f_50080_ = add("obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50752_ = add("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50450_ = add("magma_block", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_220855_ = add("sculk", new Block(Properties.m_284310_().m_60978_(0.2F)));
    public static final Block f_49994_ = add("gravel", new Block(Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50493_ = add("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_152496_ = add("tuff", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50546_ = add("block_50546", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50122_ = add("block_50122", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50228_ = add("block_50228", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50334_ = add("block_50334", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50009_ = add("block_50009", new Block(Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50136_ = add("block_50136", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50137_ = add("block_50137", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50141_ = add("block_50141", new Block(Properties.m_284310_().m_60978_(0.3F).m_60953_(state -> 15)));
    public static final Block f_50454_ = add("structure_void", new Block(Properties.m_284310_().m_280170_().m_60910_().m_60966_()));
    public static final Block f_50677_ = add("structure_block", new StructureBlock(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50628_ = add("bubble_column", new BubbleColumnBlock(Properties.m_284310_().m_278788_().m_280170_().m_60910_()));
    public static final Block f_152480_ = add("light", new LightBlock(Properties.m_284310_().m_280170_().m_60910_()
            .m_60953_(state -> state.m_61143_(LightBlock.f_153657_))));
    /** The jigsaw block: not named by the mod, but registered so templates and pools can find it by id. */
    public static final Block f_50678_ = add("jigsaw", new JigsawBlock(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50087_ = add("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F).m_60955_()));
    public static final Block f_50618_ = add("barrel", new BarrelBlock(Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50091_ = add("crafting_table", new CraftingTableBlock(Properties.m_284310_().m_60978_(2.5F)));

    static {
        // Vanilla's corals in their five colours, living and dead: blocks, corals, fans and wall fans. The living
        // ones carry the coral tags vanilla's data gives them.
        for (String colour : new String[] {"tube", "brain", "bubble", "fire", "horn"}) {
            for (String dead : new String[] {"", "dead_"}) {
                boolean living = dead.isEmpty();
                // Minecraft's living corals die out of water, and its corals, fans and wall fans
                // have a waterlogged state, while here each one is a plain block or wall fan that
                // never changes.
                coral(dead + colour + "_coral_block", living ? BlockTags.f_13051_ : null,
                        new Block(Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F)));
                coral(dead + colour + "_coral", living ? BlockTags.f_13064_ : null,
                        new Block(Properties.m_284310_().m_60910_().m_60966_()));
                coral(dead + colour + "_coral_fan", living ? BlockTags.f_13064_ : null,
                        new Block(Properties.m_284310_().m_60910_().m_60966_()));
                coral(dead + colour + "_coral_wall_fan", living ? BlockTags.f_13052_ : null,
                        new BaseCoralWallFanBlock(Properties.m_284310_().m_60910_().m_60966_()));
            }
        }
    }

    private Blocks() {
    }

    private static Block add(String name, Block block) {
        // Minecraft registers each block in the block registry as it is created, while this stub
        // only records it in this map, which the host reads through vanilla().
        VANILLA.put(name, block);
        return block;
    }

    private static void coral(String name, TagKey<Block> tag, Block block) {
        if (tag != null) block.tags().add(tag);
        add(name, block);
    }

    /** Every block above by its vanilla path (minecraft namespace), for the host that fills the registry. */
    public static Map<String, Block> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }

    static String nameOf(Block block) {
        for (Map.Entry<String, Block> e : VANILLA.entrySet()) {
            if (e.getValue() == block) return "minecraft:" + e.getKey();
        }
        return block.getClass().getSimpleName();
    }
}
