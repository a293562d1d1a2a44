// Stand-in for Minecraft's ArgumentTypeInfo: describes an argument type so it can be recreated from a template.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import net.minecraft.commands.CommandBuildContext;

public interface ArgumentTypeInfo<A extends ArgumentType<?>, T extends ArgumentTypeInfo.Template<A>> {
    /** unpack */
    T m_214163_(A argument);

    interface Template<A extends ArgumentType<?>> {
        /** instantiate */
        A m_213879_(CommandBuildContext context);
        /** type */
        ArgumentTypeInfo<A, ?> m_213709_();
    }
}
