// Stand-in for Minecraft's StreamTagVisitor: something a saved tag is streamed through while being scanned.
package net.minecraft.nbt;

public interface StreamTagVisitor {
}
