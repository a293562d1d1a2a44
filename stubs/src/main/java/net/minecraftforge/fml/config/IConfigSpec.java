// Stand-in for Forge's IConfigSpec: a config layout that a mod registers for loading.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Reads the values from the file if it exists, else keeps the defaults; the spec then counts as loaded. */
    void load(Path file);

    boolean isLoaded();
}
