/*
 * The summons part of the gameplay section. CommonConfig hands it the builder with the others;
 * no summons option is read anywhere yet, so it defines none.
 */
package com.lorrato.abyssalascentcore.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Summoned creatures.
 */
public final class SummonsConfig {

    private SummonsConfig() {}

    static void define(ForgeConfigSpec.Builder b) {
    }
}
