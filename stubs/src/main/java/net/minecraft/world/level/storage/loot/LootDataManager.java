// Stand-in for Minecraft's LootDataManager: the server's loot tables by id, read from the data packs' loot_tables/ folders on each load of the data.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemKilledByPlayerCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

public class LootDataManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<ResourceLocation, LootTable> tables = new ConcurrentHashMap<>();

    public LootDataManager() { super(new Gson(), "loot_tables"); }

    /**
     * The tables read replace those held. Forge posts LootTableLoadEvent for each: its handlers may change the
     * table or put another in its place, and a cancelled one leaves the empty table. A table the stand-in cannot
     * read (a kind of entry, condition, function or number it does not hold) is reported and left out, as the
     * game leaves out a table it cannot parse.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, LootTable> read = new HashMap<>();
        files.forEach((id, json) -> {
            LootTable table;
            try {
                table = table(GsonHelper.m_13918_(json, "loot table"));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
                return;
            }
            LootTableLoadEvent event = new LootTableLoadEvent(id, table);
            read.put(id, MinecraftForge.EVENT_BUS.post(event) ? LootTable.f_79105_ : event.getTable());
        });
        tables.clear();
        tables.putAll(read);
    }

    private static LootTable table(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        for (JsonElement each : GsonHelper.m_13832_(json, "pools", new JsonArray())) {
            JsonObject pool = GsonHelper.m_13918_(each, "pool");
            functions(pool);
            LootPool.Builder builder = LootPool.m_79043_().m_165133_(number(pool.get("rolls")));
            if (pool.has("name")) builder.name(pool.get("name").getAsString());
            for (JsonElement entry : GsonHelper.m_13933_(pool, "entries")) builder.m_79076_(entry(GsonHelper.m_13918_(entry, "entry")));
            conditions(pool, builder::m_79080_);
            pools.add(builder.m_79082_());
        }
        functions(json);
        return new LootTable(pools);
    }

    /** An item entry, the one kind the stand-in holds. */
    private static LootItem.Builder entry(JsonObject json) {
        String type = type(json, "type");
        if (!type.equals("minecraft:item")) throw new JsonParseException("Unknown entry type " + type);
        functions(json);
        ResourceLocation name = new ResourceLocation(GsonHelper.m_13906_(json, "name"));
        if (!ForgeRegistries.ITEMS.containsKey(name)) throw new JsonParseException("Unknown item " + name);
        LootItem.Builder builder = LootItem.m_79579_(ForgeRegistries.ITEMS.getValue(name));
        conditions(json, builder::m_79080_);
        return builder;
    }

    private static void conditions(JsonObject json, Consumer<LootItemCondition.Builder> out) {
        for (JsonElement each : GsonHelper.m_13832_(json, "conditions", new JsonArray())) {
            JsonObject condition = GsonHelper.m_13918_(each, "condition");
            String type = type(condition, "condition");
            LootItemCondition.Builder builder = switch (type) {
                case "minecraft:random_chance" -> LootItemRandomChanceCondition.m_81927_(condition.get("chance").getAsFloat());
                case "minecraft:killed_by_player" -> LootItemKilledByPlayerCondition.m_81901_();
                // No explosion reaches the stand-in's loot rolls, so every drop survives one.
                case "minecraft:survives_explosion" -> () -> context -> true;
                default -> throw new JsonParseException("Unknown loot condition " + type);
            };
            out.accept(builder);
        }
    }

    private static void functions(JsonObject json) {
        if (!GsonHelper.m_13832_(json, "functions", new JsonArray()).isEmpty()) throw new JsonParseException("Loot functions are not read by the stand-in");
    }

    /** A number: a plain one is constant; an object is constant or uniform (its default kind). */
    private static NumberProvider number(JsonElement json) {
        if (json.isJsonPrimitive()) return ConstantValue.m_165692_(json.getAsFloat());
        JsonObject object = GsonHelper.m_13918_(json, "number");
        String type = object.has("type") ? type(object, "type") : "minecraft:uniform";
        return switch (type) {
            case "minecraft:constant" -> ConstantValue.m_165692_(object.get("value").getAsFloat());
            case "minecraft:uniform" -> UniformGenerator.m_165780_(object.get("min").getAsFloat(), object.get("max").getAsFloat());
            default -> throw new JsonParseException("Unknown number provider " + type);
        };
    }

    private static String type(JsonObject json, String member) {
        return new ResourceLocation(GsonHelper.m_13906_(json, member)).toString();
    }

    /** The table with this id, or the empty table. */
    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
}
