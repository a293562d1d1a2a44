/*
 * Registers three submarine key mappings and publishes their states through SubmarineKeys. While
 * the player pilots a submarine, it draws a scaled top-left HUD of control icons and installed
 * upgrades and filters clicks and the vanilla air bar. onClientTick keeps per-tick state: it snaps
 * the view on boarding by comparing against the last vehicle, and it arms or disarms the light
 * toggle that the SubmarineKeys lights supplier reads. holdingFood lets eating take precedence
 * over the light button in both that supplier and onClickInput, and piloted decides when the HUD
 * and the click filter apply.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.helper.XaeroMinimapBounds;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineKeys;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineTuning;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SubmarineHud {

    private static final ResourceLocation SONAR = new ResourceLocation("abyssal_ascent", "textures/gui/sonar.png");
    private static final ResourceLocation LIGHT = new ResourceLocation("abyssal_ascent", "textures/gui/light.png");
    private static final ResourceLocation UP = new ResourceLocation("abyssal_ascent", "textures/gui/up.png");
    private static final ResourceLocation DOWN = new ResourceLocation("abyssal_ascent", "textures/gui/down.png");
    // Icon size in pixels.
    private static final int ICON = 16;
    // Everything (controls, upgrades) draws at this fraction of full size, anchored top-left.
    private static final float SCALE = 0.9f;
    // Gap from the top-left screen edge; nudged down past the minimap when it occupies that corner.
    private static final int MARGIN = 4;
    // Pixel step between top-hud rows.
    private static final int ROW = 18;
    // Colour factor for dimmed (inactive) icons.
    private static final float IDLE = 0.55f;
    // Space between the controls and the upgrade list.
    private static final int UPGRADE_GAP = 4;
    /**
     * Display stacks built lazily, one per upgrade, and reused across frames instead of creating
     * an ItemStack on every render.
     */
    private static final Map<SubmarineUpgrades.Upgrade, ItemStack> UPGRADE_ICONS = new EnumMap<>(SubmarineUpgrades.Upgrade.class);

    // Right mouse button.
    public static final KeyMapping LIGHTS_KEY = new KeyMapping(
            "key.abyssalascentcore.submarine_lights",
            InputConstants.Type.MOUSE,
            1,
            "key.categories.abyssalascentcore"
    );

    // Space.
    public static final KeyMapping UP_KEY = new KeyMapping(
            "key.abyssalascentcore.submarine_up",
            InputConstants.Type.KEYSYM,
            32,
            "key.categories.abyssalascentcore"
    );

    // Left control.
    public static final KeyMapping DOWN_KEY = new KeyMapping(
            "key.abyssalascentcore.submarine_down",
            InputConstants.Type.KEYSYM,
            341,
            "key.categories.abyssalascentcore"
    );

    // The vehicle seen last tick, compared against the current one to snap the player's view to
    // the submarine's heading on boarding; held weakly so an unloaded entity is not kept alive.
    private static WeakReference<Entity> lastVehicle = new WeakReference<>(null);

    // Cleared while the light button is held outside a submarine and set again once it is
    // released, so the press that boarded never also toggles the lights.
    private static volatile boolean lightsReady = false;

    /**
     * Must run before SubmarineKeys' suppliers are read, since they are assigned here; the lights
     * supplier reports a press only when onClientTick has armed it, the key is down and no food is
     * in hand.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(LIGHTS_KEY);
        event.register(UP_KEY);
        event.register(DOWN_KEY);
        SubmarineKeys.lights = () -> lightsReady && LIGHTS_KEY.m_90857_() && !holdingFood();
        SubmarineKeys.up = UP_KEY::m_90857_;
        SubmarineKeys.down = DOWN_KEY::m_90857_;
    }

    private SubmarineHud() {}

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Skips rendering when there is no player or when one of the two options flags or the
        // player check is set.
        if (player == null || minecraft.f_91066_.f_92062_ || minecraft.f_91066_.f_92063_ || player.m_5833_()) {
            return;
        }
        // Only the player that piloted accepts gets the HUD; other riders see nothing.
        Entity submarine = piloted(player);
        if (submarine == null) {
            return;
        }

        Font font = minecraft.f_91062_;

        // Shrink the whole HUD, anchored at its top-left corner.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1f);

        // Fixed top-left corner; shift down past the minimap when it sits in the top-left.
        int left = MARGIN;
        int top = MARGIN;
        // Entry 1 is used as the minimap's top and entry 3 as its height; the minimap counts as
        // top-left when entries 0 and 1 lie in the upper-left quarter of the screen.
        int[] map = XaeroMinimapBounds.get(screenWidth, screenHeight);
        if (map != null && map[0] < screenWidth / 2 && map[1] < screenHeight / 2) {
            // e.g. a minimap top of 10 and a height of 100 push the HUD's top to 114 screen
            // pixels.
            top = Math.max(top, map[1] + map[3] + MARGIN);
        }
        // Convert the screen-pixel corner into the scaled pose's coordinates.
        int x = Math.round(left / SCALE);
        // Divided by SCALE because the pose is already scaled: the default margin 4 gives x =
        // round(4.44) = 4 and y = ceil(4.44) = 5, and a top of 114 gives ceil(126.7) = 127,
        // rounding up so the HUD stays clear of the minimap.
        int y = (int) Math.ceil(top / SCALE);

        // working gates the lit look of most icons and labels; the light icon itself follows only
        // the lights state.
        boolean working = SubmarineTuning.working(submarine);
        y = controls(graphics, font, submarine, x, y, working, partialTick);
        upgrades(graphics, font, submarine, x, y + UPGRADE_GAP);

        graphics.m_280168_().m_85849_();
    }

    // Sonar / light / up / down icons with their key hints; returns the y below the last row.
    private static int controls(GuiGraphics graphics, Font font, Entity submarine, int x, int y, boolean working, float partialTick) {
        // The cooldown value is used as the fraction of the icon to cover.
        float cooldown = SubmarineSonar.cooldown(partialTick);
        icon(graphics, SONAR, x, y, working);
        if (cooldown > 0f) {
            // Cover the icon's upper part with a translucent black overlay for the remaining cooldown.
            int remaining = Math.round(ICON * cooldown);
            // e.g. a cooldown of 0.5 covers round(16 * 0.5) = 8 rows from the icon's top, with the
            // remaining seconds drawn one pixel right of the icon's centre.
            graphics.m_280509_(x, y, x + ICON, y + remaining, 0xA0000000);
            String seconds = Integer.toString(SubmarineSonar.cooldownSeconds());
            graphics.m_280056_(font, seconds, x + (ICON - font.m_92895_(seconds)) / 2 + 1, y + 4, 0xFFFFFF, true);
        }
        // The sonar hint is white only when the submarine is working and the cooldown has ended.
        label(graphics, font, keyText(SubmarineSonar.KEY), x, y, working && cooldown <= 0f);
        y += ROW;
        boolean on = SubmarineFloodlights.lightsOn(submarine);
        icon(graphics, LIGHT, x, y, on);
        label(graphics, font, keyText(LIGHTS_KEY), x, y, working && on);
        y += ROW;
        icon(graphics, UP, x, y, working && UP_KEY.m_90857_());
        label(graphics, font, keyText(UP_KEY), x, y, working);
        y += ROW;
        icon(graphics, DOWN, x, y, working && DOWN_KEY.m_90857_());
        label(graphics, font, keyText(DOWN_KEY), x, y, working);
        // Four rows of 18 pixels, so the returned y is the start plus 72; the upgrades begin
        // UPGRADE_GAP below that.
        return y + ROW;
    }

    // The installed upgrades, one row (icon + name) each below the controls. Upgrades that are
    // not installed are skipped.
    private static void upgrades(GuiGraphics graphics, Font font, Entity submarine, int x, int y) {
        // Iterates in enum order, so the list order is fixed, and y advances only for installed
        // upgrades, leaving no gaps.
        for (SubmarineUpgrades.Upgrade upgrade : SubmarineUpgrades.Upgrade.values()) {
            if (SubmarineUpgrades.has(submarine, upgrade)) {
                ItemStack stack = UPGRADE_ICONS.computeIfAbsent(upgrade, u -> new ItemStack(u.item()));
                // Drawn as an item at the same column as the control icons, labelled with the
                // stack's name component.
                graphics.m_280480_(stack, x, y);
                label(graphics, font, stack.m_41786_(), x, y, true);
                y += ROW;
            }
        }
    }

    // "[key]" for a keybind; reflects the player's current (possibly rebound) key.
    private static Component keyText(KeyMapping key) {
        // Uses the mapping's current display name, so a rebound key shows its new binding.
        return Component.m_237113_("[").m_7220_(key.m_90863_()).m_130946_("]");
    }

    // Draw one icon, dimmed to grey when inactive.
    private static void icon(GuiGraphics graphics, ResourceLocation texture, int x, int y, boolean lit) {
        if (!lit) {
            graphics.m_280246_(IDLE, IDLE, IDLE, 1f);
        }
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
        // Resets the tint after every draw; without this the dimming would carry into later HUD
        // draws.
        graphics.m_280246_(1f, 1f, 1f, 1f);
    }

    // Small key-hint text to the right of an icon, on-state = white, off-state = grey.
    private static void label(GuiGraphics graphics, Font font, Component text, int x, int y, boolean on) {
        // Placed 3 pixels past the 16-pixel icon and 4 pixels down from its top.
        graphics.m_280614_(font, text, x + ICON + 3, y + 3 + 1, on ? 0xFFFFFF : 0x808080, true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts once per tick, at the end phase, so the state kept here reflects that tick's riding
        // status.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        Entity vehicle = player == null ? null : player.m_20202_();
        // On boarding a submarine, face its heading and level the view.
        if (vehicle != null && vehicle != lastVehicle.get() && SubmarineFloodlights.isSubmarine(vehicle)) {
            float yaw = vehicle.m_146908_();
            player.m_146922_(yaw);
            // Each rotation is written through its setter and to a paired field, so the whole view
            // takes the vehicle's yaw and a level pitch at once.
            player.f_19859_ = yaw;
            player.m_5616_(yaw);
            player.f_20886_ = yaw;
            player.m_146926_(0f);
            player.f_19860_ = 0f;
        }
        // Re-arm the light toggle once the button is released; a press held while not in a
        // submarine disarms it, so the press that boarded can never also trigger the lights.
        if (!LIGHTS_KEY.m_90857_()) {
            // Example: holding the button while boarding disarms it on the tick before boarding,
            // it stays disarmed while still held inside, and the first release re-arms it, so only
            // the next press toggles.
            lightsReady = true;
        } else if (vehicle == null || !SubmarineFloodlights.isSubmarine(vehicle)) {
            lightsReady = false;
        }
        // Refreshed every end tick, even when not riding, so leaving and reboarding the same
        // submarine counts as boarding again.
        lastVehicle = new WeakReference<>(vehicle);
    }

    // True while the player holds something eatable in either hand, so the light toggle yields
    // to consuming food mid-dive.
    static boolean holdingFood() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && (canEat(player, player.m_21205_()) || canEat(player, player.m_21206_()));
    }

    private static boolean canEat(LocalPlayer player, ItemStack stack) {
        // Non-edible stacks return false before any food lookup.
        if (!stack.m_41614_()) {
            return false;
        }
        FoodProperties food = stack.getFoodProperties(player);
        // A null food lookup passes false to the player's eat check; otherwise the food's own flag
        // is passed, and the player's answer decides the result.
        return player.m_36391_(food != null && food.m_38747_());
    }

    @SubscribeEvent
    public static void onClickInput(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Clicks made while not piloting pass through untouched.
        if (player == null || piloted(player) == null) {
            return;
        }
        InputConstants.Key pressed = event.getKeyMapping().getKey();
        // Food has priority over the light toggle: let the use-item press through so the player
        // actually eats, instead of cancelling it and flipping the lights instead.
        if (event.isUseItem() && pressed.equals(LIGHTS_KEY.getKey()) && holdingFood()) {
            return;
        }
        // Swallow clicks bound to the light or sonar key while piloting.
        if (pressed.equals(LIGHTS_KEY.getKey()) || pressed.equals(SubmarineSonar.KEY.getKey())) {
            // Cancelled without a swing, so the click neither reaches the world nor animates the
            // arm.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    // How far below full the air supply may drop before the bubble bar shows again in a submarine.
    private static final int AIR_SLACK = 20;

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        if (event.getOverlay() != VanillaGuiOverlay.AIR_LEVEL.type()) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        // Shown only once air runs low; then the underwater air bar returns as the warning.
        int air = player.m_20146_();
        // e.g. with a maximum of 300 the bar is hidden from 280 upward and returns below 280;
        // outside a submarine it is never hidden.
        if (air < player.m_6062_() - AIR_SLACK) {
            return;
        }
        Entity vehicle = player.m_20202_();
        if (vehicle != null && SubmarineFloodlights.isSubmarine(vehicle)) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns the vehicle only when it is a submarine and its passenger lookup yields this player;
     * both the HUD and the click filter rely on it.
     */
    private static Entity piloted(LocalPlayer player) {
        Entity vehicle = player.m_20202_();
        return vehicle != null && vehicle.m_146895_() == player && SubmarineFloodlights.isSubmarine(vehicle)
                ? vehicle
                : null;
    }
}
