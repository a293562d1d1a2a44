// Stand-in for Minecraft's WeighedSoundEvents: the sounds registered under one event id.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    public void add(Sound sound) { sounds.add(sound); }

    public Sound m_213718_(RandomSource random) {
        return sounds.isEmpty() ? SoundManager.f_120344_ : sounds.get(random.m_188503_(sounds.size()));
    }
}
