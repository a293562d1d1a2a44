/*
 * Builds the Upscaling options page and keeps its rows in step with each other. Every row reads
 * and writes through STORAGE, so most rows land in the live PurescaleConfig, while the profile,
 * adaptive, target fps and texture rows store their values in UpscalingConfig instead and ignore
 * the config handed to them. Each player change goes to changedByPlayer in Built. Picking a
 * profile copies that profile's values into the other rows. Any other change resets the profile
 * row to CUSTOM, and a new target fps also sets a suggested quality.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.google.common.collect.ImmutableList;
import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;
import com.lorrato.abyssalascentcore.client.config.UpscalingProfile;
import com.purescale.config.PurescaleConfig;

import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Function;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpact;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import me.jellysquid.mods.sodium.client.gui.options.control.ControlValueFormatter;
import me.jellysquid.mods.sodium.client.gui.options.control.CyclingControl;
import me.jellysquid.mods.sodium.client.gui.options.control.SliderControl;
import me.jellysquid.mods.sodium.client.gui.options.control.TickBoxControl;
import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

import net.minecraft.network.chat.Component;

import org.embeddedt.embeddium.api.OptionGUIConstructionEvent;

/**
 * The <em>Upscaling</em> page in the video settings screen: the profile picker with the adaptive
 * target, PureScale's upscaler options, frame generation and the extras.
 * <p>
 * Picking a profile shows that profile's values in the rows; changing any other row by hand marks
 * the profile custom.
 */
public final class UpscalingPage {
    /**
     * Prefix of every text key on the page, e.g. "abyssalascentcore.upscaling." + "target_fps" +
     * ".tooltip" for a tooltip.
     */
    private static final String KEY = "abyssalascentcore.upscaling.";

    /** Highest frame generation factor the slider offers. */
    private static final int MOST_FRAME_GEN = 5;

    /**
     * Looks up PurescaleConfig.get() on every read and save rather than keeping an instance, so
     * the options always act on the current config.
     */
    private static final OptionStorage<PurescaleConfig> STORAGE = new OptionStorage<PurescaleConfig>() {
        @Override
        public PurescaleConfig getData() {
            return PurescaleConfig.get();
        }

        @Override
        public void save() {
            PurescaleConfig.get().save();
        }
    };

    private UpscalingPage() {
    }

    /**
     * Each construction event gets a fresh Built, so the rows start from the values stored at that
     * moment rather than from an earlier screen.
     */
    public static void register() {
        OptionGUIConstructionEvent.BUS.addListener(raw -> {
            OptionGUIConstructionEvent event = (OptionGUIConstructionEvent) (Object) raw;
            event.addPage(new Built().page);
        });
    }

    /** The page and its options, built anew each time the settings screen is put together. */
    private static final class Built {
        final OptionPage page;

        /**
         * Built as a field initializer, so it exists before the constructor body runs and before
         * changedByPlayer can compare a source against it. Choosing a profile both records it and
         * applies it through PureScaleProfiles.apply.
         */
        private final UpscalingOption<UpscalingProfile> profile = cycle("profile", UpscalingProfile.class,
                OptionImpact.VARIES,
                (c, v) -> {
                    UpscalingConfig.setProfile(v);
                    PureScaleProfiles.apply(v);
                },
                c -> UpscalingConfig.profile());

        private final UpscalingOption<Boolean> enabled;
        private final UpscalingOption<PurescaleConfig.UpscaleMode> mode;
        private final UpscalingOption<PurescaleConfig.Quality> quality;
        private final UpscalingOption<Integer> sharpness;
        private final UpscalingOption<Integer> frameGen;
        private final UpscalingOption<Boolean> lowLatency;
        private final UpscalingOption<Boolean> fxaa;
        private final UpscalingOption<Integer> targetFps;

