/*
 * Links the vanilla survival and creative inventories with the submarine bay screen while the
 * local player rides a submarine. When an inventory screen opens, it gets an arrow pair that
 * reopens the bay through toBay; the pair is kept in ARROWS so that every render can re-place it
 * and show or hide it. The bay's own arrows run toInventory, which closes the bay menu and records
 * the vehicle in ownInventoryIn. After that, onScreenOpening diverts any bay screen for that
 * vehicle to the inventory, until toBay or a dismount clears the field.
 */
package com.lorrato.abyssalascentcore.client.gui.submarine;

import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineFloodlights;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Arrow buttons that switch between the player's own inventory and the
 * submarine bay while riding a submarine.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SubmarineInventorySwitch {
    /**
     * Arrow button size in pixels.
     */
    private static final int ARROW_W = 14;
    private static final int ARROW_H = 20;

    /** Between the arrow and the panel it sits beside. */
    private static final int GAP = 4;

    /** Top offset and height of the strip the arrows are centred on, in the survival inventory. */
    private static final int[] FIGURE = {8, 70};
    /** The same for the creative inventory. */
    private static final int[] CREATIVE_FIGURE = {6, 43};

    /**
     * The pair of arrows belonging to each screen, so they can be positioned
     * again and hidden. Weak keys, so closed screens are not held on to.
     */
    private static final Map<Screen, Button[]> ARROWS = new WeakHashMap<>();

    private SubmarineInventorySwitch() {}

    /** The two arrows, placed beside the panel, both running the action. */
    static Button[] arrows(int left, int width, int top, int height, Runnable action) {
        // Both arrows run the same action, so it does not matter which one is pressed. They start
        // at 0,0 and are placed by place.
        Button back = Button.m_253074_(
                Component.m_237115_("button.abyssalascentcore.submarine_bay.left"),
                button -> action.run()).m_252987_(0, 0, ARROW_W, ARROW_H).m_253136_();
        Button forward = Button.m_253074_(
                Component.m_237115_("button.abyssalascentcore.submarine_bay.right"),
                button -> action.run()).m_252987_(0, 0, ARROW_W, ARROW_H).m_253136_();
        Button[] arrows = {back, forward};
        place(arrows, left, width, top, height);
        return arrows;
    }

    /** One arrow on each side of the panel, centred on the given strip. */
    static void place(Button[] arrows, int left, int width, int top, int height) {
        // Centres the arrows on the strip; a 70-high strip gives y = top + 25. The left arrow goes
        // at left - 18 and the right arrow at left + width + 4, each 4 pixels clear of the panel.
        int y = top + (height - ARROW_H) / 2;
        arrows[0].m_264152_(left - GAP - ARROW_W, y);
        arrows[1].m_264152_(left + width + GAP, y);
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the player's own inventory screens get arrows.
        if (!(event.getScreen() instanceof InventoryScreen)
                && !(event.getScreen() instanceof CreativeModeInventoryScreen)) {
            return;
        }
        // The pattern match binds the screen for its bounds. No arrows are added unless the player
        // is riding a submarine right now.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> inventory) || !inSubmarine()) {
            return;
        }
        int[] figure = figure(inventory);
        Button[] arrows = arrows(inventory.getGuiLeft(), inventory.getXSize(),
                inventory.getGuiTop() + figure[0], figure[1], SubmarineInventorySwitch::toBay);
        for (Button arrow : arrows) {
            event.addListener(arrow);
        }
        // The guiLeft and guiTop values can differ from those at init, so the stored pair is
        // re-placed each render rather than trusted.
        ARROWS.put(inventory, arrows);
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        Button[] arrows = ARROWS.get(event.getScreen());
        if (arrows == null || !(event.getScreen() instanceof AbstractContainerScreen<?> inventory)) {
            return;
        }
        int[] figure = figure(inventory);
        place(arrows, inventory.getGuiLeft(), inventory.getXSize(), inventory.getGuiTop() + figure[0], figure[1]);
        // In survival the arrows are always shown; in creative they show only while
        // creative.m_258017_() is true.
        boolean shown = !(event.getScreen() instanceof CreativeModeInventoryScreen creative)
                || creative.m_258017_();
        for (Button arrow : arrows) {
            arrow.f_93624_ = shown;
        }
    }

    private static int[] figure(AbstractContainerScreen<?> inventory) {
        return inventory instanceof CreativeModeInventoryScreen ? CREATIVE_FIGURE : FIGURE;
    }

    /**
     * False when there is no local player or the player is not riding. Otherwise it asks
     * SubmarineFloodlights whether the vehicle counts as a submarine.
     */
    private static boolean inSubmarine() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        Entity vehicle = player == null ? null : player.m_20202_();
        return vehicle != null && SubmarineFloodlights.isSubmarine(vehicle);
    }

    /** Id of the vehicle whose bay the arrows left for the player's own inventory, or -1. */
    private static int ownInventoryIn = -1;

    /**
     * Clears ownInventoryIn before the call, so that a bay screen opened afterwards is not
     * diverted back to the inventory.
     */
    private static void toBay() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            ownInventoryIn = -1;
            player.m_108628_();
        }
    }

    /**
     * Close the bay's menu and open the rider's own inventory in its place,
     * remembering the vehicle so that bay screens opened for it go to the
     * inventory instead.
     */
    static void toInventory() {
        // The game mode has to be present, since ownInventory reads it to choose between the
        // creative and the survival screen.
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91072_ == null) {
            return;
        }
        // The server is told the bay is closed before the vehicle is recorded. When the player is
        // not riding, ownInventoryIn becomes -1 and later bay screens open normally.
        closeBay(player);
        ownInventoryIn = player.m_20202_() != null ? player.m_20202_().m_19879_() : -1;
        minecraft.m_91152_(ownInventory(minecraft, player));
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Acts only on bay screens, and only while a vehicle is remembered.
        if (!(event.getNewScreen() instanceof SubmarineBayScreen) || ownInventoryIn < 0) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // The player must still ride the same vehicle, matched by entity id. Otherwise the bay
        // opens as usual and the field is left as it is.
        if (player == null || minecraft.f_91072_ == null
                || player.m_20202_() == null || player.m_20202_().m_19879_() != ownInventoryIn) {
            return;
        }
        // The bay menu the server just opened is closed there, and the screen about to open is
        // swapped for the inventory.
        closeBay(player);
        event.setNewScreen(ownInventory(minecraft, player));
    }

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only the local player's own dismount resets the field; mount events for other entities
        // and mounting itself leave it alone.
        if (event.isDismounting() && event.getEntityMounting() == Minecraft.m_91087_().f_91074_) {
            ownInventoryIn = -1;
        }
    }

    private static void closeBay(LocalPlayer player) {
        // Sends a close for the current container id. The client's open menu is then pointed back
        // at the player's inventory menu, so both sides agree that no bay is open.
        player.f_108617_.m_104955_(new ServerboundContainerClosePacket(player.f_36096_.f_38840_));
        player.f_36096_ = player.f_36095_;
    }

    private static Screen ownInventory(Minecraft minecraft, LocalPlayer player) {
        // The creative screen is used when the game mode's m_105290_() is true and is built with
        // the connection's enabled features and an option value from the client settings.
        // Otherwise the survival screen is used.
        return minecraft.f_91072_.m_105290_()
                ? new CreativeModeInventoryScreen(player, player.f_108617_.m_247016_(),
                        minecraft.f_91066_.m_257871_().m_231551_())
                : new InventoryScreen(player);
    }
}
