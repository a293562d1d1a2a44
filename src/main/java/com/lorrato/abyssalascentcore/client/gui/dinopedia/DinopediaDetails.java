/*
 * Turns a Dinopedia entry into a Page of stat facts, food items and description text. of() reads
 * the entry's text file in the client's language, falling back to en_us, and splits it into bullet
 * lines and prose. addBullet parses a bullet into a typed number when it ends in a known symbol.
 * Stats and foods then come from the Fossil archive through FossilDetails when that namespace and
 * mod apply, otherwise from a bundled Alex's Caves JSON. The live figure supplies health or
 * attributes when nothing else does, and DinopediaDescription's text replaces the file's prose
 * when it exists.
 */
package com.lorrato.abyssalascentcore.client.gui.dinopedia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaEntries;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The stat bullets, foods and description text of an entry. Bullets become
 * facts with a kind and a numeric value. The description is everything that
 * is not a bullet, joined into one string.
 */
final class DinopediaDetails {

    /**
     * TEXT facts are free text, while the other kinds also carry a number in value.
     */
    enum Kind { TEXT, HEALTH, ATTACK, ARMOR }

    /**
     * text is what the page shows and value is the parsed number; TEXT facts always hold 0.
     */
    record Fact(Kind kind, Component text, float value) {
        static Fact line(Component text) {
            return new Fact(Kind.TEXT, text, 0f);
        }

        /**
         * The shown text comes from format, so 300f reads "300" while value keeps the float.
         */
        static Fact number(Kind kind, float value) {
            return new Fact(kind, Component.m_237113_(format(value)), value);
        }
    }

    /**
     * A bullet's kind is chosen by its last space-separated token, which must equal one of these
     * symbols exactly.
     */
    private static final Map<String, Kind> SYMBOLS = Map.of(
            "♥", Kind.HEALTH,
            "🗡", Kind.ATTACK,
            "⛨", Kind.ARMOR);

    /** Everything a page needs: its bullets, its foods, and what it reads. */
    record Page(List<Fact> facts, List<ItemStack> foods, String description) {
    }

    /** How many foods a page shows at most. */
    static final int MAX_FOODS = 16;

    private DinopediaDetails() {
    }

    static Page of(DinopediaEntries.Entry entry, LivingEntity figure) {
        String text = readText(entry);
        List<Fact> facts = new ArrayList<>();
        StringBuilder description = new StringBuilder();
        // Lines are stripped. Blank lines before the first prose line are dropped, while later
        // blank lines stay and keep paragraph breaks.
        for (String line : text.split("\n")) {
            String stripped = line.strip();
            if (stripped.startsWith("•")) {
                // The bullet character is removed and the rest is stripped before it is parsed.
                addBullet(facts, stripped.substring(1).strip());
            } else if (!stripped.isEmpty() || description.length() > 0) {
                description.append(stripped).append("\n");
            }
        }

        // Without bullets in the text, entries outside Fossil show the live
        // mob's health.
        boolean fossil = "fossil".equals(entry.entity().m_135827_())
                && ModList.get().isLoaded("fossil");
        // figure may be null. The live health is only a fallback for a non-Fossil entry whose text
        // has no bullet at all.
        if (figure != null && facts.isEmpty() && !fossil) {
            facts.add(Fact.number(Kind.HEALTH, figure.m_21233_()));
        }

        List<ItemStack> foods = new ArrayList<>();
        if (fossil) {
            // For Fossil entries the archive's numbers follow any bullets, and the food list comes
            // from the archive's diet, capped at MAX_FOODS.
            FossilDetails.add(facts, entry.entity());
            foods = FossilDetails.foods(entry.entity(), MAX_FOODS);
            // Empty here means neither bullets nor the archive added anything; the health fallback
            // above is skipped for Fossil entries, so it cannot fill the list.
            if (facts.isEmpty()) {
                // A Fossil entry without archive data falls back to the live
                // mob's attributes and the Alex's Caves data.
                addAttributes(facts, figure);
                // These foods replace the archive's list; addAttributes adds nothing when figure
                // is null.
                foods = addCavesFacts(facts, entry.entity());
            }
        } else {
            // Non-Fossil entries get the temperament line and foods after their bullets or the
            // live health.
            foods = addCavesFacts(facts, entry.entity());
        }

        // A description from the descriptions json replaces the entry's own text.
        String written = DinopediaDescription.of(entry.entity());
        // Without a written description, the collected prose is stripped of trailing newlines and
        // used instead.
        return new Page(facts, foods,
                written != null ? written : description.toString().strip());
    }

