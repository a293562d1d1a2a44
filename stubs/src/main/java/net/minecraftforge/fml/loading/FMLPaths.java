// Stand-in for Forge's FMLPaths: the game directory (the working directory) and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    /** The game directory every path resolves against; the host may change it before boot. */
    public static Path gameDir = Paths.get("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
}
