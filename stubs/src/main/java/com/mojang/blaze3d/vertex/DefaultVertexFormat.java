// Stand-in for Mojang's DefaultVertexFormat: the built-in vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Formats hold only a name and byte size, without the game's element lists.
     */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK", 32);
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY", 36);
    public static final VertexFormat f_85814_ = new VertexFormat("POSITION", 12);
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", 16);
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX", 20);
    public static final VertexFormat f_85818_ = new VertexFormat("POSITION_COLOR_TEX", 24);
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR", 24);
}
