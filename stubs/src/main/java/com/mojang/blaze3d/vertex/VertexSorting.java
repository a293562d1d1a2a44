// Stand-in for Mojang's VertexSorting: how translucent quads are ordered.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276450_ = new VertexSorting() {};
    VertexSorting f_276633_ = new VertexSorting() {};
}
