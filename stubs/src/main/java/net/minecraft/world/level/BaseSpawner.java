// Stand-in for Minecraft's BaseSpawner: the spawning logic of a mob spawner block or minecart.
package net.minecraft.world.level;

public abstract class BaseSpawner {
}