    private static List<ItemStack> addCavesFacts(List<Fact> facts, ResourceLocation creature) {
        List<ItemStack> foods = new ArrayList<>();
        // The lookup uses only the path, so ids in different namespaces with the same path share
        // one entry.
        JsonObject data = cavesData(creature.m_135815_());
        if (data == null) {
            return foods;
        }
        // For a temperament of "calm" the line is the translation of "temperament" with the
        // translation of "temperament.calm" filled in.
        for (String kind : new String[] { "temperament" }) {
            if (data.has(kind)) {
                facts.add(Fact.line(Component.m_237110_(PREFIX + kind,
                        Component.m_237115_(PREFIX + kind + "." + data.get(kind).getAsString()))));
            }
        }
        if (!data.has("foods")) {
            return foods;
        }
        for (JsonElement raw : data.getAsJsonArray("foods")) {
            // Ids that don't parse or don't resolve to a usable item are skipped. The list stops
            // growing at MAX_FOODS, though every entry is still read.
            ResourceLocation id = ResourceLocation.m_135820_(raw.getAsString());
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            if (item != null && item != Items.f_41852_ && foods.size() < MAX_FOODS) {
                foods.add(new ItemStack(item));
            }
        }
        return foods;
    }

    private static final String PREFIX = "gui.abyssal_ascent.dinopedia.";
    private static final ResourceLocation CAVES =
            new ResourceLocation("abyssal_ascent", "dinopedia/alexscaves.json");

    private static JsonObject cavesData(String name) {
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(CAVES);
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = resource.get().m_215508_()) {
            // A missing key, malformed JSON or any other failure gives null without a log message.
            JsonObject all = GsonHelper.m_13859_(reader);
            return all.has(name) ? all.getAsJsonObject(name) : null;
        } catch (Exception failed) {
            return null;
        }
    }

    /** Reads the live mob's attributes, for exhibits that carry no archive. */
    private static void addAttributes(List<Fact> facts, LivingEntity figure) {
        // Without a figure nothing is added, so such a page can show no stats.
        if (figure == null) {
            return;
        }
        facts.add(Fact.number(Kind.HEALTH, figure.m_21233_()));
        // Attack is added only when the mob has that attribute at all, and armor only when it is
        // above zero.
        if (figure.m_21051_(Attributes.f_22281_) != null) {
            facts.add(Fact.number(Kind.ATTACK, (float) figure.m_21133_(Attributes.f_22281_)));
        }
        if (figure.m_21230_() > 0) {
            facts.add(Fact.number(Kind.ARMOR, figure.m_21230_()));
        }
    }

    private static void addBullet(List<Fact> facts, String bullet) {
        // The bullet splits at its last space, so "300.0 ♥" gives the amount "300.0" and the
        // symbol "♥"; a space at index 0 leaves no amount.
        int space = bullet.lastIndexOf(' ');
        if (space > 0) {
            Kind kind = SYMBOLS.get(bullet.substring(space + 1).strip());
            if (kind != null) {
                String amount = bullet.substring(0, space).strip();
                // 300.0 is written as 300.
                facts.add(new Fact(kind, Component.m_237113_(amount.replaceAll("(\\d+)\\.0\\b", "$1")),
                        parse(amount.split(" ")[0])));
                return;
            }
        }
        // Bullets without a space or a known trailing symbol stay plain text lines.
        facts.add(Fact.line(Component.m_237113_(bullet)));
    }

    private static float parse(String number) {
        try {
            // A first word that is not a number, such as "~300", gives 0.
            return Float.parseFloat(number);
        } catch (NumberFormatException ignored) {
            return 0f;
        }
    }

    /** 300.0 is written as 300; 37.5 keeps its half. */
    private static String format(float value) {
        // Whole values print as integers, e.g. 300f gives "300"; others print one decimal place,
        // e.g. 37.5f gives "37.5".
        return value == Math.rint(value)
                ? Integer.toString((int) value)
                : String.format("%.1f", value);
    }

    private static String readText(DinopediaEntries.Entry entry) {
        // The client's selected language code is tried first, then en_us.
        String language = Minecraft.m_91087_().f_91066_.f_92075_;
        for (String lang : new String[] { language, "en_us" }) {
            ResourceLocation file = entry.text(lang);
            Optional<Resource> resource =
                    Minecraft.m_91087_().m_91098_().m_213713_(file);
            if (resource.isEmpty()) {
                continue;
            }
            try (BufferedReader reader =
                         new BufferedReader(new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8))) {
                StringBuilder text = new StringBuilder();
                // Every line is stripped, so indentation is gone before of() looks for bullets.
                reader.lines().forEach(line -> text.append(line.strip()).append("\n"));
                return text.toString().strip();
            } catch (Exception ignored) {
                // A read failure stops the search instead of trying en_us, and the no_text
                // translation is returned.
                break;
            }
        }
        return Component.m_237115_(PREFIX + "no_text").getString();
    }
}
