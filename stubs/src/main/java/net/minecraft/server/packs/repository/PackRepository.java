// Stand-in for Minecraft's PackRepository of a server's data: the packs its sources offer, found anew on each load, every one selected.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraftforge.fml.ModList;

public class PackRepository {
    private final List<RepositorySource> sources;

    public PackRepository(List<RepositorySource> sources) { this.sources = List.copyOf(sources); }

    /** The packs the sources offer now, opened, in the sources' order: the last on top. */
    public List<PackResources> openAllSelected() {
        List<PackResources> packs = new ArrayList<>();
        for (RepositorySource source : sources) source.m_7686_(pack -> packs.add(pack.open()));
        return packs;
    }

    /** Forge's mod resources: the files of each mod file (the mods' own data/ folders). */
    public static RepositorySource mods() {
        return out -> ModList.get().getModFiles().forEach(file -> {
            Path root = file.getFile().findResource("");
            String id = "mod:" + file.getFile().getFileName();
            out.accept(Pack.m_245429_(id, Component.m_237113_(id), true, name -> new PathPackResources(name, root, true),
                    PackType.SERVER_DATA, Pack.Position.BOTTOM, PackSource.f_10528_));
        });
    }

    /** A world's datapacks/ folder: each folder in it that holds a pack.mcmeta, by name. */
    public static RepositorySource folder(Path folder) {
        return out -> {
            if (!Files.isDirectory(folder)) return;
            try (Stream<Path> list = Files.list(folder)) {
                list.filter(each -> Files.isRegularFile(each.resolve("pack.mcmeta"))).sorted().forEach(each -> {
                    String id = "file/" + each.getFileName();
                    out.accept(Pack.m_245429_(id, Component.m_237113_(id), false, name -> new PathPackResources(name, each, false),
                            PackType.SERVER_DATA, Pack.Position.TOP, PackSource.f_10529_));
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }
}
