// Stand-in for Iris' Iris: the loaded shader pack, its queued option changes, and the per-dimension pipelines (which draw nothing).
package net.irisshaders.iris;

import net.irisshaders.iris.gl.shader.StandardMacros;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.option.values.MutableOptionValues;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class Iris {
    private static Path shaderpacksDirectory = Paths.get("shaderpacks");
    private static String currentPackName;
    private static ShaderPack currentPack;
    private static final Map<String, String> shaderPackOptionQueue = new HashMap<>();
    private static PipelineManager pipelineManager;
    private static boolean renderingShadowPass;

    public static Path getShaderpacksDirectory() { return shaderpacksDirectory; }

    public static void setShaderpacksDirectory(Path directory) { shaderpacksDirectory = directory; }

    public static String getCurrentPackName() { return currentPackName; }

    /** Chooses the pack (a folder or zip in the shaderpacks directory, or null for none) and loads it. */
    public static void setCurrentPackName(String name) throws IOException {
        if (currentPack != null && !java.util.Objects.equals(name, currentPackName)) currentPack = null;
        currentPackName = name;
        reload();
    }

    public static Optional<ShaderPack> getCurrentPack() { return Optional.ofNullable(currentPack); }

    public static Map<String, String> getShaderPackOptionQueue() { return shaderPackOptionQueue; }

    public static PipelineManager getPipelineManager() { return pipelineManager; }

    public static boolean isRenderingShadowPass() { return renderingShadowPass; }

    /** Reloads the current pack with its option values plus the queued changes, and starts fresh pipelines. */
    public static void reload() throws IOException {
        if (pipelineManager != null) pipelineManager.destroyPipeline();
        pipelineManager = null;
        // With no pack chosen, getPipelineManager returns null in this stub, whereas Iris keeps a
        // pipeline manager that hands out vanilla pipelines.
        if (currentPackName == null) {
            currentPack = null;
            return;
        }
        Map<String, String> options = new HashMap<>();
        if (currentPack != null) {
            MutableOptionValues values = currentPack.getShaderPackOptions().getOptionValues().mutableCopy();
            options.putAll(values.getStringValues());
            values.getBooleanValues().forEach((key, on) -> options.put(key, Boolean.toString(on)));
        }
        // This stub merges queued changes only in memory, whereas Iris also writes a pack's option
        // values to a text file beside it in the shaderpacks directory and reads them back when
        // loading.
        options.putAll(shaderPackOptionQueue);
        shaderPackOptionQueue.clear();
        Path root = shaderpacksDirectory.resolve(currentPackName);
        if (!Files.isDirectory(root)) {
            root = loadExternalZipShaderpack(root).orElseThrow(() -> new IOException("No shader pack " + currentPackName));
        }
        currentPack = new ShaderPack(root, options, StandardMacros.createStandardEnvironmentDefines());
        pipelineManager = new PipelineManager(Iris::createPipeline);
    }

    /** The dimension the client is in, as the pipeline id. */
    public static NamespacedId getCurrentDimension() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return new NamespacedId("minecraft", "overworld");
        return new NamespacedId(level.m_46472_().m_135782_().m_135827_(), level.m_46472_().m_135782_().m_135815_());
    }

    private static WorldRenderingPipeline createPipeline(NamespacedId dimensionId) {
        ProgramSet programs = currentPack == null ? null : currentPack.getProgramSet(dimensionId);
        return new PackPipeline(programs);
    }

    private static Optional<Path> loadExternalZipShaderpack(Path pack) throws IOException {
        if (!Files.isRegularFile(pack)) return Optional.empty();
        FileSystem zip = FileSystems.newFileSystem(pack);
        Path root = zip.getRootDirectories().iterator().next();
        if (Files.isDirectory(root.resolve("shaders"))) return Optional.of(root);
        try (Stream<Path> children = Files.list(root)) {
            return children.filter(child -> Files.isDirectory(child.resolve("shaders"))).findFirst();
        }
    }

    /** A pipeline made from a pack's programs for one dimension; it draws nothing. */
    private static final class PackPipeline implements WorldRenderingPipeline {
        private final ProgramSet programs;
        private boolean destroyed;

        PackPipeline(ProgramSet programs) { this.programs = programs; }

        @Override
        public void destroy() { destroyed = true; }

        @Override
        public String toString() {
            return "pipeline(" + (programs == null ? "none" : programs.getDimension()) + (destroyed ? ", destroyed)" : ")");
        }
    }
}
