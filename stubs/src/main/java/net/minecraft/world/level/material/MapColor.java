// Stand-in for Minecraft's MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public class MapColor {
    /**
     * Only three colours here; Minecraft defines many more.
     */
    public static final MapColor f_283808_ = new MapColor(11, 0x707070);
    public static final MapColor f_283772_ = new MapColor(23, 0x4C7FFF);
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);

    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
