// Stand-in for Alex's Caves' AcidPitStructurePiece: the cave-biome piece that carves acid pits.
package com.github.alexmodguy.alexscaves.server.level.structure.piece;

public class AcidPitStructurePiece {
}
