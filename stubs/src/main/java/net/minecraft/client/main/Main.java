// Stand-in for Minecraft's client main: boots the mods on the client side, joins a client level with a player, runs client ticks and frames, prints what the overlays and screens draw, and runs each line of standard input as a client command between frames.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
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

    /** The client commands, which the mods add through RegisterClientCommandsEvent when the player joins, as Forge's client command handler holds them. */
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();

    private Main() {}

    /** Boots the mods on the client side, with the registration events that take the client's parts. */
    public static Minecraft boot() {
        Minecraft minecraft = Minecraft.m_91087_();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent(minecraft.f_91066_);
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent(minecraft.f_91061_);
        StandInHost.CLIENT_MOD_EVENTS.add(() -> keys);
        StandInHost.CLIENT_MOD_EVENTS.add(() -> particles);
        StandInHost.CLIENT_MOD_EVENTS.add(() -> new RegisterShadersEvent(id -> Optional.empty()));
        StandInHost.CLIENT_MOD_EVENTS.add(() -> new EntityRenderersEvent.CreateSkullModels(SkullBlockRenderer.MODELS, EntityModelSet.vanilla()));
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        StandInHost.CLIENT_MOD_EVENTS.add(() -> reloadListeners);
        StandInHost.boot(Dist.CLIENT);
        // The client's resources: the mod's own assets, then the packs the mods' finders offer (the last on top).
        List<PackResources> packs = new ArrayList<>(List.of(new PathPackResources("abyssalascentcore", StandInHost.modRoot(), true)));
        for (RepositorySource source : StandInHost.packSources(PackType.CLIENT_RESOURCES)) source.m_7686_(pack -> packs.add(pack.open()));
        minecraft.resourceManager = ResourceManager.of(PackType.CLIENT_RESOURCES, packs);
        // The game's first resource load runs every client reload listener over those resources; the client keeps them for later reloads.
        minecraft.reloadListeners = reloadListeners.listeners();
        StandInHost.reload(minecraft.resourceManager, reloadListeners.listeners(), Runnable::run);
        return minecraft;
    }

    /** Boots, then joins the overworld with one player. */
    public static Minecraft start() {
        Minecraft minecraft = boot();
        RegistryAccess.Frozen registries = RegistryAccess.global();
        ClientPacketListener connection = new ClientPacketListener(registries, FeatureFlags.f_244332_);
        ClientLevel level = new ClientLevel(connection, Level.f_46428_, registries,
                new DimensionType(false, true, false, -64, 384, 384, 0.0F), -64, 384);
        // The server start's void generator gives its chunks vanilla's biome of an empty world; the client's copy has it too.
        level.setEmptyBiome(FlatLevelSource.voidBiome());
        minecraft.setLevel(level);
        LocalPlayer player = new LocalPlayer(minecraft, level, connection, minecraft.m_91094_().m_92548_());
        player.m_6034_(0.5, 64.0, 0.5);
        minecraft.setPlayer(player);
        level.m_7967_(player);
        // Joining gives the client its game mode, which the login and logout events carry.
        minecraft.f_91072_ = new MultiPlayerGameMode();
        StandInHost.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.f_91072_, player));
        StandInHost.post(new RegisterClientCommandsEvent(COMMANDS, CommandBuildContext.m_255053_(registries)));
        return minecraft;
    }

    /** Runs a line (a leading / is dropped) as the player's client command; the dispatcher's error goes to the player. Returns the command's result. */
    public static int command(Minecraft minecraft, String line) {
        CommandSourceStack source = CommandSourceStack.forEntity(minecraft.f_91074_, 4);
        try {
            return COMMANDS.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    /** One client tick (the tasks queued from other threads first, the level's clock and entities, the sounds) and one frame: the main camera, fog, the level stages, every registered overlay and the screen; returns what was drawn. */
    public static GuiGraphics frame(Minecraft minecraft, float partialTick) {
        minecraft.runAllTasks();
        StandInHost.postClientTick(TickEvent.Phase.START);
        // Each entity keeps its previous position as it ticks, as the game's client level ticks them (riders through their mount).
        if (minecraft.f_91073_ != null) {
            minecraft.f_91073_.tickTime();
            for (Entity entity : minecraft.f_91073_.m_104735_()) minecraft.f_91073_.tickWithPassengers(entity);
        }
        minecraft.m_91106_().m_120389_(false);
        StandInHost.postClientTick(TickEvent.Phase.END);
        StandInHost.postRenderTick(TickEvent.Phase.START, partialTick);
        // The game's main camera, set at the player's eye between their last and present position.
        Camera camera = minecraft.f_91063_.m_109153_();
        float roll = 0.0F;
        if (minecraft.f_91074_ != null) {
            camera.m_90584_(minecraft.f_91074_.m_20299_(partialTick));
            camera.m_90572_(minecraft.f_91074_.m_5675_(partialTick), minecraft.f_91074_.m_5686_(partialTick));
            // Forge's hook on the camera's angles: the yaw and pitch its listeners leave are the camera's, the roll tilts the level's view.
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(minecraft.f_91063_, camera, partialTick,
                    minecraft.f_91074_.m_5675_(partialTick), minecraft.f_91074_.m_5686_(partialTick), 0.0F);
            StandInHost.post(angles);
            camera.m_90572_(angles.getYaw(), angles.getPitch());
            roll = angles.getRoll();
        }
        // The fog colour the listeners leave is the level's; a cancelled RenderFog's planes and shape are the fog's, else the game's own.
        ViewportEvent.ComputeFogColor fogColour = new ViewportEvent.ComputeFogColor(camera, partialTick, 0.5F, 0.5F, 0.5F);
        StandInHost.post(fogColour);
        RenderSystem.setShaderFogColor(fogColour.getRed(), fogColour.getGreen(), fogColour.getBlue());
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, camera, partialTick, 0.0F, 192.0F, FogShape.SPHERE);
        boolean changed = StandInHost.post(fog);
        RenderSystem.setShaderFogStart(changed ? fog.getNearPlaneDistance() : 0.0F);
        RenderSystem.setShaderFogEnd(changed ? fog.getFarPlaneDistance() : 192.0F);
        RenderSystem.setShaderFogShape(changed ? fog.getFogShape() : FogShape.SPHERE);
        for (RenderLevelStageEvent.Stage stage : STAGES) {
            PoseStack view = new PoseStack();
            view.m_252781_(Axis.f_252403_.m_252977_(roll));
            StandInHost.post(new RenderLevelStageEvent(stage, minecraft.f_91060_, view, new Matrix4f(), 0, partialTick, camera, new Frustum()));
        }
        Window window = minecraft.m_91268_();
        GuiGraphics graphics = new GuiGraphics(minecraft, null);
        ForgeGui gui = new ForgeGui(minecraft);
        if (!StandInHost.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
            for (NamedGuiOverlay overlay : RegisterGuiOverlaysEvent.registered()) {
                if (StandInHost.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) continue;
                overlay.overlay().render(gui, graphics, partialTick, window.getGuiScaledWidth(), window.getGuiScaledHeight());
                StandInHost.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
            }
            StandInHost.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        }
        // The open screen, between Forge's render events (a cancelled Pre skips the screen's own drawing).
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (!StandInHost.post(new ScreenEvent.Render.Pre(screen, graphics, 0, 0, partialTick))) screen.m_88315_(graphics, 0, 0, partialTick);
            StandInHost.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, partialTick));
        }
        StandInHost.postRenderTick(TickEvent.Phase.END, partialTick);
        return graphics;
    }

    /** The player leaves: Forge's LoggingOut is posted, then the client drops its level and player. */
    public static void leave(Minecraft minecraft) {
        StandInHost.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.f_91072_, minecraft.f_91074_));
        minecraft.setLevel(null);
        minecraft.setPlayer(null);
    }

    /** Runs the frames; after each, the next line of standard input, while there is one, runs as a client command, and frames go on until every line has run. */
    public static void main(String[] args) throws IOException {
        Minecraft minecraft = start();
        int frames = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        Set<String> shown = new LinkedHashSet<>();
        List<Component> received = minecraft.f_91074_.receivedMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        int done = 0;
        for (; done < frames || line != null; done++) {
            for (String text : frame(minecraft, 0.5F).drawn) {
                if (shown.add(text)) System.out.println(text);
            }
            if (line == null || (line = in.readLine()) == null) continue;
            int seen = received.size();
            System.out.println("> " + line);
            int result = command(minecraft, line);
            for (Component message : List.copyOf(received.subList(seen, received.size()))) {
                System.out.println(message.getString());
            }
            System.out.println("(result " + result + ")");
        }
        leave(minecraft);
        System.out.println("(" + done + " frames)");
    }
}
