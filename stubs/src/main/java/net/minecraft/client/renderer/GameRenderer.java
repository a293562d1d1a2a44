// Stand-in for Minecraft's GameRenderer: the frame renderer, holding the main camera and the loaded core shaders.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    /** Core shaders by name, filled when the host loads them; absent ones are null. */
    public static final Map<String, ShaderInstance> SHADERS = new ConcurrentHashMap<>();
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public static ShaderInstance shader(String name) { return SHADERS.get(name); }

    public static ShaderInstance m_172811_() { return shader("position_color"); }
    public static ShaderInstance m_172814_() { return shader("position_color_tex"); }
    public static ShaderInstance m_172817_() { return shader("position_tex"); }
    public static ShaderInstance m_172820_() { return shader("position_tex_color"); }
    public static ShaderInstance m_172712_() { return shader("position_color_tex_lightmap"); }

    public Camera m_109153_() { return mainCamera; }

    public float m_109152_() { return minecraft.f_91066_.m_193772_() * 16.0F; }
}
