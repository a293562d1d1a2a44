// Stand-in for Minecraft's PathPackResources: a pack read from a folder (assets/ and data/ below it).
package net.minecraft.server.packs;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;
    private final boolean builtIn;

    public PathPackResources(String name, Path root, boolean builtIn) {
        this.name = name;
        this.root = root;
        this.builtIn = builtIn;
    }

    @Override public String m_5542_() { return name; }
    @Override public boolean m_246538_() { return builtIn; }

    @Override public Set<String> m_5698_(PackType type) {
        Set<String> out = new HashSet<>();
        Path dir = root.resolve(type.m_10305_());
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> list = Files.list(dir)) {
            list.filter(Files::isDirectory).forEach(p -> {
                String ns = p.getFileName().toString().replace("/", "");
                // A folder whose name is not a valid namespace is skipped silently here; Minecraft
                // skips it too but logs a warning.
                if (ResourceLocation.m_135843_(ns)) out.add(ns);
            });
        } catch (IOException ignored) {
            // An unreadable folder offers no namespaces.
        }
        return out;
    }

    @Override public InputStream open(PackType type, ResourceLocation id) throws IOException {
        Path file = root.resolve(type.m_10305_()).resolve(id.m_135827_()).resolve(id.m_135815_());
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    @Override public void m_8031_(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoOpener> out) {
        Path base = root.resolve(type.m_10305_()).resolve(namespace);
        Path dir = base.resolve(path);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.filter(Files::isRegularFile).forEach(f -> {
                String rel = base.relativize(f).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + rel);
                // A file whose path makes no valid id is dropped silently; Minecraft logs an error
                // for it.
                if (id != null) out.accept(id, () -> Files.newInputStream(f));
            });
        } catch (IOException ignored) {
            // An unreadable folder lists nothing.
        }
    }

    @Override public String toString() { return "PathPackResources[" + name + " at " + root + "]"; }
}
