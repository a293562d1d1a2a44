// Stand-in for Minecraft's client: one instance holding the client level, player, options, screen and font.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    public Entity cameraEntity;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui(this);
    public final Window window = new Window(854, 480);
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer(this);
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final SoundManager soundManager = new SoundManager();
    public final TextureManager textureManager = new TextureManager();
    public final ModelManager modelManager = new ModelManager();
    public final BlockColors blockColors = new BlockColors();
    public final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final RenderBuffers renderBuffers = new RenderBuffers();
    public final User user = new User("Player", java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    public ResourceManager resourceManager;
    /** The client reload listeners the mods registered, which every resource reload runs. */
    public java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> reloadListeners = java.util.List.of();
    public ClientPacketListener connection;
    public IntegratedServer singleplayerServer;
    public ServerData currentServer;
    public Overlay overlay;
    public Music situationalMusic;
    public boolean paused;
    public int fps;
    public float frameTime;
    private RenderTarget mainRenderTarget;

    private final Thread clientThread = Thread.currentThread();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    /** Joins a level (null: none); the level left unloads: its chunks leave and LevelEvent.Unload is posted, as Forge does. */
    public void setLevel(ClientLevel level) {
        ClientLevel left = this.f_91073_;
        this.f_91073_ = level;
        if (left != null && left != level) {
            left.unloadChunks();
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Unload(left));
        }
    }

    public void setPlayer(LocalPlayer player) {
        this.f_91074_ = player;
    }

    /** Runs the task now on the client thread, otherwise queues it for runAllTasks. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /**
     * This creates a client on first use, while Minecraft's getInstance only returns the instance
     * already built and never makes one.
     */
    public static Minecraft m_91087_() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Opens the screen (null closes it) after Forge's ScreenEvent.Opening, which may cancel or replace it. */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        // Passing null always just closes the screen here. Minecraft puts a title screen in its
        // place when no level is loaded and a death screen when the player is dead.
        if (screen != null) {
            net.minecraftforge.client.event.ScreenEvent.Opening opening = new net.minecraftforge.client.event.ScreenEvent.Opening(old, screen);
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        if (old != null && old != screen) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window m_91268_() { return window; }
    public SoundManager m_91106_() { return soundManager; }
    public TextureManager m_91097_() { return textureManager; }
    public ModelManager m_91304_() { return modelManager; }
    public BlockColors m_91298_() { return blockColors; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public ResourceManager m_91098_() { return resourceManager; }

    /** reloadResourcePacks: runs every client reload listener again over the current resources. */
    public java.util.concurrent.CompletableFuture<Void> m_91391_() {
        // The reload runs on the calling thread and the future is already finished. Minecraft
        // reloads in the background behind a loading overlay, and its future finishes later.
        net.minecraftforge.fml.StandInHost.reload(resourceManager, reloadListeners, Runnable::run);
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }
    public ClientPacketListener m_91403_() { return connection; }
    public IntegratedServer m_91092_() { return singleplayerServer; }
    public ServerData m_91089_() { return currentServer; }
    public Overlay m_91265_() { return overlay; }
    public User m_91094_() { return user; }
    /**
     * This falls back to the player when no camera entity is set. Minecraft's getCameraEntity
     * returns the field as it is.
     */
    public Entity m_91288_() { return cameraEntity != null ? cameraEntity : f_91074_; }
    public boolean m_91104_() { return paused; }
    public int m_260875_() { return fps; }
    public float m_91297_() { return frameTime; }
    /**
     * This is always 0 here. Minecraft gives the fraction of the current tick, or the value held
     * at the moment of pausing while paused.
     */
    public float getPartialTick() { return 0.0F; }

    public RenderTarget m_91385_() {
        if (mainRenderTarget == null) mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
        return mainRenderTarget;
    }

    public Music m_91107_() { return situationalMusic; }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        TextureAtlas sheet = (TextureAtlas) textureManager.m_118506_(atlas);
        return sheet::m_118316_;
    }
}
