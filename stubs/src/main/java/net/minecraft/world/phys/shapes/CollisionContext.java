// Stand-in for Minecraft's CollisionContext: who is asking for a collision shape (here: nobody in particular).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext m_82749_() {
        return EMPTY;
    }
}