        /**
         * adaptive, textures and overlay stay local because changedByPlayer never singles them
         * out, yet changing them still marks the profile custom.
         */
        Built() {
            UpscalingOption<Boolean> adaptive = toggle("adaptive",
                    (c, v) -> UpscalingConfig.setAdaptive(v),
                    c -> UpscalingConfig.adaptive());
            // 30 to 240 fps in steps of 5; qualityFor maps these values to a suggested quality.
            targetFps = slider("target_fps", 30, 240, 5,
                    value -> Component.m_237110_(KEY + "target_fps.value", value),
                    (c, v) -> UpscalingConfig.setTargetFps(v),
                    c -> UpscalingConfig.targetFps());

            enabled = toggle("enabled", (c, v) -> c.enabled = v, c -> c.enabled);
            mode = cycle("mode", PurescaleConfig.UpscaleMode.class, OptionImpact.VARIES,
                    (c, v) -> c.mode = v, c -> c.mode);
            quality = cycle("quality", PurescaleConfig.Quality.class, OptionImpact.HIGH,
                    (c, v) -> c.quality = v, c -> c.quality);

            // Shown as a whole percent but stored as a fraction: 35 is saved as 0.35, and a stored
            // 0.347 reads back as round(34.7) = 35.
            UpscalingOption<Integer> textures = slider("texture_sharpness", 0, 100, 5,
                    ControlValueFormatter.percentage(),
                    (c, v) -> UpscalingConfig.setMipBiasStrength(v / 100.0),
                    c -> (int) Math.round(UpscalingConfig.mipBiasStrength() * 100.0));
            // Same percent-to-fraction mapping as textures, kept as a float in the PureScale
            // config: 50 becomes 0.5f.
            sharpness = slider("sharpness", 0, 100, 5, ControlValueFormatter.percentage(),
                    (c, v) -> c.sharpness = v / 100.0f,
                    c -> Math.round(c.sharpness * 100.0f));
            // A factor of 1 means no generated frames, and reads as off.
            frameGen = slider("frame_gen", 1, 5, 1,
                    value -> value <= 1
                            ? Component.m_237115_(KEY + "frame_gen.off")
                            : Component.m_237110_(KEY + "frame_gen.value", value),
                    (c, v) -> c.fgFactor = v,
                    c -> Math.min(Math.max(c.fgFactor, 1), MOST_FRAME_GEN));
            lowLatency = toggle("low_latency",
                    (c, v) -> c.lowLatency = v, c -> c.lowLatency);
            fxaa = toggle("fxaa", (c, v) -> c.fxaa = v, c -> c.fxaa);

            UpscalingOption<Boolean> overlay = toggle("overlay",
                    (c, v) -> c.showOverlay = v, c -> c.showOverlay);

            // The groups appear on the page in this order, with profile, adaptive and target fps
            // kept together at the top.
            OptionGroup profiles = OptionGroup.createBuilder().add(profile).add(adaptive).add(targetFps).build();
            OptionGroup upscaler = OptionGroup.createBuilder().add(enabled).add(mode).add(quality).add(textures).add(sharpness).build();
            OptionGroup frames = OptionGroup.createBuilder().addConditionally(true, () -> frameGen).add(lowLatency)
                    .build();
            OptionGroup extras = OptionGroup.createBuilder().add(fxaa).add(overlay).build();

            // The page title uses KEY + "page", and the four groups follow in the order built
            // above.
            page = new OptionPage(Component.m_237115_(KEY + "page"),
                    ImmutableList.of(profiles, upscaler, frames, extras));
        }

        /**
         * A control changed by the player. Picking a profile shows its values; any other change
         * marks the profile custom, and a new target fps also suggests a quality to match it.
         */
        private void changedByPlayer(UpscalingOption<?> source) {
            // The profile row is told apart by identity, so it must be the same object that was
            // added to the page.
            if (source == profile) {
                showProfile(profile.getValue());
            } else {
                if (source == targetFps) {
                    // Example: a target of 60 falls in the 46–75 band, so quality is set to
                    // BALANCED.
                    quality.setQuietly(qualityFor(targetFps.getValue()));
                }
                // Runs for every other row, the target fps row included, so any manual edit leaves
                // the profile showing CUSTOM.
                profile.setQuietly(UpscalingProfile.CUSTOM);
            }
        }

