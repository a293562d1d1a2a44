// Stand-in for Minecraft's SoundManager: keeps the playing sounds in a list and ticks the tickable ones; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    public static final Sound f_120344_ = new Sound(new ResourceLocation("meta:missing_sound"));
    /** Sounds started and not yet stopped, in the order they started. */
    public final List<SoundInstance> playing = new ArrayList<>();
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();

    public WeighedSoundEvents m_120384_(ResourceLocation location) { return registry.get(location); }

    public void register(ResourceLocation location, WeighedSoundEvents events) { registry.put(location, events); }

    /** Starts the sound after Forge's PlaySoundEvent, whose listeners may replace it or drop it (null). */
    public void m_120367_(SoundInstance sound) {
        net.minecraftforge.client.event.sound.PlaySoundEvent event = new net.minecraftforge.client.event.sound.PlaySoundEvent(sound);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null) return;
        sound.m_6775_(this);
        // As the game's sound engine: a sound at volume 0 that cannot start silent is not played.
        if (sound.m_7769_() == 0.0F && !sound.m_7784_()) return;
        playing.add(sound);
    }

    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    public void m_120386_(ResourceLocation location, SoundSource source) {
        playing.removeIf(s -> (location == null || s.m_7904_().equals(location)) && (source == null || s.m_8070_() == source));
    }

    public void m_120389_(boolean paused) {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.m_7788_();
                if (tickable.m_7801_()) playing.remove(sound);
            }
        }
    }
}
