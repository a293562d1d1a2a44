package com.lorrato.abyssalascentcore.worldgen.structures;

/** Marker for structure pieces that reshape the terrain. */
public interface TerrainPiece {}
