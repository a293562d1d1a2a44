// Stand-in for Minecraft's RenderChunkRegion: a snapshot of blocks for meshing a section.
package net.minecraft.client.renderer.chunk;

public class RenderChunkRegion {
}
