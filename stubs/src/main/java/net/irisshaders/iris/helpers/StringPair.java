// Stand-in for Iris' StringPair: a key and value, e.g. one preprocessor define.
package net.irisshaders.iris.helpers;

public record StringPair(String key, String value) {
    public String getKey() { return key; }

    public String getValue() { return value; }
}
