// Stand-in for Minecraft's client main: boots the mods on the client side, joins a client level with a player, runs client ticks and frames, and prints what the overlays and screens draw.
package net.minecraft.client.main;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.StandInHost;

public final class Main {
    private Main() {}

    /** Boots the mods as a client and joins the overworld with one player; returns the client. */
    public static Minecraft start() {
        StandInHost.boot(Dist.CLIENT);
        Minecraft minecraft = Minecraft.m_91087_();
        RegistryAccess.Frozen registries = RegistryAccess.global();
        ClientPacketListener connection = new ClientPacketListener(registries, FeatureFlags.f_244332_);
        ClientLevel level = new ClientLevel(connection, Level.f_46428_, registries,
                new DimensionType(false, true, false, -64, 384, 384, 0.0F), -64, 384);
        minecraft.setLevel(level);
        LocalPlayer player = new LocalPlayer(minecraft, level, connection,
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.m_6021_(0.5, 64.0, 0.5);
        minecraft.setPlayer(player);
        level.m_7967_(player);
        StandInHost.post(new ClientPlayerNetworkEvent.LoggingIn(new MultiPlayerGameMode(), player));
        return minecraft;
    }

    /** One client tick and one frame: the tick events, then every registered overlay; returns what was drawn. */
    public static GuiGraphics frame(Minecraft minecraft, float partialTick) {
        StandInHost.postClientTick(TickEvent.Phase.START);
        StandInHost.postClientTick(TickEvent.Phase.END);
        StandInHost.postRenderTick(TickEvent.Phase.START, partialTick);
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        ForgeGui gui = new ForgeGui(minecraft);
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        StandInHost.post(new RenderGuiEvent.Pre(minecraft.m_91268_(), graphics, partialTick));
        for (NamedGuiOverlay overlay : RegisterGuiOverlaysEvent.registered()) {
            if (StandInHost.post(new RenderGuiOverlayEvent.Pre(minecraft.m_91268_(), graphics, partialTick, overlay))) continue;
            overlay.overlay().render(gui, graphics, partialTick, width, height);
            StandInHost.post(new RenderGuiOverlayEvent.Post(minecraft.m_91268_(), graphics, partialTick, overlay));
        }
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        StandInHost.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, partialTick));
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
