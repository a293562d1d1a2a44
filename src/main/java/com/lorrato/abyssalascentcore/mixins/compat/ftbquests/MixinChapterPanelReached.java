/*
 * Wraps the getVisibleChapters call inside ChapterPanel.addWidgets. FTB first computes the
 * chapters visible to the team, then QuestStackView.listed filters that list, and the sidebar
 * builds its buttons from the result.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The chapter sidebar lists only the chapters that the stack view lets through.
 */
@Mixin(value = ChapterPanel.class, remap = false)
public abstract class MixinChapterPanelReached {
    @WrapOperation(
            method = "addWidgets",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    remap = false,
                    target = "Ldev/ftb/mods/ftbquests/quest/ChapterGroup;getVisibleChapters(Ldev/ftb/mods/ftbquests/quest/TeamData;)Ljava/util/List;"
            )
    )
    private List<Chapter> aacore$onlyReached(ChapterGroup group, TeamData team,
                                             Operation<List<Chapter>> original) {
        // Filtering runs after FTB's own visibility check, so listed only ever receives chapters
        // FTB already counts as visible. Only this call site in addWidgets is affected; other
        // callers of getVisibleChapters still get FTB's list.
        return QuestStackView.listed(original.call(group, team));
    }
}
