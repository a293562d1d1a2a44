/*
 * Implements a bell item that aims a sonar at the nearest Azazel entity found by
 * AzazelWake.nearest. When there is none, it aims at a marked piece of the nearest netherman
 * mansion through StructureTrail.pointSonar instead. A found Azazel is woken if AzazelWake.dormant
 * reports it dormant; otherwise it is rung through AzazelStun.ring, and a positive result is shown
 * to the player as a wait. The tooltip override builds three gray translated lines separated by
 * blank lines.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import com.lorrato.abyssalascentcore.compat.netherman.AzazelStun;
import com.lorrato.abyssalascentcore.compat.netherman.AzazelWake;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DemonicBellItem extends Item {
    /**
     * The same sound id is used for both targets, and StructureTrail only sends it to listeners
     * when it is registered as a sound event.
     */
    private static final ResourceLocation SOUND = new ResourceLocation("netherman", "giant_bell");

    /** Structure the bell points to when no Azazel is near. */
    private static final String MANSION = "netherman:mansion_nether";

    /** Marker of the structure piece the sonar is aimed at inside the mansion. */
    private static final String TARGET_PIECE = ":mansion_cave]";

    /** 3 seconds. */
    private static final int COOLDOWN_TICKS = 60;

    public DemonicBellItem(Properties properties) {
        super(properties);
    }

    /**
     * The override takes the level, player and hand and always returns the stack that is held in
     * that hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // All the work below runs only when level.f_46443_ is false and the player is a
        // ServerPlayer; otherwise the stack goes back with level.f_46443_ as the result flag.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(
                    stack,
                    level.f_46443_
            );
        }

        // A null result means no Azazel was found, and the structure branch below is taken.
        Entity azazel = AzazelWake.nearest(serverPlayer);

        if (azazel != null) {
            // Aims at the entity's middle rather than its feet: its position raised by half of
            // azazel.m_20206_(), then turned into a block position.
            BlockPos at = BlockPos.m_274446_(
                    azazel.m_20182_().m_82520_(0, azazel.m_20206_() / 2.0, 0)
            );
            StructureTrail.pointSonarAt(serverPlayer, at, SOUND, 0.3F);

            // A dormant Azazel is only woken; AzazelStun.ring is reached only for one that is
            // already awake.
            if (AzazelWake.dormant(azazel)) {
                AzazelWake.wake(azazel, serverPlayer);
            } else {
                long left = AzazelStun.ring(azazel);

                // A zero or negative result sends no message. A positive one is rounded up to
                // whole units of 20 for display: left 21 shows 2, left 20 shows 1, left 1 shows 1.
                if (left > 0L) {
                    serverPlayer.m_5661_(
                            Component
                                    .m_237110_(
                                            "message.abyssal_ascent.demonic_bell.stun_wait",
                                            (left + 19L) / 20L
                                    )
                                    .m_130940_(ChatFormatting.GRAY),
                            true
                    );
                }
            }
        } else {
            // The first use near a given mansion may aim at the structure start, because the
            // matching mansion_cave piece is read in the background and is used only on later
            // uses.
            StructureTrail.pointSonar(
                    serverPlayer,
                    stack,
                    SOUND,
                    0.3F,
                    TARGET_PIECE,
                    MANSION
            );
        }

        /* Applied on every use, whether a target was found or not. */
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        // The two scrambled-text components are passed as arguments into the translated guide and
        // warning lines, not added as lines of their own.
        Component forsaken =
                Component
                        .m_237115_("tooltip.abyssal_ascent.demonic_bell.forsaken")
                        .m_130940_(ChatFormatting.OBFUSCATED);
        Component doNot =
                Component
                        .m_237115_("tooltip.abyssal_ascent.demonic_bell.do_not")
                        .m_130940_(ChatFormatting.OBFUSCATED);

        tooltip.add(
                Component
                        .m_237110_(
                                "tooltip.abyssal_ascent.demonic_bell.guide",
                                Component.m_237117_("key.use"),
                                forsaken
                        )
                        .m_130940_(ChatFormatting.GRAY)
        );
        // An empty component shows as a blank line between the tooltip paragraphs.
        tooltip.add(Component.m_237119_());
        tooltip.add(
                Component
                        .m_237110_(
                                "tooltip.abyssal_ascent.demonic_bell.warning",
                                doNot
                        )
                        .m_130940_(ChatFormatting.GRAY)
        );
        tooltip.add(Component.m_237119_());
        tooltip.add(
                Component
                        .m_237115_("tooltip.abyssal_ascent.demonic_bell.stun")
                        .m_130940_(ChatFormatting.GRAY)
        );
    }
}
