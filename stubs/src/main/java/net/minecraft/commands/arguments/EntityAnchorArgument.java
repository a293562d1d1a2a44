// Stand-in for Minecraft's EntityAnchorArgument: which point of an entity (feet or eyes) to use.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) { this.name = name; }

        /** apply(entity) */
        public Vec3 m_90377_(Entity entity) { return this == EYES ? entity.m_146892_() : entity.m_20182_(); }
        /** apply(origin, entity eye offset) */
        public Vec3 m_90381_(Vec3 origin, double eyeHeight) { return this == EYES ? new Vec3(origin.f_82479_, origin.f_82480_ + eyeHeight, origin.f_82481_) : origin; }
        public static Anchor m_90384_(String name) {
            for (Anchor a : values()) if (a.name.equals(name)) return a;
            return null;
        }
    }
}
