// Stand-in for Minecraft's Options: the client settings the mod reads.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    public String f_92075_ = "en_us";
    public int renderDistance = 12;
    public CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>("options.graphics", GraphicsStatus.FANCY);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("options.framerateLimit", 120);
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>("options.operatorItemsTab", false);
    private final Map<SoundSource, OptionInstance<Double>> soundSources = new EnumMap<>(SoundSource.class);

    /**
     * The stored distance is returned as it is. Minecraft caps the effective render distance at
     * the distance a server sends, when it sends one.
     */
    public int m_193772_() { return renderDistance; }
    public CameraType m_92176_() { return cameraType; }
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }
    public OptionInstance<GraphicsStatus> m_232060_() { return graphicsMode; }
    public OptionInstance<Integer> m_232035_() { return framerateLimit; }
    public OptionInstance<Boolean> m_257871_() { return operatorItemsTab; }

    public OptionInstance<Double> m_246669_(SoundSource source) {
        return soundSources.computeIfAbsent(source, s -> new OptionInstance<>("soundCategory." + s.name().toLowerCase(), 1.0));
    }
}
