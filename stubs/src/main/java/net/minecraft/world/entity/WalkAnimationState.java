// Stand-in for Minecraft's WalkAnimationState: the limb swing position and speed of a walking animation.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void m_267566_(float target, float rate) {
        this.speedOld = this.speed;
        this.speed += (target - this.speed) * rate;
        this.position += this.speed;
    }

    public float m_267711_(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float m_267590_(float partial) { return position - speed * (1.0F - partial); }
}
