// Stand-in for PureScale's config: the upscaler settings, saved as JSON in the game's config folder.
package com.purescale.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.fml.loading.FMLPaths;

public class PurescaleConfig {
    public enum UpscaleMode { FSR1, FSR3 }

    public enum Quality {
        ULTRA_PERFORMANCE(3.0), PERFORMANCE(2.0), BALANCED(1.7), QUALITY(1.5);

        public final double scale;

        Quality(double scale) {
            this.scale = scale;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static PurescaleConfig instance;

    public boolean enabled = true;
    public UpscaleMode mode = UpscaleMode.FSR3;
    public Quality quality = Quality.BALANCED;
    public float sharpness = 0.5f;
    public boolean fxaa;
    public boolean lowLatency;
    public int fgFactor = 1;
    public int fgMinRealFps = 30;
    public boolean lowFpsRescue;
    public boolean showOverlay;

    /** The settings, read from the file the first time (defaults when there is none). */
    public static synchronized PurescaleConfig get() {
        if (instance == null) {
            instance = new PurescaleConfig();
            Path file = file();
            if (Files.exists(file)) {
                try (Reader in = Files.newBufferedReader(file)) {
                    PurescaleConfig read = GSON.fromJson(in, PurescaleConfig.class);
                    if (read != null) instance = read;
                } catch (IOException | RuntimeException ignored) {
                    // a broken file leaves the defaults
                }
            }
        }
        return instance;
    }

    private static Path file() { return FMLPaths.CONFIGDIR.get().resolve("purescale.json"); }

    public void save() {
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                GSON.toJson(this, out);
            }
        } catch (IOException ignored) {
            // not saved; the live values stay
        }
    }
}
