// Stand-in for Minecraft's AudioStream: decoded audio data.
package net.minecraft.client.sounds;

import java.io.Closeable;

public interface AudioStream extends Closeable {
}
