// Stand-in for Minecraft's HolderOwner: whatever owns holders (a registry or a lookup).
package net.minecraft.core;

public interface HolderOwner<T> {
}
