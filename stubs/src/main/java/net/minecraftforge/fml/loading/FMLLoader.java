// Stand-in for Forge's FMLLoader: gives the list of mod files found when loading started.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLLoader {
    private FMLLoader() {}

    public static LoadingModList getLoadingModList() { return LoadingModList.get(); }

    public static Dist getDist() { return FMLEnvironment.dist; }

    public static boolean isProduction() { return FMLEnvironment.production; }
}
