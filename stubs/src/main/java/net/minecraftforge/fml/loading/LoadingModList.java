// Stand-in for Forge's LoadingModList: the mod files the loader found, looked up by mod id.
package net.minecraftforge.fml.loading;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    private LoadingModList() {}

    public static LoadingModList get() { return INSTANCE; }

    public IModFileInfo getModFileById(String modId) { return ModList.get().getModFileById(modId); }
}
