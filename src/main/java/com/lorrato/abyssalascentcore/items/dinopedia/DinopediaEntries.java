/*
 * Fixed catalogue of creatures the Dinopedia can describe, each pairing an entity id with the text
 * file that describes it. available filters the alexscaves and fossil entries against the live
 * entity registry, so creatures whose entity type is not registered drop out of lookups and
 * counts. find and available rebuild the filtered list on every call.
 */
package com.lorrato.abyssalascentcore.items.dinopedia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class DinopediaEntries {

    public record Entry(ResourceLocation entity, String textNamespace, String textPath) {

        /**
         * textPath holds one %s for the language: tremorsaurus with en_us gives
         * alexscaves:books/en_us/primordial_caves/tremorsaurus.txt.
         */
        public ResourceLocation text(String language) {
            return new ResourceLocation(textNamespace, String.format(textPath, language));
        }
    }

    /**
     * The chapter is a folder under the language folder, in the alexscaves namespace.
     */
    private static Entry caves(String chapter, String name) {
        return new Entry(new ResourceLocation("alexscaves", name), "alexscaves",
                "books/%s/" + chapter + "/" + name + ".txt");
    }

    /**
     * Fossil texts have no chapter level: dinopedia/<language>/<name>.txt in the fossil namespace.
     */
    private static Entry fossil(String name) {
        return new Entry(new ResourceLocation("fossil", name), "fossil",
                "dinopedia/%s/" + name + ".txt");
    }

    /**
     * available returns entries in this order, so it is also the order in which recordedCount
     * scans them.
     */
    private static final List<Entry> ALL = List.of(
            caves("primordial_caves", "grottoceratops"),
            caves("primordial_caves", "luxtructosaurus"),
            caves("primordial_caves", "relicheirus"),
            caves("primordial_caves", "subterranodon"),
            caves("primordial_caves", "tremorsaurus"),
            caves("primordial_caves", "trilocaris"),
            caves("primordial_caves", "vallumraptor"),
            caves("toxic_caves", "tremorzilla"),
            fossil("allosaurus"),
            fossil("ankylosaurus"),
            fossil("arthropleura"),
            fossil("brachiosaurus"),
            fossil("citipati"),
            fossil("deinonychus"),
            fossil("dimetrodon"),
            fossil("dimorphodon"),
            fossil("dodo"),
            fossil("ichthyosaurus"),
            fossil("megalania"),
            fossil("phorusrhacos"),
            fossil("quagga"),
            fossil("stegosaurus"),
            fossil("therizinosaurus"),
            fossil("triceratops"),
            fossil("velociraptor"),
            fossil("coelacanth"),
            fossil("crassigyrinus"),
            fossil("diplocaulus"),
            fossil("megalograptus"),
            fossil("mosasaurus"),
            fossil("nautilus"),
            fossil("sarcosuchus"));

    private DinopediaEntries() {}

    public static List<Entry> available() {
        List<Entry> present = new ArrayList<>();
        for (Entry entry : ALL) {
            if (ForgeRegistries.ENTITY_TYPES.containsKey(entry.entity())) {
                present.add(entry);
            }
        }
        return present;
    }

    /**
     * Linear search over a freshly filtered list. It returns null for an id that is not listed or
     * whose entity type is not registered, and callers read null as not in the book.
     */
    public static Entry find(ResourceLocation entity) {
        for (Entry entry : available()) {
            if (entry.entity().equals(entity)) {
                return entry;
            }
        }
        return null;
    }
}