        /** Show the picked profile's values in the rows, only for the rows the profile defines. */
        private void showProfile(UpscalingProfile chosen) {
            // AUTO is never shown as such; PureScaleProfiles.resolveAuto picks the concrete
            // profile whose values are copied.
            UpscalingProfile shown = chosen == UpscalingProfile.AUTO
                    ? PureScaleProfiles.resolveAuto()
                    : chosen;
            if (shown == UpscalingProfile.CUSTOM) {
                return; // the rows are left exactly as they are
            }
            // The enabled row is always set first. When the profile is off, the remaining rows
            // keep whatever they showed before.
            enabled.setQuietly(shown.enabled);
            if (!shown.enabled) {
                return; // off carries no rows
            }
            // A null field means the profile leaves that row alone. Mode and quality are held as
            // constant names, and Enum.valueOf throws IllegalArgumentException for a name that
            // matches no constant.
            if (shown.mode != null) {
                mode.setQuietly(PurescaleConfig.UpscaleMode.valueOf(shown.mode));
            }
            if (shown.quality != null) {
                quality.setQuietly(PurescaleConfig.Quality.valueOf(shown.quality));
            }
            if (shown.sharpness != null) {
                // Stored as a fraction, shown as a percent: 0.75 becomes 75.
                sharpness.setQuietly(Math.round(shown.sharpness * 100.0f));
            }
            if (shown.fxaa != null) {
                fxaa.setQuietly(shown.fxaa);
            }
            if (shown.lowLatency != null) {
                lowLatency.setQuietly(shown.lowLatency);
            }
            if (shown.frameGenFactor != null) {
                // Clamped to the slider's 1..MOST_FRAME_GEN, the same clamp its getter uses: a
                // factor of 0 shows as 1, which reads as off, and 8 shows as 5.
                frameGen.setQuietly(Math.min(Math.max(shown.frameGenFactor, 1), MOST_FRAME_GEN));
            }
        }

        /** The quality suggested for a target frame rate: the higher the target, the lower the quality. */
        private static PurescaleConfig.Quality qualityFor(int fps) {
            // The bounds are inclusive. On the slider's 5-step values, 30–45 gives QUALITY, 50–75
            // BALANCED, 80–120 PERFORMANCE and 125–240 ULTRA_PERFORMANCE.
            if (fps <= 45) {
                return PurescaleConfig.Quality.QUALITY;
            }
            if (fps <= 75) {
                return PurescaleConfig.Quality.BALANCED;
            }
            if (fps <= 120) {
                return PurescaleConfig.Quality.PERFORMANCE;
            }
            return PurescaleConfig.Quality.ULTRA_PERFORMANCE;
        }

        /**
         * A tick box with no impact label, wired to changedByPlayer like every row the factories
         * make.
         */
        private UpscalingOption<Boolean> toggle(String id, BiConsumer<PurescaleConfig, Boolean> set,
                                                Function<PurescaleConfig, Boolean> get) {
            return new UpscalingOption<>(STORAGE, id, Boolean.class, name(id), tooltip(id), null,
                    set, get, TickBoxControl::new, this::changedByPlayer);
        }

        @SuppressWarnings("unchecked")
        private <T extends Enum<T>> UpscalingOption<T> cycle(String id, Class<T> type, OptionImpact impact,
                                                             BiConsumer<PurescaleConfig, T> set,
                                                             Function<PurescaleConfig, T> get) {
            // One label per enum constant, in declaration order, keyed as KEY + id + "." + the
            // lowercased name, e.g. "abyssalascentcore.upscaling.quality.balanced".
            Component[] names = Arrays.stream(type.getEnumConstants())
                    .map(constant -> Component.m_237115_(KEY + id + "." + constant.name().toLowerCase()))
                    .toArray(Component[]::new);
            return new UpscalingOption<>(STORAGE, id, type, name(id), tooltip(id), impact, set, get,
                    option -> new CyclingControl<>(option, type, names),
                    this::changedByPlayer);
        }

        /**
         * min, max and step go straight to the SliderControl, so a getter that returns a value
         * outside them relies on its own clamping, as frame_gen does.
         */
        private UpscalingOption<Integer> slider(String id, int min, int max, int step,
                                                ControlValueFormatter formatter,
                                                BiConsumer<PurescaleConfig, Integer> set,
                                                Function<PurescaleConfig, Integer> get) {
            return new UpscalingOption<>(STORAGE, id, Integer.class, name(id), tooltip(id), null,
                    set, get, option -> new SliderControl(option, min, max, step, formatter),
                    this::changedByPlayer);
        }

        /**
         * The row's label key is the prefix plus the id alone; tooltip adds ".tooltip".
         */
        private static Component name(String id) {
            return Component.m_237115_(KEY + id);
        }

        private static Component tooltip(String id) {
            return Component.m_237115_(KEY + id + ".tooltip");
        }
    }
}
