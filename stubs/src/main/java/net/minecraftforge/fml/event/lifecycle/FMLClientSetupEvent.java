// Stand-in for Forge's FMLClientSetupEvent: client-only setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(ModContainer container, List<Runnable> workQueue) { super(container, workQueue); }
}
