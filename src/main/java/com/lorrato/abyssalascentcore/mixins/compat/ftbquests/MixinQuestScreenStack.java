/*
 * Hooks the quest screen's lifecycle, chapter selection, scrolling, opening and background drawing
 * into QuestStackView, which holds all the state. The constructor reports a new screen,
 * restorePersistedScreenData lets the view settle, and onClosed reports the close. Chapter
 * selection is asked first whether the view handles it, and scrolls to the chapter's page
 * afterwards. Scroll targets from scrollTo and open are mapped onto the chapter's page whenever
 * the view reports the screen as stacked. The chapter switches inside open are offered to
 * chooseInPlace before the normal switch runs.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;
import dev.ftb.mods.ftbquests.quest.QuestObject;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes the quest screen's chapter selection, scrolling and opening through
 *  {@link QuestStackView}, so stacked chapters can be navigated in place. */
@Mixin(value = QuestScreen.class, remap = false)
public abstract class MixinQuestScreenStack {
    /** Tells the view that a new screen has been created. */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void aacore$opened(CallbackInfo ci) {
        // opened() takes no screen argument, unlike every later hook, so the view gets the
        // instance only from later calls such as settle or choose.
        QuestStackView.opened();
    }

    /** Lets the view handle a chapter choice; a handled choice skips the
     *  normal chapter switch. */
    @Inject(method = "selectChapter", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$scrollToDimension(Chapter chapter, CallbackInfo ci) {
        // Casting through Object lets the mixin refer to the QuestScreen it is merged into. A true
        // result cancels at HEAD, so the whole body of selectChapter is skipped, including the
        // TAIL hook below.
        if (QuestStackView.choose((QuestScreen) (Object) this, chapter)) {
            ci.cancel();
        }
    }

    /** After a chapter has been selected, scrolls the view to its page. */
    @Inject(method = "selectChapter", at = @At("TAIL"), remap = false)
    private void aacore$arriveAtDimension(Chapter chapter, CallbackInfo ci) {
        // selectChapter can be reached with a null chapter, and then no page scroll is attempted.
        if (chapter != null) {
            QuestStackView.scrollToChapter((QuestScreen) (Object) this, chapter);
        }
    }

    /** In a stacked view, scrolls to the object's position on its own page
     *  instead of the default scroll. */
    @Inject(method = "scrollTo", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$scrollOnPage(Movable object, CallbackInfo ci) {
        if (QuestStackView.stacked((QuestScreen) (Object) this)) {
            // onPage returns a two-element array, x at index 0 and y at index 1, already in the
            // panel's scroll coordinates.
            double[] at = QuestStackView.onPage(object.getChapter(), object.getX(), object.getY());
            ((QuestScreen) (Object) this).questPanel.scrollTo(at[0], at[1]);

            // Cancelling after the panel scroll stops the default scrollTo from moving the panel
            // again to the unmapped position.
            ci.cancel();
        }
    }

    /** When opening a quest or quest link in a stacked view, maps the scroll
     *  target onto the page of its chapter. */
    @WrapOperation(method = "open", remap = false,
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestPanel;scrollTo(DD)V", remap = false))
    private void aacore$openOnPage(QuestPanel panel, double x, double y, Operation<Void> original, @Local(argsOnly = true) QuestObject object) {
        // Only quests and quest links have a chapter here. Any other object gives null, which is
        // passed to onPage as is when the screen is stacked.
        Chapter chapter = object instanceof Quest quest ? quest.getChapter() : (Object) object instanceof QuestLink link ? link.getChapter() : null;

        // When the screen is not stacked, x and y pass through untouched, so the call behaves like
        // the unwrapped one.
        double[] at = QuestStackView.stacked((QuestScreen) (Object) this)
                ? QuestStackView.onPage(chapter, x, y)
                : new double[]{x, y};

        // The mapped coordinates still go through the original call, so any other wrappers on this
        // scrollTo keep running.
        original.call(panel, at[0], at[1]);
    }

    /** Opening anything other than a chapter switches chapter only if the
     *  view does not handle the choice in place. */
    @WrapOperation(method = "open", remap = false,
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestScreen;selectChapter(Ldev/ftb/mods/ftbquests/quest/Chapter;)V", remap = false))
    private void aacore$openInPlace(QuestScreen screen, Chapter chapter, Operation<Void> original, @Local(argsOnly = true) QuestObject object) {
        // Opening a Chapter always takes the normal switch, and the short-circuit means
        // chooseInPlace is never asked for it. For any other object, a true result from
        // chooseInPlace skips selectChapter entirely.
        if (object instanceof Chapter || !QuestStackView.chooseInPlace(screen, chapter)) {
            original.call(screen, chapter);
        }
    }

    /** The same in-place choice for the chapter switch inside the open
     *  lambda. */
    @WrapOperation(method = "lambda$open$21", remap = false,
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestScreen;selectChapter(Ldev/ftb/mods/ftbquests/quest/Chapter;)V", remap = false))
    private void aacore$openLinkInPlace(QuestScreen screen, Chapter chapter, Operation<Void> original) {
        // The opened object is not captured here, so every chapter switch in this lambda is
        // offered to chooseInPlace first.
        if (!QuestStackView.chooseInPlace(screen, chapter)) {
            original.call(screen, chapter);
        }
    }

    /** Tells the view that the screen has been closed. */
    @Inject(method = "onClosed", at = @At("TAIL"), remap = false)
    private void aacore$closed(CallbackInfo ci) {
        // Runs at TAIL, after the screen's own close handling has finished.
        QuestStackView.closed((QuestScreen) (Object) this);
    }

    /** Lets the view settle once the persisted screen data has been
     *  restored. */
    @Inject(method = "restorePersistedScreenData", at = @At("TAIL"), remap = false)
    private void aacore$settleOnOpening(CallbackInfo ci) {
        // Runs at TAIL so the view sees the restored selection and scroll, not the constructor's
        // defaults.
        QuestStackView.settle((QuestScreen) (Object) this);
    }

    /** Draws the view's backdrop right after the base screen background. */
    @Inject(method = "drawBackground", remap = false,
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BaseScreen;drawBackground(Lnet/minecraft/client/gui/GuiGraphics;Ldev/ftb/mods/ftblibrary/ui/Theme;IIII)V", remap = false, shift = At.Shift.AFTER))
    private void aacore$dimensionBackground(GuiGraphics gui, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Shift AFTER places the backdrop above the base background and below whatever
        // drawBackground paints next.
        QuestStackView.drawBackground(gui, (QuestScreen) (Object) this);
    }

}
