// Stand-in for Minecraft's LevelResource: a named file or folder inside a world's save.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /**
     * Only some of Minecraft's resources are here; level.dat_old and session.lock, for instance,
     * are missing.
     */
    public static final LevelResource f_78174_ = new LevelResource("advancements");
    public static final LevelResource f_78175_ = new LevelResource("stats");
    public static final LevelResource f_78176_ = new LevelResource("playerdata");
    public static final LevelResource f_78177_ = new LevelResource("players");
    public static final LevelResource f_78178_ = new LevelResource("level.dat");
    public static final LevelResource f_78180_ = new LevelResource("generated");
    public static final LevelResource f_78181_ = new LevelResource("datapacks");
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String m_78187_() { return id; }

    @Override public String toString() { return "/" + id; }
}
