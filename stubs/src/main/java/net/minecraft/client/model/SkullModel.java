// Stand-in for Minecraft's SkullModel: a head-shaped skull model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class SkullModel extends SkullModelBase {
    private final ModelPart root;
    protected final ModelPart f_103806_;

    public SkullModel(ModelPart root) {
        this.root = root;
        this.f_103806_ = root.m_171324_("head");
    }

    @Override
    public void m_6251_(float animation, float yaw, float pitch) {
        f_103806_.f_104204_ = yaw * ((float) Math.PI / 180F);
        f_103806_.f_104203_ = pitch * ((float) Math.PI / 180F);
    }
}
