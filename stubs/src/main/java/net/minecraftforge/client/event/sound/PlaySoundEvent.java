// Stand-in for Forge's PlaySoundEvent: posted when a sound is about to play; listeners may replace it.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final String name;
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.originalSound = sound;
        this.sound = sound;
        this.name = sound.m_7904_().m_135815_();
    }

    public String getName() { return name; }
    public SoundInstance getOriginalSound() { return originalSound; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance sound) { this.sound = sound; }
}
