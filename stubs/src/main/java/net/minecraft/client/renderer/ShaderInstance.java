// Stand-in for Minecraft's ShaderInstance: a named shader program; uniforms and samplers are kept, nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private static int nextId = 1;
    private final int programId;
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    /**
     * Minecraft reads the shader's definition through the provider and links a GL program; this
     * stub ignores the provider and numbers programs from 1.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        this.format = format;
        synchronized (ShaderInstance.class) {
            this.programId = nextId++;
        }
    }

    public int m_108943_() { return programId; }
    public Uniform m_173356_(String uniform) { return uniforms.computeIfAbsent(uniform, Uniform::new); }
    public void m_173350_(String sampler, Object texture) { samplers.put(sampler, texture); }
    public void m_173363_() {}

    @Override
    public void close() {}
}
