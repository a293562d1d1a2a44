/*
 * Extends vanilla's anvil screen with three widgets built in subInit and kept in step each
 * containerTick by aacore$update, which recomputes the reforge pairing from the two input slots.
 * ReforgeTargets holds the shared client state (running, open, the item shown, the tier held) that
 * the button and list read and that the update feeds. ReforgeButtonLabel supplies the button text
 * each tick. The reforge button's visibility then acts as the reforging flag for renderFg, while
 * the error icon hook works out the pairing again on its own.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeButton;
import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeButtonLabel;
import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeTargetList;
import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeTargets;
import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeToggleButton;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the reforge button, the target-list toggle and the target list to the
 * vanilla anvil screen. While the inputs form a reforge pairing, these are
 * shown, the rename box is disabled and the arrow and result slot are
 * painted over.
 */
@Mixin(AnvilScreen.class)
public abstract class MixinAnvilScreenReforge extends ItemCombinerScreen<AnvilMenu> {
    /** The screen's flat grey. */
    @Unique
    private static final int aacore$SCREEN_GREY = 0xFF535353;

    /**
     * Width of the reforge button; the toggle sits right beside it at LEFT + 96.
     */
    @Unique
    private static final int aacore$BUTTON_WIDTH = 96;
    @Unique
    private static final int aacore$TOGGLE_WIDTH = 14;
    /**
     * LEFT and TOP are added to f_97735_ and f_97736_ for every widget, so all three move with the
     * screen.
     */
    @Unique
    private static final int aacore$LEFT = 59;
    @Unique
    private static final int aacore$TOP = 20;

    @Shadow
    private EditBox f_97871_;

    @Unique
    private Button aacore$reforge;
    @Unique
    private Button aacore$toggle;
    @Unique
    private ReforgeTargetList aacore$targets;

    /**
     * Present only so this class can extend ItemCombinerScreen; its body just forwards to super.
     */
    private MixinAnvilScreenReforge(AnvilMenu menu, Inventory inventory, Component title, ResourceLocation texture) {
        super(menu, inventory, title, texture);
    }

