/*
 * Routes QuestPanel's layout, scrolling and cursor mapping through QuestStackView. addWidgets may
 * be taken over entirely. The scroll setters are overridden so every scroll change passes through
 * the stack view's limits, and alignWidgets re-applies those limits. scrollPanel may consume the
 * wheel, and after each draw the shadowed questX and questY are rewritten.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.FTBQuestsClientConfig;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the quest panel into the stack view: the whole stack is built as widgets, the scroll is
 * kept within the stack view's limits, the wheel scrolls through the stack, and the cursor's quest
 * coordinates are mapped into the chapter under it.
 *
 * <p>While a quest is open, or with the old scroll wheel setting, shift or ctrl held, the wheel is
 * left to FTB.
 */
@Mixin(value = QuestPanel.class, remap = false)
public abstract class MixinQuestPanelStack extends Panel {
    @Shadow(remap = false) @Final private QuestScreen questScreen;
    /**
     * Quest-space cursor coordinates. FTB computes them during draw and the tail inject below
     * overwrites them, so anything that reads them after draw sees the chapter-mapped values.
     */
    @Shadow(remap = false) protected double questX;
    @Shadow(remap = false) protected double questY;

    // Never instantiated: the constructor only satisfies the compiler.
    private MixinQuestPanelStack(Panel panel) {
        super(panel);
    }

    // After drawing, map the cursor's quest coordinates into the chapter it is over, if any.
    @Inject(method = "draw", at = @At("TAIL"), remap = false)
    private void aacore$cursorInChapter(GuiGraphics graphics, Theme theme, int x, int y, int w, int h,
                                        CallbackInfo ci) {
        if (isMouseOver()) {
            // cursorInChapter returns a two-element array with the new x and y, or null when the
            // cursor is over no chapter; in that case FTB's values are kept.
            double[] next = QuestStackView.cursorInChapter(questScreen, (QuestPanel) (Object) this, questX, questY);
            if (next != null) {
                questX = next[0];
                questY = next[1];
            }
        }
    }

    @Override
    public void setScrollY(double y) {
        // Overriding the setter, rather than injecting into it, catches every caller, including
        // FTB's scrolling and the re-clamps in this file. The value stored is whatever
        // limitScrollY returns.
        super.setScrollY(QuestStackView.limitScrollY(questScreen, (QuestPanel) (Object) this, y));
    }

    @Override
    public void setScrollX(double x) {
        super.setScrollX(QuestStackView.limitScrollX(questScreen, (QuestPanel) (Object) this, x));
    }

    // Re-apply the limits to the current scroll once the widgets are laid out.
    @Inject(method = "alignWidgets", at = @At("TAIL"), remap = false)
    private void aacore$keepWithinLimits(CallbackInfo ci) {
        // Passing the current scroll back through the overridden setters clamps it against the
        // newly aligned layout.
        setScrollX(getScrollX());
        setScrollY(getScrollY());
    }

    // Let the stack view build the panel's widgets; FTB's own build is skipped when it does.
    @Inject(method = "addWidgets", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$wholeStack(CallbackInfo ci) {
        // True means the stack view added the widgets itself, so FTB's addWidgets is cancelled;
        // false falls back to FTB's normal build.
        if (QuestStackView.addWidgets(questScreen, (QuestPanel) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "scrollPanel", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$scrollStack(double y, CallbackInfoReturnable<Boolean> cir) {
        // The conditions short-circuit in order, so QuestStackView.scroll is only reached once
        // every other check passes. Returning true from scrollPanel marks the wheel event as
        // handled.
        if (!questScreen.isViewingQuest()
                && isMouseOver()
                && !FTBQuestsClientConfig.OLD_SCROLL_WHEEL.get()
                && !Widget.isShiftKeyDown()
                && !Widget.isCtrlKeyDown()
                && QuestStackView.scroll(questScreen, (QuestPanel) (Object) this, y)) {
            cir.setReturnValue(true);
        }
    }
}
