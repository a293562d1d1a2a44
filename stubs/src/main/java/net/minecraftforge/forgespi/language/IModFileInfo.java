// Stand-in for Forge's IModFileInfo: a mod file and the mods it holds.
package net.minecraftforge.forgespi.language;

import java.util.List;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();

    List<IModInfo> getMods();
}
