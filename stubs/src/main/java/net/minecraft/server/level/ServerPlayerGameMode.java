// Stand-in for Minecraft's ServerPlayerGameMode: a server player's current and previous game mode, and the use of a held item.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        return true;
    }

    public GameType m_9290_() { return gameModeForPlayer; }

    /**
     * useItem, a right-click with a held item: nothing for a spectator or an item cooling down; then Forge's
     * RightClickItem (cancelled: its result is the click's), then the item's own use, whose stack goes in the hand.
     */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(click)) return click.getCancellationResult();
        InteractionResultHolder<ItemStack> used = stack.m_41682_(level, player, hand);
        if (used.m_19095_() != stack) player.m_21008_(hand, used.m_19095_());
        return used.m_19089_();
    }
}
