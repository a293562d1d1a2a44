/*
 * Marks structure templates loaded under infinite_abyss:shaft and later adds a
 * FillContainersProcessor to their placement settings, with the mineshaft chest and barrel loot
 * tables. note is meant to see each template together with its id; addProcessor only checks
 * whether that template was marked. Marks live in a synchronized weak map shared by both calls, so
 * a template is only recognised after note has run for it.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import com.lorrato.abyssalascentcore.worldgen.processor.FillContainersProcessor;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Notes templates whose id is under infinite_abyss:shaft, and gives their placement settings a
 * FillContainersProcessor with the mineshaft chest and barrel loot tables.
 */
public final class TemplateLoot {

    private static final ResourceLocation CHESTS = new ResourceLocation("abyssal_ascent", "chests/infinite_mineshaft");
    private static final ResourceLocation BARRELS = new ResourceLocation("abyssal_ascent", "chests/infinite_mineshaft_barrel");

    private static final String NAMESPACE = "infinite_abyss";
    /**
     * Prefix match, so any path beginning with "shaft" counts, not just the shaft folder.
     */
    private static final String[] PATHS = {"shaft"};

    // Weak so templates no longer used elsewhere can be collected.
    private static final Map<StructureTemplate, Boolean> NOTED =
            Collections.synchronizedMap(new WeakHashMap<>());

    private TemplateLoot() {}

    /** Notes the template if its id is in the namespace and starts with one of the paths. */
    public static void note(StructureTemplate template, ResourceLocation id) {
        // Ids in any other namespace are ignored.
        if (!NAMESPACE.equals(id.m_135827_())) return;
        String path = id.m_135815_();
        for (String p : PATHS) {
            if (path.startsWith(p)) {
                // Marking an already marked template again changes nothing.
                NOTED.put(template, Boolean.TRUE);
                return;
            }
        }
    }

    /** Adds the loot processor to the settings of a noted template. */
    public static void addProcessor(StructureTemplate template, StructurePlaceSettings settings) {
        // Each call appends a new processor, so calling twice with the same settings adds two.
        if (NOTED.containsKey(template)) {
            settings.m_74383_(new FillContainersProcessor(CHESTS, BARRELS));
        }
    }
}
