package com.lorrato.abyssalascentcore.compat.performance.layers;

/** Read interface onto a mob's assigned zone layer. */
public interface ZoneLayered {
    /** The layer (0-2) this mob was assigned, or -1 if it was never assigned one. */
    int aacore$zoneLayer();
}
