// Stand-in for Minecraft's CubeListBuilder: collects boxes with texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }
    public static CubeListBuilder create() { return m_171558_(); }

    public CubeListBuilder m_171514_(int u, int v) { this.u = u; this.v = v; return this; }
    public CubeListBuilder texOffs(int u, int v) { return m_171514_(u, v); }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        cubes.add(new ModelPart.Cube(x, y, z, x + w, y + h, z + d, u, v));
        return this;
    }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) { return m_171481_(x, y, z, w, h, d); }

    public List<ModelPart.Cube> cubes() { return List.copyOf(cubes); }
}
