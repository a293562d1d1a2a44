// Stand-in for Mojang's InputConstants: key and mouse button codes.
package com.mojang.blaze3d.platform;

import java.util.Objects;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Each call makes a new Key; the game reuses one cached Key per code, though equals and
         * hashCode still match here.
         */
        public Key m_84895_(int value) { return new Key(this, value); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        /**
         * Gives names like key.keysym.65, not the game's own key names.
         */
        public String m_84874_() { return "key." + type.name().toLowerCase() + "." + value; }

        @Override public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }
        @Override public int hashCode() { return Objects.hash(type, value); }
        @Override public String toString() { return m_84874_(); }
    }
}
