// Stand-in for Iron's Spellbooks' SchoolRegistry: the schools of magic by id.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class SchoolRegistry {
    private static final Map<ResourceLocation, SchoolType> SCHOOLS = new LinkedHashMap<>();

    public static final ResourceLocation FIRE_RESOURCE = new ResourceLocation("irons_spellbooks", "fire");
    public static final ResourceLocation ICE_RESOURCE = new ResourceLocation("irons_spellbooks", "ice");
    public static final ResourceLocation ENDER_RESOURCE = new ResourceLocation("irons_spellbooks", "ender");
    public static final ResourceLocation BLOOD_RESOURCE = new ResourceLocation("irons_spellbooks", "blood");
    /**
     * Only four schools are registered here; Iron's Spellbooks also has others, such as lightning
     * and holy, and getSchool gives null for their ids in this stub.
     */
    public static final SchoolType FIRE = register(new SchoolType(FIRE_RESOURCE));
    public static final SchoolType ICE = register(new SchoolType(ICE_RESOURCE));
    public static final SchoolType ENDER = register(new SchoolType(ENDER_RESOURCE));
    public static final SchoolType BLOOD = register(new SchoolType(BLOOD_RESOURCE));

    private SchoolRegistry() {}

    public static SchoolType register(SchoolType school) {
        SCHOOLS.put(school.getId(), school);
        return school;
    }

    public static SchoolType getSchool(ResourceLocation id) {
        return SCHOOLS.get(id);
    }

    public static Collection<SchoolType> schools() {
        return SCHOOLS.values();
    }
}
