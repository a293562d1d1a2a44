// Stand-in for Minecraft's BlockPlaceContext: where a block would be placed from a use on a block.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        BlockPos clicked = context.m_8083_();
        this.replaceClicked = context.m_43725_().m_8055_(clicked).m_247087_();
        this.relativePos = replaceClicked ? clicked : clicked.m_121945_(context.m_43719_());
    }

    @Override
    public BlockPos m_8083_() { return relativePos; }

    public boolean m_7059_() { return replaceClicked || m_43725_().m_8055_(relativePos).m_247087_(); }

    /** The six directions, nearest to where the player looks first; placed against a block, the clicked face's opposite leads. */
    public Direction[] m_6232_() {
        if (m_43723_() == null) return Direction.values();
        Vec3 look = m_43723_().m_20252_(1.0F);
        Direction[] all = Direction.values();
        Arrays.sort(all, Comparator.comparingDouble((Direction d) ->
                -(d.m_122429_() * look.f_82479_ + d.m_122430_() * look.f_82480_ + d.m_122431_() * look.f_82481_)));
        if (replaceClicked) return all;
        Direction against = m_43719_().m_122424_();
        int i = Arrays.asList(all).indexOf(against);
        System.arraycopy(all, 0, all, 1, i);
        all[0] = against;
        return all;
    }
}
