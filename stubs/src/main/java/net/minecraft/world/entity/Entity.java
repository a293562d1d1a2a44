// Stand-in for Minecraft's Entity: an entity in a level with position, rotation, motion, riders and saved data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_201939_;
    public boolean f_19811_;
    public int f_19797_;
    public float f_19789_;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean invulnerable;
    private int airSupply = 300;
    private boolean shiftKeyDown;
    protected final SynchedEntityData f_19804_;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean addedToWorld;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Forge posts EntityEvent.Size for the type's size as the entity is made, as m_6210_ does later.
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
        m_6210_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    // Position
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_20219_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_146884_(Vec3 pos) { m_20219_(pos); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot); m_146926_(xRot);
    }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // Size and eyes
    /** refreshDimensions: the type's size, as Forge's EntityEvent.Size leaves it (size and eye height). */
    public void m_6210_() {
        EntityDimensions size = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        EntityEvent.Size event = new EntityEvent.Size(this, Pose.STANDING, dimensions, size, eyeHeight, size.f_20378_ * 0.85F);
        MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = event.getNewEyeHeight();
    }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return eyeHeight; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partial) {
        Vec3 p = m_20318_(partial);
        return new Vec3(p.f_82479_, p.f_82480_ + m_20192_(), p.f_82481_);
    }
    public AABB m_20191_() { return dimensions.m_20384_(x, y, z); }
    /** getBoundingBoxForCulling */
    public AABB m_6921_() { return m_20191_(); }
    /** setOldPosAndRot: the previous-tick position and rotation catch up with the current ones. */
    public void m_146867_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }
    private boolean noGravity;
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20068_() { return noGravity; }

    // Rotation
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_5675_(float partial) { return partial == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partial; }
    public float m_5686_(float partial) { return partial == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partial; }
    public float m_6080_() { return yRot; }
    public void m_5616_(float yHeadRot) { }
    public void m_5618_(float yBodyRot) { }
    /** Turns to face the target, measured from the eyes or the feet. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
        m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        m_5616_(yRot);
        f_19860_ = xRot;
        f_19859_ = yRot;
    }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(m_5686_(partial), m_5675_(partial)); }

    // Motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    /** move: a move down stops on the first block below that blocks motion, landing the entity there. */
    public void m_6478_(MoverType type, Vec3 motion) {
        double nx = x + motion.f_82479_, nz = z + motion.f_82481_, dy = motion.f_82480_;
        BlockPos below = null;
        for (int by = (int) Math.floor(y) - 1; dy < 0 && level != null && below == null && by >= Math.floor(y + dy); by--) {
            BlockPos at = BlockPos.m_274561_(nx, by, nz);
            if (level.m_8055_(at).m_280555_()) { below = at; dy = by + 1 - y; }
        }
        m_6034_(nx, y + dy, nz);
        onGround = below != null;
        m_7840_(dy, onGround, below == null ? null : level.m_8055_(below), below);
    }
    // Only a move that lands puts an entity on the ground.
    private boolean onGround;
    public boolean m_20096_() { return onGround; }
    public void m_183634_() { f_19789_ = 0; }
    /** checkFallDamage: falling adds up the distance; landing takes the fall (m_142535_) and clears it. */
    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (!onGround) {
            if (dy < 0) f_19789_ -= (float) dy;
            return;
        }
        // Goes straight to m_142535_ with multiplier 1, where the game lets the landed-on block's
        // fallOn decide, so hay, slime and beds change nothing here.
        if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().m_268998_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("fall")), null, null));
        m_183634_();
    }
    /** causeFallDamage: a plain entity takes none. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public boolean m_6109_() { return true; }

    // Ticking and removal
    public void m_8119_() { m_6075_(); }
    /** baseTick */
    public void m_6075_() {
        // Only saves the old position and counts the tick; the game's baseTick also updates fluid
        // contact, fire, lava, portals and the fall out of the world.
        m_146867_();
        f_19797_++;
    }
    /** checkDespawn: a plain entity stays. */
    public void m_6043_() { }
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    /**
     * Ejects the passengers but not the entity's own ride, and a later call overwrites the reason;
     * the game keeps the first reason and dismounts a killed or discarded entity.
     */
    public void m_142687_(RemovalReason reason) {
        this.removalReason = reason;
        m_20153_();
        // The level lets go of a removed entity at once, as the game's entity manager does.
        if (addedToWorld && level != null) level.removeEntity(this);
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_146912_() { this.removalReason = null; }
    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }
    public void onRemovedFromWorld() { addedToWorld = false; }

    // Passengers and vehicles
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public LivingEntity m_6688_() { return null; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public Entity m_20202_() { return vehicle; }
    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }
    /**
     * force is ignored and a ride on one's own passenger chain is not refused; the game refuses
     * such loops and, unless forced, checks that both entities allow the ride.
     */
    public boolean m_7998_(Entity target, boolean force) {
        if (target == this || target == vehicle) return false;
        // Forge's EntityMountEvent: a canceled mount is refused.
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, target, level, true))) return false;
        m_8127_();
        vehicle = target;
        target.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null || MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, false))) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }
    public void m_20153_() {
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }
    public double m_6049_() { return 0.0; }

    // State flags
    // Fluids are read from the level: at the feet for "in", at the eyes for "eye in".
    private boolean fluidAt(BlockPos pos, TagKey<Fluid> tag) {
        return level != null && level.m_6425_(pos).m_205070_(tag);
    }
    public boolean m_20069_() { return fluidAt(m_20183_(), FluidTags.f_13131_); }
    public boolean m_20077_() { return fluidAt(m_20183_(), FluidTags.f_13132_); }
    public boolean m_204029_(TagKey<Fluid> tag) { return fluidAt(BlockPos.m_274561_(x, m_20188_() - 0.11111111, z), tag); }
    // Nothing on the stand-in host sets an entity alight, sprinting or invisible.
    public boolean m_6060_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_20142_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public boolean m_20145_() { return false; }
    // Swimming is the flag the entity sets; the swimming pose follows it.
    private boolean swimming;
    public void m_20282_(boolean swimming) { this.swimming = swimming; }
    public boolean m_6069_() { return swimming; }
    public boolean m_6067_() { return swimming; }
    public boolean m_5833_() { return false; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { this.airSupply = air; }
    public int m_6062_() { return 300; }

    // Damage
    public DamageSources m_269291_() { return level.m_269111_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public boolean m_6087_() { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * Only the flag counts; the game also makes a removed entity immune, lets damage tagged
     * bypasses_invulnerability and creative players through, and applies fire and fall immunity.
     */
    public boolean m_6673_(DamageSource source) { return invulnerable; }

    // Names, tags and saved data
    public Component m_7755_() { return customName != null ? customName : type == null ? Component.m_237113_("entity") : type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(Component name) { this.customName = name; }
    /**
     * No limit; the game refuses a new tag once an entity has 1024.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public SynchedEntityData m_20088_() { return f_19804_; }

    // Drops
    public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); }
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    /**
     * Also drops on the client side and sets no pickup delay; the game returns null on the client
     * and gives the item its default pickup delay.
     */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.m_7967_(item);
        return item;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) { }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Forge's dimension change: the teleporter places this entity in the destination level. */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        // Moves this same object; the game's version puts a new copy of the entity in the
        // destination, removes the old one as CHANGED_DIMENSION and returns the copy.
        if (!(level instanceof ServerLevel current) || m_213877_()) return null;
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                dest -> new PortalInfo(m_20182_(), m_20184_(), yRot, xRot));
        if (info == null) return null;
        return teleporter.placeEntity(this, current, destination, yRot, spawnPortal -> {
            m_8127_();
            m_20153_();
            current.removeEntity(this);
            m_284535_(destination);
            m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            m_20256_(info.f_77677_);
            destination.m_7967_(this);
            return this;
        });
    }

    // Forge multipart entities
    public boolean isMultipartEntity() { return false; }
    public PartEntity<?>[] getParts() { return null; }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    /** saveWithoutId: position and rotation, then the entity's own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes five plain keys and nothing else; the game stores position and rotation as Pos
        // and Rotation lists and adds motion, UUID, air, fall distance and more.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128350_("YRot", yRot); tag.m_128350_("XRot", xRot);
        m_7380_(tag);
        return tag;
    }
    /** load: the reverse of m_20240_. */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        yRot = tag.m_128457_("YRot"); xRot = tag.m_128457_("XRot");
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
