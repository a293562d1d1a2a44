// Stand-in for Forge's InterModProcessEvent: the stage where mods read each other's messages.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class InterModProcessEvent extends ParallelDispatchEvent {
    public InterModProcessEvent(ModContainer container, List<Runnable> workQueue) { super(container, workQueue); }
}
