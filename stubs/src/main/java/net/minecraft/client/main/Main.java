// Stand-in for Minecraft's client main: boots the mods on the client side, joins a client level with a player, runs client ticks and frames, and prints what the overlays and screens draw.
package net.minecraft.client.main;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.StandInHost;

public final class Main {
    private static final List<RenderLevelStageEvent.Stage> STAGES = List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
            RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER,
            RenderLevelStageEvent.Stage.AFTER_LEVEL);

    private Main() {}

    /** Boots the mods on the client side, with the registration events that take the client's parts. */
    public static Minecraft boot() {
        Minecraft minecraft = Minecraft.m_91087_();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent(minecraft.f_91066_);
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent(minecraft.f_91061_);
        StandInHost.CLIENT_MOD_EVENTS.add(() -> keys);
        StandInHost.CLIENT_MOD_EVENTS.add(() -> particles);
        StandInHost.CLIENT_MOD_EVENTS.add(() -> new RegisterShadersEvent(id -> Optional.empty()));
        StandInHost.boot(Dist.CLIENT);
        // The client's resources: the mod's own assets.
        minecraft.resourceManager = ResourceManager.of(PackType.CLIENT_RESOURCES,
                List.of(new PathPackResources("abyssalascentcore", StandInHost.modRoot(), true)));
        return minecraft;
    }

    /** Boots, then joins the overworld with one player. */
    public static Minecraft start() {
        Minecraft minecraft = boot();
        RegistryAccess.Frozen registries = RegistryAccess.global();
        ClientPacketListener connection = new ClientPacketListener(registries, FeatureFlags.f_244332_);
        ClientLevel level = new ClientLevel(connection, Level.f_46428_, registries,
                new DimensionType(false, true, false, -64, 384, 384, 0.0F), -64, 384);
        minecraft.setLevel(level);
        LocalPlayer player = new LocalPlayer(minecraft, level, connection, minecraft.m_91094_().m_92548_());
        player.m_6034_(0.5, 64.0, 0.5);
        minecraft.setPlayer(player);
        level.m_7967_(player);
        StandInHost.post(new ClientPlayerNetworkEvent.LoggingIn(new MultiPlayerGameMode(), player));
        return minecraft;
    }

    /** One client tick (the tasks queued from other threads first) and one frame: fog, the level stages, every registered overlay and the screen; returns what was drawn. */
    public static GuiGraphics frame(Minecraft minecraft, float partialTick) {
        minecraft.runAllTasks();
        StandInHost.postClientTick(TickEvent.Phase.START);
        StandInHost.postClientTick(TickEvent.Phase.END);
        StandInHost.postRenderTick(TickEvent.Phase.START, partialTick);
        Camera camera = new Camera();
        if (minecraft.f_91074_ != null) camera.m_90584_(minecraft.f_91074_.m_146892_());
        StandInHost.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.5F, 0.5F, 0.5F));
        StandInHost.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, camera, partialTick, 0.0F, 192.0F, FogShape.SPHERE));
        for (RenderLevelStageEvent.Stage stage : STAGES) {
            StandInHost.post(new RenderLevelStageEvent(stage, minecraft.f_91060_, new PoseStack(), new Matrix4f(), 0, partialTick, camera, new Frustum()));
        }
        Window window = minecraft.m_91268_();
        GuiGraphics graphics = new GuiGraphics(minecraft, null);
        ForgeGui gui = new ForgeGui(minecraft);
        if (!StandInHost.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
            for (NamedGuiOverlay overlay : RegisterGuiOverlaysEvent.registered()) {
                if (StandInHost.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) continue;
                overlay.overlay().render(gui, graphics, partialTick, window.m_85445_(), window.m_85446_());
                StandInHost.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
            }
            StandInHost.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        StandInHost.postRenderTick(TickEvent.Phase.END, partialTick);
        return graphics;
    }

    public static void main(String[] args) {
        Minecraft minecraft = start();
        int frames = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        Set<String> shown = new LinkedHashSet<>();
        for (int i = 0; i < frames; i++) {
            for (String text : frame(minecraft, 0.5F).drawn) {
                if (shown.add(text)) System.out.println(text);
            }
        }
        System.out.println("(" + frames + " frames)");
    }
}
