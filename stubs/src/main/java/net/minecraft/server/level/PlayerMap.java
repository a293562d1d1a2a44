// Stand-in for Minecraft's PlayerMap: which players the server tracks chunks for; only its type is named (by a mixin's target), so it holds nothing.
package net.minecraft.server.level;

public final class PlayerMap {
}
