// Stand-in for Minecraft's Block: a kind of block, its states and its overridable behaviour.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.IdMapper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    /** Numbers for block states: each registered block's states get theirs as it enters the block registry. */
    public static final IdMapper<BlockState> f_49791_ = new IdMapper<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** The block tags this block is in (filled by whoever loads tags). */
    public Set<TagKey<Block>> tags() {
        return tags;
    }

    /** The state's number; 0 (air's) for a state with none. */
    public static int m_49956_(BlockState state) {
        return Math.max(f_49791_.m_7447_(state), 0);
    }

    public static BlockState m_49803_(int id) {
        BlockState state = f_49791_.m_7942_(id);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** What the block drops when broken: one of its item, unless it has none. */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        // Minecraft rolls the block's loot table with the level and context, while this stub
        // ignores level, position and block entity and gives a single item, taken from the
        // loot-from block when one is set.
        Block block = state.m_60734_();
        if (block.properties().lootFrom() != null) block = block.properties().lootFrom().get();
        Item item = block.m_5456_();
        if (state.m_60795_() || item == null || item == Items.f_41852_) return new java.util.ArrayList<>();
        return new java.util.ArrayList<>(List.of(new ItemStack(item)));
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also skips the drop when the block-drops game rule is off, and it scatters the
        // item near the centre with a pickup delay, while this stub checks only the client side
        // and an empty stack and drops the item exactly at the centre.
        if (level.f_46443_ || stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(item);
    }

    public static boolean m_49916_(VoxelShape shape) {
        // Minecraft compares the whole shape with the unit cube, while here one box must reach all
        // six faces by itself, so a full cube built from several boxes counts as not full.
        for (AABB box : shape.m_83299_()) {
            if (box.f_82288_ <= 0 && box.f_82289_ <= 0 && box.f_82290_ <= 0
                    && box.f_82291_ >= 1 && box.f_82292_ >= 1 && box.f_82293_ >= 1) return true;
        }
        return false;
    }

    public static boolean m_49918_(VoxelShape shape, Direction face) {
        // As above, a single box must fill the face by itself, while Minecraft checks the face of
        // the shape as a whole.
        for (AABB box : shape.m_83299_()) {
            boolean touches = switch (face) {
                case DOWN -> box.f_82289_ <= 0;
                case UP -> box.f_82292_ >= 1;
                case NORTH -> box.f_82290_ <= 0;
                case SOUTH -> box.f_82293_ >= 1;
                case WEST -> box.f_82288_ <= 0;
                case EAST -> box.f_82291_ >= 1;
            };
            boolean covers = switch (face.m_122434_()) {
                case X -> box.f_82289_ <= 0 && box.f_82292_ >= 1 && box.f_82290_ <= 0 && box.f_82293_ >= 1;
                case Y -> box.f_82288_ <= 0 && box.f_82291_ >= 1 && box.f_82290_ <= 0 && box.f_82293_ >= 1;
                case Z -> box.f_82288_ <= 0 && box.f_82291_ >= 1 && box.f_82289_ <= 0 && box.f_82292_ >= 1;
            };
            if (touches && covers) return true;
        }
        return false;
    }

    @Override
    public Item m_5456_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? Items.f_41852_ : item;
    }

    public float m_155943_() {
        return properties().destroyTime();
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public boolean m_6104_(BlockState state, BlockState neighbour, Direction direction) {
        return false;
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_60795_() ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties().hasCollision() ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public SoundType m_49962_(BlockState state) {
        return properties().soundType();
    }

    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        return m_49962_(state);
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id != null ? id.toString() : Blocks.nameOf(this);
    }
}
