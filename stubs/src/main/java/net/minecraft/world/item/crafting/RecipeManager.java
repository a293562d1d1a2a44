// Stand-in for Minecraft's RecipeManager: the loaded recipes by type and id, read from the data packs' recipes/ folders on each load of the data.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    public RecipeManager() { super(new Gson(), "recipes"); }

    /**
     * The recipes read replace those held: each file through the recipe serializer its type names. A file that
     * names no registered serializer or does not parse is logged and left out, as the game leaves it out.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<Recipe<?>> read = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                JsonObject object = GsonHelper.m_13918_(json, "top element");
                String type = GsonHelper.m_13906_(object, "type");
                RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(type));
                if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
                read.add(serializer.m_6729_(id, object));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        m_44024_(read);
    }

    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byName.clear();
        for (Recipe<?> r : recipes) byName.put(r.m_6423_(), r);
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byName.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (T r : m_44013_(type)) if (r.m_5818_(container, level)) return Optional.of(r);
        return Optional.empty();
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }
}
