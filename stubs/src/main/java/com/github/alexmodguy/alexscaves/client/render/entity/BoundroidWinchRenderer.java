// Stand-in for Alex's Caves' BoundroidWinchRenderer: draws the boundroid's winch chain; drawing does nothing.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.Vec3;

public final class BoundroidWinchRenderer {
    private BoundroidWinchRenderer() {}

    public static void renderChain(Vec3 to, PoseStack pose, VertexConsumer buffer, int light, int overlay) {
    }
}
