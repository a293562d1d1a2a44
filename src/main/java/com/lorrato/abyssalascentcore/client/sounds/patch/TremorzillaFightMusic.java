/*
 * Drives a looping theme from the client tick. set(true) makes the next end-of-tick start a Theme
 * unless an unfaded one is still reported by the sound manager's m_120403_. set(false) makes each
 * tick mark the current Theme as fading and drop the reference once m_120403_ turns false. The
 * fighting flag is volatile so a write from any thread is seen by the tick, while playing is
 * changed only inside the event handlers.
 */
package com.lorrato.abyssalascentcore.client.sounds.patch;

import com.lorrato.abyssalascentcore.client.sounds.BossMusicSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Plays Fossil's music_anu theme while a Tremorzilla fight is on, and fades it out once the fight ends. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class TremorzillaFightMusic {
    /** The theme sound event, played on the boss music category when there is one. */
    private static final ResourceLocation THEME = new ResourceLocation("fossil", "music_anu");
    /** Volume dropped each tick while fading; 50 ticks from full volume to silence. */
    private static final float FADE_PER_TICK = 0.02F;

    private static volatile boolean fighting;
    private static Theme playing;

    private TremorzillaFightMusic() {
    }

    /** Sets whether a fight is currently on. */
    public static void set(boolean now) {
        fighting = now;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // A fading Theme counts as inactive, so a fight that resumes during a fade starts a fresh
        // Theme; the old instance keeps fading on its own ticks.
        boolean active = playing != null && minecraft.m_91106_().m_120403_(playing) && !playing.fadingOut();

        if (fighting) {
            // Without f_91073_ the start simply waits; the check repeats every tick while fighting
            // stays true.
            if (!active && minecraft.f_91073_ != null) {
                start(minecraft);
            }
        } else if (playing != null) {
            // Repeated every tick while not fighting; it only sets a flag, and the actual volume
            // drop happens in Theme's own tick.
            playing.fadeOut();

            if (!minecraft.m_91106_().m_120403_(playing)) {
                // Clearing the reference lets the next fight build a new Theme instead of testing
                // a finished one.
                playing = null;
            }
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        fighting = false;
        // The reference is dropped without fading, leaving any still-held sound to the sound
        // manager.
        playing = null;
    }

    private static void start(Minecraft minecraft) {
        SoundEvent theme = ForgeRegistries.SOUND_EVENTS.getValue(THEME);

        // With no registry entry, playing stays unset, so every tick of the fight retries the
        // lookup.
        if (theme == null) {
            return;
        }

        SoundSource category = BossMusicSounds.category();
        playing = new Theme(theme, category != null ? category : SoundSource.MUSIC);
        minecraft.m_91106_().m_120367_(playing);
    }

    private static final class Theme extends AbstractTickableSoundInstance {
        private boolean fading;

        Theme(SoundEvent event, SoundSource category) {
            super(event, category, RandomSource.m_216327_());
            this.f_119573_ = 1.0F;
            this.f_119578_ = false;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        boolean fadingOut() {
            return fading;
        }

        void fadeOut() {
            fading = true;
        }

        @Override
        public void m_7788_() {
            if (fading) {
                // Starting from the 1.0 set in the constructor, 0.02 per tick reaches zero after
                // about 50 ticks, when the <= test calls m_119609_.
                this.f_119573_ -= FADE_PER_TICK;

                if (this.f_119573_ <= 0.0F) {
                    this.m_119609_();
                }
            }
        }
    }
}
