// Stand-in for Forge's InterModEnqueueEvent: the stage where mods send each other messages.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class InterModEnqueueEvent extends ParallelDispatchEvent {
    public InterModEnqueueEvent(ModContainer container, List<Runnable> workQueue) { super(container, workQueue); }
}
