// Stand-in for Minecraft's BlockPosArgument: a block position argument (x y z, ~ relative).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType f_118234_ = new SimpleCommandExceptionType(Component.m_237115_("argument.pos.unloaded"));
    public static final SimpleCommandExceptionType f_118235_ = new SimpleCommandExceptionType(Component.m_237115_("argument.pos.outofworld"));

    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    /** getLoadedBlockPos */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerLevel level = context.getSource().m_81372_();
        BlockPos pos = m_174395_(context, name);
        // This stub never throws f_118234_; the game first rejects positions in unloaded chunks.
        if (level != null && level.m_151570_(pos)) throw f_118235_.create();
        return pos;
    }

    /** getBlockPos */
    public static BlockPos m_174395_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).m_119568_(context.getSource());
    }

    /**
     * No '^' local coordinates here, unlike the game.
     */
    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.m_120889_(reader); }
}
