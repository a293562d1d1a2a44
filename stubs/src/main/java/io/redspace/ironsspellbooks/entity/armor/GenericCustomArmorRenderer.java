// Stand-in for Iron's Spellbooks' GenericCustomArmorRenderer: a GeckoLib armor renderer for a given model.
package io.redspace.ironsspellbooks.entity.armor;

import net.minecraft.world.item.Item;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class GenericCustomArmorRenderer<T extends Item & GeoItem> extends GeoArmorRenderer<T> {
    public GenericCustomArmorRenderer(GeoModel<T> model) {
        super(model);
    }
}
