// Stand-in for Immersive Portals' Portal: an entity whose rectangle shows and leads to an area of another (or the same) dimension.
package qouteall.imm_ptl.core.portal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Portal extends Entity {
    public static final EntityType<Portal> entityType =
            EntityType.Builder.<Portal>m_20704_(Portal::new, MobCategory.MISC).m_20699_(1, 1).m_20712_("immersive_portals:portal");

    public double width;
    public double height;
    public Vec3 axisW = new Vec3(1, 0, 0);
    public Vec3 axisH = new Vec3(0, 1, 0);
    public ResourceKey<Level> dimensionTo;
    private Vec3 destination = Vec3.f_82478_;
    private double scaling = 1;
    public boolean isGlobalPortal;
    private boolean visible = true;
    private boolean interactable = true;
    private Vec3 normal;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Vec3 getOriginPos() { return m_20182_(); }

    public void setOriginPos(Vec3 origin) { m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_); }

    public Vec3 getDestPos() { return destination; }

    public void setDestination(Vec3 destination) { this.destination = destination; }

    public ResourceKey<Level> getDestDim() { return dimensionTo; }

    public void setDestinationDimension(ResourceKey<Level> dimension) { this.dimensionTo = dimension; }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW.m_82541_();
        this.axisH = axisH.m_82541_();
        this.width = width;
        this.height = height;
        updateCache();
    }

    public double getScale() { return scaling; }

    public void setScaleTransformation(double scale) { this.scaling = scale; }

    public boolean isVisible() { return visible; }

    public void setIsVisible(boolean visible) { this.visible = visible; }

    public boolean isInteractableBy(Player player) { return interactable && visible && isPortalValid(); }

    public void setInteractable(boolean interactable) { this.interactable = interactable; }

    /** Recomputes the cached normal from the two axes. */
    public void updateCache() {
        normal = axisW.m_82537_(axisH).m_82541_();
    }

    public Vec3 getNormal() {
        if (normal == null) updateCache();
        return normal;
    }

    /** The direction, on the destination side, in which the content behind the portal lies. */
    public Vec3 getContentDirection() {
        return transformLocalVec(getNormal().m_82548_()).m_82541_();
    }

    public void myUnsetRemoved() {
        m_146912_();
    }

    public boolean isPortalValid() {
        return dimensionTo != null && destination != null && axisW != null && axisH != null
                && width > 0 && height > 0 && m_9236_() != null;
    }

    public double getDistanceToPlane(Vec3 pos) {
        return pos.m_82546_(getOriginPos()).m_82526_(getNormal());
    }

    public boolean isInFrontOfPortal(Vec3 pos) {
        return getDistanceToPlane(pos) > 0;
    }

    /**
     * Only the scale is applied here. The Immersive Portals Portal also applies the portal's
     * rotation, which this stub does not model, so directions never turn on the destination side.
     */
    public Vec3 transformLocalVec(Vec3 local) { return local.m_82490_(scaling); }

    public Vec3 inverseTransformLocalVec(Vec3 local) { return local.m_82490_(1 / scaling); }

    public Vec3 transformPoint(Vec3 pos) {
        return destination.m_82549_(transformLocalVec(pos.m_82546_(getOriginPos())));
    }

    public Vec3 inverseTransformPoint(Vec3 pos) {
        return getOriginPos().m_82549_(inverseTransformLocalVec(pos.m_82546_(destination)));
    }

    /** Where the segment from {@code from} to {@code to} crosses the portal's rectangle from its front, or null. */
    @Nullable
    public Vec3 rayTrace(Vec3 from, Vec3 to) {
        double a = getDistanceToPlane(from);
        double b = getDistanceToPlane(to);
        if (a <= 0 || b > 0) return null;
        Vec3 hit = from.m_82549_(to.m_82546_(from).m_82490_(a / (a - b)));
        Vec3 offset = hit.m_82546_(getOriginPos());
        if (Math.abs(offset.m_82526_(axisW)) > width / 2 || Math.abs(offset.m_82526_(axisH)) > height / 2) return null;
        return hit;
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
        width = tag.m_128459_("width");
        height = tag.m_128459_("height");
        axisW = new Vec3(tag.m_128459_("axisWx"), tag.m_128459_("axisWy"), tag.m_128459_("axisWz"));
        axisH = new Vec3(tag.m_128459_("axisHx"), tag.m_128459_("axisHy"), tag.m_128459_("axisHz"));
        destination = new Vec3(tag.m_128459_("destinationX"), tag.m_128459_("destinationY"), tag.m_128459_("destinationZ"));
        dimensionTo = tag.m_128441_("dimensionTo")
                ? ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimensionTo"))) : null;
        scaling = tag.m_128441_("scale") ? tag.m_128459_("scale") : 1;
        visible = !tag.m_128441_("isVisible") || tag.m_128471_("isVisible");
        interactable = !tag.m_128441_("interactable") || tag.m_128471_("interactable");
        updateCache();
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128347_("width", width);
        tag.m_128347_("height", height);
        tag.m_128347_("axisWx", axisW.f_82479_);
        tag.m_128347_("axisWy", axisW.f_82480_);
        tag.m_128347_("axisWz", axisW.f_82481_);
        tag.m_128347_("axisHx", axisH.f_82479_);
        tag.m_128347_("axisHy", axisH.f_82480_);
        tag.m_128347_("axisHz", axisH.f_82481_);
        tag.m_128347_("destinationX", destination.f_82479_);
        tag.m_128347_("destinationY", destination.f_82480_);
        tag.m_128347_("destinationZ", destination.f_82481_);
        if (dimensionTo != null) tag.m_128359_("dimensionTo", dimensionTo.m_135782_().toString());
        tag.m_128347_("scale", scaling);
        tag.m_128379_("isVisible", visible);
        tag.m_128379_("interactable", interactable);
    }
}
