// Stand-in for GeckoLib's GeoArmorRenderer: a humanoid armor model drawn from a geo model (draws nothing here).
package software.bernie.geckolib.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel {
    private final GeoModel<T> model;
    protected Entity currentEntity;
    protected ItemStack currentStack;
    protected EquipmentSlot currentSlot;
    protected HumanoidModel<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(emptyHumanoid());
        this.model = model;
    }

    // These parts have no cubes, so the model draws nothing. GeckoLib's renderer draws the geo
    // model's bones instead.
    private static ModelPart emptyHumanoid() {
        Map<String, ModelPart> parts = new java.util.HashMap<>();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(name, new ModelPart(List.of(), Map.of()));
        }
        return new ModelPart(List.of(), parts);
    }

    public GeoModel<T> getGeoModel() { return model; }

    /** Remembers what is about to be drawn and takes the base model's pose. */
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.baseModel = baseModel;
        if (baseModel != null) {
            f_102808_.m_104315_(baseModel.f_102808_);
            f_102809_.m_104315_(baseModel.f_102809_);
            f_102810_.m_104315_(baseModel.f_102810_);
            f_102811_.m_104315_(baseModel.f_102811_);
            f_102812_.m_104315_(baseModel.f_102812_);
            f_102813_.m_104315_(baseModel.f_102813_);
            f_102814_.m_104315_(baseModel.f_102814_);
        }
    }

    public ItemStack getCurrentStack() { return currentStack; }

    public EquipmentSlot getCurrentSlot() { return currentSlot; }
}
