// Stand-in for Minecraft's ComponentContents: what a text component shows before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() {
        public String text() { return ""; }
        @Override public String toString() { return "empty"; }
    };

    /** The plain text of these contents. */
    String text();
}
