// Stand-in for Mojang's authlib Property: a named (optionally signed) profile value such as textures.
package com.mojang.authlib.properties;

public class Property {
    private final String name;
    private final String value;
    private final String signature;

    public Property(String name, String value) { this(name, value, null); }
    public Property(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getSignature() { return signature; }
    public boolean hasSignature() { return signature != null; }
    public String name() { return name; }
    public String value() { return value; }
    public String signature() { return signature; }
}
