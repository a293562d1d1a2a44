// Stand-in for Minecraft's RenderType: a named vertex format, draw mode and composite state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_TEXTURE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // The crumbling and sort flags are dropped; Minecraft keeps them and reports them to
        // callers.
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat m_110508_() { return format; }
    public VertexFormat.Mode m_173186_() { return mode; }

    protected static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                   boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType textured(String name, ResourceLocation texture, TransparencyStateShard transparency, CullStateShard cull) {
        // States here carry texture, transparency and cull only; Minecraft's entity types also set
        // a shader, lightmap and overlay.
        return BY_TEXTURE.computeIfAbsent(name + ":" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(transparency).m_110661_(cull).m_110691_(true)));
    }

    public static RenderType m_110458_(ResourceLocation texture) { return textured("entity_cutout", texture, null, f_110110_); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return textured("entity_cutout_no_cull", texture, null, f_110158_); }
    public static RenderType m_234338_(ResourceLocation texture) { return textured("entity_translucent_emissive", texture, f_110134_, f_110158_); }

    public static RenderType m_269313_() {
        // Minecraft also gives this type a view-offset layering shard, which is absent here.
        return BY_TEXTURE.computeIfAbsent("debug_filled_box", k -> m_173215_(k, DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLE_STRIP, 131072, false, true,
                CompositeState.m_110628_().m_173292_(f_173091_).m_110685_(f_110134_).m_110691_(false)));
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::m_110185_),
                    () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        public CompositeState state() { return state; }
    }

    protected static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard texture;
            private ShaderStateShard shader;
            private TransparencyStateShard transparency;
            private DepthTestStateShard depthTest;
            private CullStateShard cull;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private TexturingStateShard texturing;
            private WriteMaskStateShard writeMask;

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard shard) { texture = shard; return this; }
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) { shader = shard; return this; }
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) { transparency = shard; return this; }
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) { depthTest = shard; return this; }
            public CompositeStateBuilder m_110661_(CullStateShard shard) { cull = shard; return this; }
            public CompositeStateBuilder m_110671_(LightmapStateShard shard) { lightmap = shard; return this; }
            public CompositeStateBuilder m_110677_(OverlayStateShard shard) { overlay = shard; return this; }
            public CompositeStateBuilder m_110683_(TexturingStateShard shard) { texturing = shard; return this; }
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) { writeMask = shard; return this; }

            public CompositeState m_110691_(boolean outline) {
                List<RenderStateShard> shards = new java.util.ArrayList<>();
                // Unset slots are left out; Minecraft's builder fills each with a default shard,
                // so setup always resets it, and also has layering, output, line and colour-logic
                // slots.
                for (RenderStateShard s : new RenderStateShard[] {texture, shader, transparency, depthTest, cull, lightmap, overlay, texturing, writeMask}) {
                    if (s != null) shards.add(s);
                }
                return new CompositeState(List.copyOf(shards), outline);
            }
        }
    }
}
