// Stand-in for PureScale's config: the upscaler settings, saved as JSON under config/.
package com.purescale.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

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
    private static final Path FILE = Path.of("config", "purescale.json");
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
            if (Files.exists(FILE)) {
                try (Reader in = Files.newBufferedReader(FILE)) {
                    PurescaleConfig read = GSON.fromJson(in, PurescaleConfig.class);
                    if (read != null) instance = read;
                } catch (IOException | RuntimeException ignored) {
                    // a broken file leaves the defaults
                }
            }
        }
        return instance;
    }

    public void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer out = Files.newBufferedWriter(FILE)) {
                GSON.toJson(this, out);
            }
        } catch (IOException ignored) {
            // not saved; the live values stay
        }
    }
}
