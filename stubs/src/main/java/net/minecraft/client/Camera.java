// Stand-in for Minecraft's Camera: the view position, rotation and the fluid the view is in.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private FogType fluid = FogType.NONE;

    public Vec3 m_90583_() { return position; }
    public void m_90584_(Vec3 position) { this.position = position; }
    public BlockPos m_90588_() { return BlockPos.m_274446_(position); }

    /** Turns the camera: yaw about Y (degrees, clockwise seen from above), then pitch. */
    public void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    public Vector3f m_253058_() { return forwards; }
    public Vector3f m_253028_() { return up; }
    public Vector3f m_252775_() { return left; }
    /**
     * This gives whatever setFluid last stored, NONE at first. Minecraft's Camera works out the
     * fog type from the level at the view position.
     */
    public FogType m_167685_() { return fluid; }
    public void setFluid(FogType fluid) { this.fluid = fluid; }
}
