// Stand-in for FancyMenu's ResourceSupplier: where a resource of some kind comes from.
package de.keksuccino.fancymenu.util.resource;

public class ResourceSupplier<R> {
    private final String source;

    public ResourceSupplier(String source) {
        this.source = source;
    }

    public String getSourceWithPrefix() { return source; }
}
