// Stand-in for Forge's FMLDedicatedServerSetupEvent: dedicated-server-only setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent(ModContainer container, List<Runnable> workQueue) { super(container, workQueue); }
}
