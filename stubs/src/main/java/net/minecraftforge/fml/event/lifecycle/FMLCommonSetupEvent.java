// Stand-in for Forge's FMLCommonSetupEvent: common setup, after the registries are filled.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(ModContainer container, List<Runnable> workQueue) { super(container, workQueue); }
}
