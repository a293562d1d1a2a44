// Stand-in for Minecraft's MusicManager: picks and plays background music.
package net.minecraft.client.sounds;

public class MusicManager {
}
