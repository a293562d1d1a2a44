/*
 * Turns a use of the Heart of the Sea item on a block into a placed floor or wall heart block.
 * place builds a placement context, gets a state from placement, sets it in the level, then runs
 * the block's placement hook, sound, game event and item use in that order. placement tries the
 * player's look directions in turn and asks the floor block or the wall block for a state. A Forge
 * event handler also adds a gray "placeable" line to the item's tooltip.
 */
package com.lorrato.abyssalascentcore.items.heart;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets the Heart of the Sea be placed as a floor or wall block, and marks it as
 * placeable in its tooltip.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeartOfTheSeaPlacing {

    private HeartOfTheSeaPlacing() {
    }

    public static boolean is(ItemStack stack) {
        return stack.m_150930_(Items.f_42716_);
    }

    /**
     * Places the heart, as held, the way a block item would.
     */
    public static InteractionResult place(UseOnContext use) {
        BlockPlaceContext context = new BlockPlaceContext(use);
        // Fails before any state is built when the context's m_7059_ check does not pass.
        if (!context.m_7059_()) {
            return InteractionResult.FAIL;
        }

        Level level = context.m_43725_();
        BlockPos at = context.m_8083_();
        BlockState state = placement(context);
        // Nothing is consumed or played when no state fits or the level refuses the change.
        if (state == null || !level.m_7731_(at, state, 11)) {
            return InteractionResult.FAIL;
        }

        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        // Reads back the state stored in the level, so the hook and the sound work on what was
        // really set.
        BlockState placed = level.m_8055_(at);
        placed.m_60734_().m_6402_(level, at, placed, player, stack);

        SoundType sound = placed.getSoundType(level, at, player);
        // Volume is the mean of the sound's volume and 1, and pitch is 80% of the sound's pitch:
        // volume 1.0 and pitch 1.0 give 1.0 and 0.8.
        level.m_5594_(player, at, sound.m_56777_(), SoundSource.BLOCKS, (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F);
        level.m_220407_(GameEvent.f_157797_, at, GameEvent.Context.m_223719_(player, placed));

        // With no player, the stack always shrinks. With a player, it shrinks unless the ability
        // flag f_35937_ is set.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Goes through the directions the player looks in: downward picks the floor block,
     * any side picks the wall block. Returns the first state that fits, or null.
     */
    private static BlockState placement(BlockPlaceContext context) {
        // Built once before the loop, since the context stays the same for every side direction.
        BlockState wall = AbyssalAscentItems.HEART_OF_THE_SEA_WALL_BLOCK.get().m_5573_(context);
        // The first direction that yields a fitting state wins. For the order NORTH, DOWN, the
        // wall state is used if it fits, and only otherwise the floor state.
        for (Direction direction : context.m_6232_()) {
            if (direction == Direction.UP) {
                // There is no ceiling form.
                continue;
            }
            BlockState state = direction == Direction.DOWN
                    ? AbyssalAscentItems.HEART_OF_THE_SEA_BLOCK.get().m_5573_(context)
                    : wall;
            // A null state counts as not fitting. A non-null one must also pass the level's
            // m_45752_ check at the clicked position.
            if (state != null && context.m_43725_().m_45752_(state, context.m_8083_(), CollisionContext.m_82749_())) {
                return state;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (!is(event.getItemStack())) {
            return;
        }
        // Inserted at index 1, so the line comes right after the tooltip's first line.
        event.getToolTip().add(1, Component.m_237115_("tooltip.abyssal_ascent.placeable").m_130940_(ChatFormatting.GRAY));
    }
}
