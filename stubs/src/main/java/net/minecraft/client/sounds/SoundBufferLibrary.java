// Stand-in for Minecraft's SoundBufferLibrary: opens audio streams; there is no audio here, so none opens.
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation location, boolean looping) {
        return CompletableFuture.failedFuture(new java.io.FileNotFoundException("no audio on the stand-in: " + location));
    }
}
