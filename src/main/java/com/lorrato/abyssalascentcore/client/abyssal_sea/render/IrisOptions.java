/*
 * A thin layer over Iris' static API. get reads the loaded pack's value for one option, pack names
 * that pack, and set queues a value and reloads so it takes effect. Callers keep pack()'s result
 * to tell whether a later restore still belongs to the same pack.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import java.io.IOException;
import java.util.Optional;

import net.irisshaders.iris.Iris;

/**
 * Reads and writes options of the shader pack Iris has loaded.
 */
final class IrisOptions {

    private IrisOptions() {}

    /** The current pack's value for an option, empty when there is none or it cannot be read. */
    static Optional<String> get(String option) {
        try {
            return Iris.getCurrentPack().map(pack ->
                    pack.getShaderPackOptions().getOptionValues().getStringValueOrDefault(option));
        } catch (RuntimeException e) {
            // Any runtime failure while reading is reported as no value.
            return Optional.empty();
        }
    }

    /** The loaded pack's name. */
    static String pack() {
        return Iris.getCurrentPackName();
    }

    /**
     * Queues an option for the current pack and reloads the shaders; false when the reload failed.
     */
    static boolean set(String option, String value) {
        Iris.getShaderPackOptionQueue().put(option, value);
        try {
            // Only an IOException from the reload gives false; any other exception reaches the
            // caller.
            Iris.reload();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
