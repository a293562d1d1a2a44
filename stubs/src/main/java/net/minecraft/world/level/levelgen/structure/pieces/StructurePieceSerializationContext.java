// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading pieces needs.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(ResourceManager f_192761_, RegistryAccess f_192763_, StructureTemplateManager f_192762_) {
}
