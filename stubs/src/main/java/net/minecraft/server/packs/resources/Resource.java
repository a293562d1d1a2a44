// Stand-in for Minecraft's Resource: one file found in a pack, opened on demand.
package net.minecraft.server.packs.resources;

import net.minecraft.server.packs.PackResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Unlike Minecraft's Resource, this stub keeps no metadata, so a file's .mcmeta is never read.
 */
public class Resource {
    private final PackResources source;
    private final PackResources.IoOpener opener;

    public Resource(PackResources source, PackResources.IoOpener opener) {
        this.source = source;
        this.opener = opener;
    }

    public PackResources m_247173_() { return source; }
    public String m_215506_() { return source == null ? "" : source.m_5542_(); }
    public InputStream m_215507_() throws IOException { return opener.open(); }
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8)); }
}
