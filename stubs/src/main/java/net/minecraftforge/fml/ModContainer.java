// Stand-in for Forge's ModContainer: one loaded mod, its mod bus and its configs.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final Map<ModConfig.Type, java.util.List<ModConfig>> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(IModInfo info) { this.info = info; }

    public String getModId() { return info.getModId(); }

    public String getNamespace() { return info.getModId(); }

    public IEventBus getEventBus() { return eventBus; }

    public void addConfig(ModConfig config) {
        // Keeps every config of a type in a list, whereas Forge's ModContainer holds one config
        // per type and a later one replaces it.
        configs.computeIfAbsent(config.getType(), t -> new java.util.ArrayList<>()).add(config);
    }

    public java.util.List<ModConfig> getConfigs(ModConfig.Type type) {
        return configs.getOrDefault(type, java.util.List.of());
    }
}
