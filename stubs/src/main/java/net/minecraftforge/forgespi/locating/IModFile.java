// Stand-in for Forge's IModFile: a mod's jar or class folder, whose files can be resolved.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of the named entry inside the mod file (it may not exist). */
    Path findResource(String... pathName);

    Path getFilePath();

    String getFileName();
}
