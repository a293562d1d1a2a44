// Stand-in for Minecraft's RenderStateShard: a named piece of render state with setup and clear actions.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final ShaderStateShard f_173073_ = new ShaderStateShard(() -> GameRenderer.shader("rendertype_eyes"));
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard(() -> GameRenderer.shader("position_color"));
    protected static final ShaderStateShard f_173114_ = new ShaderStateShard(() -> GameRenderer.shader("rendertype_entity_translucent"));
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("translucent_transparency",
            () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); }, RenderSystem::disableBlend);
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("lightning_transparency",
            RenderSystem::enableBlend, RenderSystem::disableBlend);
    protected static final CullStateShard f_110110_ = new CullStateShard(true);
    protected static final CullStateShard f_110158_ = new CullStateShard(false);
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(false);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() { setupState.run(); }
    public void m_110188_() { clearState.run(); }

    @Override
    public String toString() { return f_110133_; }

    protected static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }

        public boolean enabled() { return enabled; }
    }

    protected static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setup, Runnable clear) { super("texture", setup, clear); }

        protected Optional<ResourceLocation> m_142706_() { return Optional.empty(); }
    }

    protected static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // The blur and mipmap flags are ignored; Minecraft sets them as the texture's filter
            // before binding it.
            super(() -> RenderSystem.setShaderTexture(0, texture), () -> {});
            this.texture = Optional.of(texture);
        }

        @Override
        protected Optional<ResourceLocation> m_142706_() { return texture; }
    }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> RenderSystem.setShader(shader), () -> {}); }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> { if (!cull) RenderSystem.disableCull(); }, () -> { if (!cull) RenderSystem.enableCull(); }, cull);
        }
    }

    protected static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, int function) {
            // Only the depth function changes; Minecraft also enables the depth test on setup and
            // disables it on clear.
            super("depth_test", () -> RenderSystem.depthFunc(function), () -> RenderSystem.depthFunc(515));
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean colour, boolean depth) {
            // The colour flag is ignored; Minecraft also masks colour writes when it is false.
            super("write_mask_state", () -> { if (!depth) RenderSystem.depthMask(false); }, () -> { if (!depth) RenderSystem.depthMask(true); });
        }
    }

    protected static class LightmapStateShard extends BooleanStateShard {
        /**
         * No lightmap is turned on or off here, unlike Minecraft; overlay shards do nothing
         * either.
         */
        public LightmapStateShard(boolean lightmap) { super("lightmap", () -> {}, () -> {}, lightmap); }
    }

    protected static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", () -> {}, () -> {}, overlay); }
    }
}
