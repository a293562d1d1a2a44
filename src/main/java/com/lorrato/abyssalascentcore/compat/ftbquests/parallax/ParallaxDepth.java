/*
 * Turns a set's darkening and fog settings into per-plane values, where a plane k deep in a layer
 * gets more of both. Both public methods look up the layer's position in the set and switch on the
 * set's between mode. In between mode the values blend from this layer's face toward the next
 * layer's; otherwise rates compound with depth. planeFogAmount folds planeDarkening in as a tint,
 * so the two values stay in step.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import java.util.List;

/**
 * The darkening and fog a parallax layer's planes wear by how deep they sit within the layer.
 */
final class ParallaxDepth {
    private ParallaxDepth() {
    }

    /**
     * The darkening of the plane {@code k} deep in a layer. Between layers it blends from this
     * layer's face to the next one's; otherwise a per-plane rate, grown with the layer's index and
     * capped at 0.9, is compounded over the depth, {@code 1 - (1 - rate)^k}.
     */
    static double planeDarkening(ParallaxSets.SetSpec set, ParallaxSets.LayerSpec layer, int k) {
        // indexOf gives -1 for a layer that is not in the set; such a layer is treated as the
        // first.
        int layerIndex = Math.max(0, set.layers().indexOf(layer));
        if (set.between()) {
            double at = betweenAmount(layer, k);
            // Example: with layerDark 0.2, layer 1 at half its depth has faces of 0.2 and 0.36,
            // giving 0.28.
            return lerp(frontDarkening(set, layerIndex), frontDarkening(set, layerIndex + 1), at);
        }
        // Example: planeDark 0.1 with grow 0.5 at layer 2 gives a rate of 0.2; at k 3 the
        // darkening is 1 - 0.8^3 = 0.488.
        double rate = Math.min(0.9, set.planeDark() * (1.0 + set.planeDarkGrow() * layerIndex));
        return 1.0 - Math.pow(1.0 - rate, k);
    }

    /** Where a plane stands in its layer's depth, from 0 at the front. */
    private static double betweenAmount(ParallaxSets.LayerSpec layer, int k) {
        // A depth of 0 counts as 1, so the division is always defined.
        return k / (double) Math.max(1, layer.slice().depth());
    }

    /** The compounded darkening of a layer's face. */
    private static double frontDarkening(ParallaxSets.SetSpec set, int layerIndex) {
        return 1.0 - Math.pow(1.0 - set.layerDark(), layerIndex);
    }

    /** The fog of a layer's face; past the last layer, its step from the one before continued and clamped. */
    private static double frontFog(ParallaxSets.SetSpec set, int layerIndex) {
        List<ParallaxSets.LayerSpec> layers = set.layers();
        if (layerIndex < layers.size()) {
            return layers.get(layerIndex).fog();
        }
        // Fogs of 0.3 then 0.5 continue to 0.7; a set with a single layer repeats that layer's
        // fog.
        double last = layers.get(layers.size() - 1).fog();
        double previous = layers.size() > 1 ? layers.get(layers.size() - 2).fog() : 0.0;
        double step = layers.size() > 1 ? last - previous : 0.0;
        return Math.max(0.0, Math.min(1.0, last + step));
    }

    private static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }

    /**
     * The fog of the plane {@code k} deep in a layer, with the plane's darkening tinted in. Outside
     * the between mode the added fog and tint fade with the layer's index.
     */
    static double planeFogAmount(ParallaxSets.SetSpec set, ParallaxSets.LayerSpec layer, int k) {
        int layerIndex = Math.max(0, set.layers().indexOf(layer));
        if (set.between()) {
            double at = betweenAmount(layer, k);
            double fog = lerp(layer.fog(), frontFog(set, layerIndex + 1), at);
            return fog + (1.0 - fog) * planeDarkening(set, layer, k) * set.planeTint();
        }
        // Example: a fade of 0.5 at layer 2 gives 0.25, quartering both the added fog and the
        // tint.
        double lessened = Math.pow(1.0 - set.planeFogFade(), layerIndex);
        double fog = layer.fog() + (1.0 - layer.fog()) * set.planeFog() * k * lessened;
        // Adds planeTint's share of the darkening onto the part that the fog leaves clear.
        return fog + (1.0 - fog) * planeDarkening(set, layer, k) * set.planeTint() * lessened;
    }
}
