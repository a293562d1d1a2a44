/*
 * A Scroll Forge block that carries the layer name and rank it was built with; ScrollForges sets
 * both per layer and reads the rank back through rank().
 */
package com.lorrato.abyssalascentcore.compat.spells.forge;

import io.redspace.ironsspellbooks.block.scroll_forge.ScrollForgeBlock;

/** A Scroll Forge, knowing the layer it stands on and the rank that implies. */
public class LayerScrollForgeBlock extends ScrollForgeBlock {

    private final String layer;
    private final int rank;

    public LayerScrollForgeBlock(String layer, int rank) {
        this.layer = layer;
        this.rank = rank;
    }

    public String layer() {
        return layer;
    }

    public int rank() {
        return rank;
    }
}
