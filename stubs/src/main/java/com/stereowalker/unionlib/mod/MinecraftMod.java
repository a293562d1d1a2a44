// Stand-in for UnionLib's MinecraftMod: a UnionLib-based mod, named by its mod id.
package com.stereowalker.unionlib.mod;

public class MinecraftMod {
    private final String modid;

    public MinecraftMod(String modid) {
        this.modid = modid;
    }

    public String getModid() {
        return modid;
    }
}