    @Inject(method = "subInit", at = @At("TAIL"))
    private void aacore$addReforgeButton(CallbackInfo ci) {
        // forget() is called on ReforgeButtonLabel and ReforgeTargets each time subInit runs,
        // before any widget below reads them.
        ReforgeButtonLabel.forget();
        ReforgeTargets.forget();

        // Pressing the button calls ReforgeTargets.press. The tooltip key picks .one when
        // ReforgeStation.cost() is exactly 1 and .many otherwise, with the cost passed as the
        // argument in both cases.
        aacore$reforge = new ReforgeButton(f_97735_ + aacore$LEFT, f_97736_ + aacore$TOP, aacore$BUTTON_WIDTH, 14, 16, Component.m_237115_("gui.abyssalascentcore.reforge"), button -> ReforgeTargets.press());
        aacore$reforge.m_257544_(Tooltip.m_257550_(Component.m_237110_(ReforgeStation.cost() == 1 ? "tooltip.abyssalascentcore.reforge_cost.one" : "tooltip.abyssalascentcore.reforge_cost.many", ReforgeStation.cost())));
        aacore$toggle = new ReforgeToggleButton(f_97735_ + aacore$LEFT + aacore$BUTTON_WIDTH, f_97736_ + aacore$TOP, aacore$TOGGLE_WIDTH, 16, Component.m_237115_("gui.abyssalascentcore.reforge_targets.open"), button -> ReforgeTargets.toggleOpen());
        // The list starts 17 below the button row, one past the 16-tall toggle, and is 110 wide,
        // which equals 96 + 14 and so spans the button and toggle.
        aacore$targets = new ReforgeTargetList(f_97735_ + aacore$LEFT, f_97736_ + aacore$TOP + 17, 110);
        // Hidden until a pairing is found; the aacore$update call at the end of this method sets
        // the real visibility at once.
        aacore$reforge.f_93624_ = false;
        aacore$toggle.f_93624_ = false;
        m_142416_(aacore$reforge);
        m_142416_(aacore$toggle);
        m_142416_(aacore$targets);
        aacore$update();
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void aacore$tick(CallbackInfo ci) {
        aacore$update();
    }

    @Unique
    private void aacore$update() {
        // Covers ticks before subInit has built the widgets, and moments when f_96541_ or its
        // f_91074_ is null, which canAfford below would need.
        if (aacore$reforge == null || f_96541_ == null || f_96541_.f_91074_ == null) return;
        ReforgeStation.Pairing pairing = ReforgeStation.pairing(f_97732_.m_38853_(0).m_7993_(), f_97732_.m_38853_(1).m_7993_());
        boolean reforging = pairing != null;
        // A running press ends as soon as the left mouse button is not held; this polls GLFW every
        // tick, so letting go anywhere on the window still ends it.
        if (ReforgeTargets.running() && GLFW.glfwGetMouseButton(f_96541_.m_91268_().m_85439_(), GLFW.GLFW_MOUSE_BUTTON_LEFT) != GLFW.GLFW_PRESS) {
            ReforgeTargets.release();
        }
        if (reforging) {
            // pairing.itemSlot() chooses which input slot's item the target list shows, and the
            // pairing's tier is handed over alongside it.
            ReforgeTargets.showing(f_97732_.m_38853_(pairing.itemSlot()).m_7993_().m_41720_());
            ReforgeTargets.holding(pairing.tier());
        }
        aacore$reforge.f_93624_ = reforging;
        // Stays active while a press is running even if the player can no longer afford it, so a
        // running press is not disabled partway.
        aacore$reforge.f_93623_ = ReforgeTargets.running() || ReforgeStation.canAfford(f_96541_.f_91074_);
        aacore$reforge.m_93666_(ReforgeButtonLabel.label());
        aacore$toggle.f_93624_ = reforging;
        aacore$toggle.m_93666_(Component.m_237115_(ReforgeTargets.open() ? "gui.abyssalascentcore.reforge_targets.close" : "gui.abyssalascentcore.reforge_targets.open"));
        // The list shows only when a pairing exists and it has been toggled open, but refresh runs
        // on every update either way.
        aacore$targets.f_93624_ = reforging && ReforgeTargets.open();
        aacore$targets.refresh();
        // The rename box is editable only while no pairing exists; the two further false setters
        // run only in the reforging case.
        f_97871_.m_94194_(!reforging);
        if (reforging) {
            f_97871_.m_94186_(false);
            f_97871_.m_93692_(false);
        }
    }

    @Inject(method = "renderFg", at = @At("HEAD"))
    private void aacore$hideResultWhileReforging(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Reads the visibility that aacore$update last set instead of looking up the pairing on
        // every frame.
        if (aacore$reforge == null || !aacore$reforge.f_93624_) return;
        // Paint over the arrow rect (99,45)-(127,66) and the result slot
        // rect (133,46)-(151,64) with the screen's grey.
        graphics.m_280509_(f_97735_ + 99, f_97736_ + 45, f_97735_ + 127, f_97736_ + 66, aacore$SCREEN_GREY);
        graphics.m_280509_(f_97735_ + 133, f_97736_ + 46, f_97735_ + 151, f_97736_ + 64, aacore$SCREEN_GREY);
        // Drawn after the grey fills so the list lies on top of the painted-over slot.
        aacore$targets.drawOnTop(graphics, mouseX, mouseY);
    }

    /** No vanilla tooltip while the mouse is over the target list. */
    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The null check covers frames before subInit; otherwise the vanilla tooltip is skipped
        // only when the list's m_5953_ returns true for the mouse position.
        if (aacore$targets == null || !aacore$targets.m_5953_(mouseX, mouseY)) {
            super.m_280072_(graphics, mouseX, mouseY);
        }
    }

    /** No red X on the result slot while the station is handling those inputs. */
    @Inject(method = "renderErrorIcon", at = @At("HEAD"), cancellable = true)
    private void aacore$noCrossWhileReforging(GuiGraphics graphics, int x, int y, CallbackInfo ci) {
        // Works out the pairing directly rather than reading the button, so it holds even before
        // aacore$update has run.
        if (ReforgeStation.pairing(f_97732_.m_38853_(0).m_7993_(), f_97732_.m_38853_(1).m_7993_()) != null) {
            ci.cancel();
        }
    }
}
