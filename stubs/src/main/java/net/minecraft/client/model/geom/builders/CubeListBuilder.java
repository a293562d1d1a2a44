// Stand-in for Minecraft's CubeListBuilder: collects boxes with texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int u, int v) { this.u = u; this.v = v; return this; }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        cubes.add(new ModelPart.Cube(x, y, z, x + w, y + h, z + d, u, v));
        return this;
    }

    public List<ModelPart.Cube> cubes() { return List.copyOf(cubes); }
}
