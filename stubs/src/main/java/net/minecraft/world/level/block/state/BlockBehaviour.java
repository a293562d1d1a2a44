// Stand-in for Minecraft's BlockBehaviour: block settings (Properties) and the per-state view (BlockStateBase).
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
    }

    public Properties properties() {
        return f_60439_;
    }

    /**
     * Keeps only some of Minecraft's block settings: there are no friction, speed or jump factors,
     * push reaction or offset, and no setters for them.
     */
    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectTool;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean randomTicks;
        boolean isAir;
        boolean replaceable;
        boolean liquid;
        Supplier<? extends Block> lootFrom;

        protected Properties() {
        }

        public static Properties m_284310_() {
            return new Properties();
        }

        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.f_60439_;
            Properties p = new Properties();
            p.mapColor = from.mapColor;
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.requiresCorrectTool = from.requiresCorrectTool;
            p.soundType = from.soundType;
            p.lightEmission = from.lightEmission;
            p.canOcclude = from.canOcclude;
            p.hasCollision = from.hasCollision;
            p.randomTicks = from.randomTicks;
            p.isAir = from.isAir;
            p.replaceable = from.replaceable;
            p.liquid = from.liquid;
            return p;
        }

        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }
        public Properties m_60913_(float destroyTime, float resistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, resistance);
            return this;
        }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60966_() { return m_60978_(0.0F); }
        public Properties m_60999_() { this.requiresCorrectTool = true; return this; }
        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        public Properties m_60955_() { this.canOcclude = false; return this; }
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties m_60977_() { this.randomTicks = true; return this; }
        public Properties m_60996_() { this.isAir = true; return this; }
        public Properties m_280170_() { this.replaceable = true; return this; }
        public Properties m_278788_() { this.liquid = true; return this; }
        public Properties lootFrom(Supplier<? extends Block> block) { this.lootFrom = block; return this; }

        public boolean isAir() { return isAir; }
        public boolean hasCollision() { return hasCollision; }
        public boolean requiresCorrectTool() { return requiresCorrectTool; }
        public float explosionResistance() { return explosionResistance; }
        public boolean canOcclude() { return canOcclude; }
        public boolean replaceable() { return replaceable; }
        public boolean liquid() { return liquid; }
        public SoundType soundType() { return soundType; }
        public MapColor mapColor() { return mapColor; }
        public float destroyTime() { return destroyTime; }
        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }
        public Supplier<? extends Block> lootFrom() { return lootFrom; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState m_7160_();

        @Override
        protected StateDefinition<Block, BlockState> definition() { return owner.m_49965_(); }

        public Block m_60734_() { return owner; }

        public boolean m_60713_(Block block) { return owner == block; }

        public boolean m_204336_(TagKey<Block> tag) { return owner.tags().contains(tag); }

        public boolean m_60795_() { return owner.properties().isAir(); }

        public FluidState m_60819_() { return owner.m_5888_(m_7160_()); }

        public boolean m_60815_() { return owner.properties().canOcclude(); }

        public boolean m_280296_() {
            // Worked out from flags only: not air, not liquid, not replaceable and with collision;
            // Minecraft's version instead judges the size of the collision shape, unless the block
            // forces the answer.
            return !m_60795_() && !owner.properties().liquid() && !owner.properties().replaceable() && owner.properties().hasCollision();
        }

        /** blocksMotion: a solid block with collision (not liquid, plant or air). */
        public boolean m_280555_() { return m_280296_(); }

        public boolean m_60834_() { return owner.properties().requiresCorrectTool(); }

        public boolean m_60722_(net.minecraft.world.level.material.Fluid fluid) {
            return owner.properties().replaceable() || !m_280296_();
        }

        public boolean m_204341_(net.minecraft.core.HolderSet<Block> set) {
            for (net.minecraft.core.Holder<Block> holder : set) {
                if (holder.m_203334_() == owner) return true;
            }
            return false;
        }

        /** Forge: light given off here. */
        public int getLightEmission(BlockGetter level, BlockPos pos) { return m_60791_(); }

        /** Forge: the sound type, as the block answers it for this spot and entity. */
        public SoundType getSoundType(LevelReader level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
            return owner.getSoundType(m_7160_(), level, pos, entity);
        }

        /**
         * Also true for air or liquid settings that lack the replaceable flag, where Minecraft's
         * version reads only that flag.
         */
        public boolean m_247087_() { return m_60795_() || owner.properties().replaceable() || owner.properties().liquid(); }

        public boolean m_155947_() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }

        public int m_60791_() { return owner.properties().lightEmission(m_7160_()); }

        public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime(); }

        public SoundType m_60827_() { return owner.m_49962_(m_7160_()); }

        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return owner.properties().mapColor(); }

        public BlockState m_60715_(Mirror mirror) { return owner.m_6943_(m_7160_(), mirror); }

        public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(m_7160_(), rotation); }

        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
            return owner.m_5940_(m_7160_(), level, pos, CollisionContext.m_82749_());
        }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.m_5939_(m_7160_(), level, pos, context);
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return m_60742_(level, pos, CollisionContext.m_82749_());
        }

        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return Block.m_49916_(m_60812_(level, pos)); }

        public VoxelShape m_60768_(BlockGetter level, BlockPos pos) {
            return m_60812_(level, pos);
        }

        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            // Needs canOcclude as well as a full collision shape, where Minecraft's default tests
            // only the full collision shape and lets each block set its own test.
            return m_60815_() && Block.m_49916_(m_60812_(level, pos));
        }

        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            return m_60815_() && Block.m_49916_(m_60808_(level, pos));
        }

        public boolean m_60796_(BlockGetter level, BlockPos pos) {
            return owner.properties().hasCollision() && Block.m_49916_(m_60812_(level, pos));
        }

        public int m_60739_(BlockGetter level, BlockPos pos) {
            // Gives 0 for any state that is not solid-render, where Minecraft's default gives 1
            // when the block does not let skylight through.
            return m_60838_(level, pos) ? 15 : 0;
        }

        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
            return Block.m_49918_(m_60812_(level, pos), side);
        }

        /**
         * Always true here without asking the block, where Minecraft's version asks the block, so
         * blocks that override that check can fail it.
         */
        public boolean m_60710_(LevelReader level, BlockPos pos) { return true; }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("Block{" + owner + "}");
            if (!m_61148_().isEmpty()) {
                out.append('[');
                boolean first = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : m_61148_().entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    out.append(e.getKey().m_61708_()).append('=').append(e.getValue());
                }
                out.append(']');
            }
            return out.toString();
        }
    }
}
