// Stand-in for Forge's FMLLoadCompleteEvent: the end of mod loading.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent(ModContainer container, List<Runnable> workQueue) { super(container, workQueue); }
}
