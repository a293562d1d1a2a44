// Stand-in for Forge's FMLLoader: gives the list of mod files found when loading started.
package net.minecraftforge.fml.loading;

public final class FMLLoader {
    private FMLLoader() {}

    public static LoadingModList getLoadingModList() { return LoadingModList.get(); }
}
