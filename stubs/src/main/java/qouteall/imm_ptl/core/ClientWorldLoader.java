// Stand-in for Immersive Portals' ClientWorldLoader: the client levels and level renderers of every dimension the client holds.
package qouteall.imm_ptl.core;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import qouteall.q_misc_util.my_util.SignalArged;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientWorldLoader {
    private static final Map<ResourceKey<Level>, ClientLevel> clientWorldMap = new LinkedHashMap<>();
    public static final Map<ResourceKey<Level>, LevelRenderer> worldRendererMap = new LinkedHashMap<>();
    public static final SignalArged<ClientLevel> clientWorldLoadSignal = new SignalArged<>();

    private static boolean isInitialized;
    private static boolean isWorldSwitched;
    private static boolean isCreatingClientWorld;
    private static boolean isReloadingOtherWorldRenderers;

    private ClientWorldLoader() {}

    /** Adds a client level (and its renderer) for its dimension and tells the load signal's listeners. */
    public static void putWorld(ClientLevel world, @Nullable LevelRenderer renderer) {
        isCreatingClientWorld = true;
        try {
            clientWorldMap.put(world.m_46472_(), world);
            if (renderer != null) worldRendererMap.put(world.m_46472_(), renderer);
            isInitialized = true;
        } finally {
            isCreatingClientWorld = false;
        }
        clientWorldLoadSignal.emit(world);
    }

    @Nullable
    public static ClientLevel getOptionalWorld(ResourceKey<Level> dimension) {
        return clientWorldMap.get(dimension);
    }

    public static Collection<ClientLevel> getClientWorlds() {
        return new ArrayList<>(clientWorldMap.values());
    }

    public static boolean getIsInitialized() { return isInitialized; }

    public static boolean getIsWorldSwitched() { return isWorldSwitched; }

    public static boolean getIsCreatingClientWorld() { return isCreatingClientWorld; }

    /** Runs the task with the given level as the client's current level, then switches back. */
    public static void withSwitchedWorld(ClientLevel world, Runnable task) {
        // Only the client's level is swapped in this stub, whereas Immersive Portals also swaps in
        // that dimension's level renderer while the task runs.
        Minecraft client = Minecraft.m_91087_();
        ClientLevel original = client.f_91073_;
        boolean wasSwitched = isWorldSwitched;
        client.f_91073_ = world;
        isWorldSwitched = true;
        try {
            task.run();
        } finally {
            client.f_91073_ = original;
            isWorldSwitched = wasSwitched;
        }
    }

    private static void disposeDimensionDynamically(ResourceKey<Level> dimension) {
        clientWorldMap.remove(dimension);
        worldRendererMap.remove(dimension);
    }

    public static void cleanUp() {
        clientWorldMap.clear();
        worldRendererMap.clear();
        isInitialized = false;
    }
}
