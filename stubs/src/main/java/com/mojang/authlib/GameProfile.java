// Stand-in for Mojang's GameProfile: a player's id, name and profile properties.
package com.mojang.authlib;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.properties.Property;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    /**
     * A plain multimap here, where authlib's profile holds a PropertyMap.
     */
    private final Multimap<String, Property> properties = LinkedHashMultimap.create();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public Multimap<String, Property> getProperties() { return properties; }
    public boolean isComplete() { return id != null && name != null && !name.isBlank(); }

    @Override public boolean equals(Object o) { return o instanceof GameProfile g && Objects.equals(g.id, id) && Objects.equals(g.name, name); }
    @Override public int hashCode() { return Objects.hash(id, name); }
    @Override public String toString() { return "GameProfile{id=" + id + ", name=" + name + "}"; }
}
