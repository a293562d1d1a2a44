/*
 * A screen that lists the capes from CapeChoice.available() as buttons, led by an entry for none,
 * and marks the worn cape with the selected label. Picking a button calls CapeChoice.choose and
 * rebuilds the widgets through refresh(), so the labels match the new choice. Rendering adds a
 * title, a loading or empty message while no capes are listed, and a slowly turning model of the
 * local player. Closing returns to the screen that opened it.
 */
package com.lorrato.abyssalascentcore.client.gui.capes;

import com.lorrato.abyssalascentcore.client.entity.player.CapeChoice;
import com.lorrato.abyssalascentcore.pack.capes.CapeList;

import java.util.List;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

public class CapeScreen extends Screen {
    private static final int BUTTON_W = 150;
    private static final int BUTTON_H = 20;
    private static final int ROW = 24;
    private static final int TOP = 40;
    private static final int FIGURE_SCALE = 45;
    private static final long TURN_MS = 8_000L;

    private final Screen parent;

    public CapeScreen(Screen parent) {
        super(Component.m_237115_("screen.abyssalascentcore.capes"));
        this.parent = parent;
    }

    /**
     * Public so code outside the screen can rebuild the buttons, for example when the cape list
     * finishes loading after the screen has opened.
     */
    public void refresh() {
        m_232761_();
    }

    @Override
    protected void m_7856_() {
        List<ResourceLocation> owned = CapeChoice.available();
        Optional<ResourceLocation> worn = CapeChoice.current();

        // When there is a local player to draw, the button column moves left of centre to leave
        // room for the figure on the right; otherwise it is centred.
        int x = f_96541_ != null && f_96541_.f_91074_ != null ? f_96543_ / 2 - BUTTON_W - 10 : (f_96543_ - BUTTON_W) / 2;
        int y = TOP;

        // When nothing is owned, no none entry is added either, and the render step shows a
        // message instead.
        if (!owned.isEmpty()) {
            m_142416_(choice(Component.m_237115_("screen.abyssalascentcore.capes.none"), worn.isEmpty(),
                    null, x, y));

            for (ResourceLocation cape : owned) {
                y += ROW;
                Component name = Component.m_237115_("cape." + cape.m_135827_() + "." + cape.m_135815_());
                m_142416_(choice(name, worn.filter(cape::equals).isPresent(), cape, x, y));
            }
        }

        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 27, 200, BUTTON_H).m_253136_());
    }

    /**
     * cape is null for the none entry, and that null is passed to CapeChoice.choose unchanged.
     */
    private Button choice(Component name, boolean selected, ResourceLocation cape, int x, int y) {
        Component label = selected
                ? Component.m_237110_("screen.abyssalascentcore.capes.selected", name)
                : name;

        return Button.m_253074_(label, button -> {
                    CapeChoice.choose(cape);
                    refresh();
                })
                .m_252987_(x, y, BUTTON_W, BUTTON_H).m_253136_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);

        // The message key depends on CapeList.loaded(), so an empty list reads as loading until
        // the list arrives.
        if (CapeChoice.available().isEmpty()) {
            String key = CapeList.loaded()
                    ? "screen.abyssalascentcore.capes.no_capes"
                    : "screen.abyssalascentcore.capes.loading";
            graphics.m_280653_(f_96547_, Component.m_237115_(key), f_96543_ / 2, TOP + 6, 0xA0A0A0);
        }

        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            renderFigure(graphics, f_96541_.f_91074_);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderFigure(GuiGraphics graphics, LocalPlayer player) {
        // The figure makes one full turn every TURN_MS. For example, 2000 ms into a cycle gives 90
        // degrees.
        float turn = (float) (Util.m_137550_() % TURN_MS) / TURN_MS * 360.0F;

        // Pose the player as a slowly turning figure, then restore the real rotation.
        float bodyYaw = player.f_20883_;
        float yaw = player.m_146908_();
        float pitch = player.m_146909_();
        float headYaw = player.f_20885_;
        float oldHeadYaw = player.f_20886_;

        // Faces 180 plus turn with zero pitch, and sets both head values to the body yaw so the
        // head does not look off to the side.
        player.f_20883_ = 180.0F + turn;
        player.m_146922_(180.0F + turn);
        player.m_146926_(0.0F);
        player.f_20885_ = player.m_146908_();
        player.f_20886_ = player.m_146908_();

        InventoryScreen.m_280432_(graphics, f_96543_ / 2 + 60, 180, FIGURE_SCALE,
                new Quaternionf().rotateZ((float) Math.PI), null, player);

        // The real player entity was posed for drawing, so every saved value is written back.
        player.f_20883_ = bodyYaw;
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_20885_ = headYaw;
        player.f_20886_ = oldHeadYaw;
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }
}
