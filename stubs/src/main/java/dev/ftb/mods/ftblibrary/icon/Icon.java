// Stand-in for FTB Library's Icon: something drawable in an FTB GUI, named by a texture or an item.
package dev.ftb.mods.ftblibrary.icon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class Icon {
    private static final Map<ResourceLocation, Icon> TEXTURES = new ConcurrentHashMap<>();

    public static Icon getIcon(ResourceLocation texture) {
        return TEXTURES.computeIfAbsent(texture, ImageIcon::new);
    }

    public boolean isEmpty() {
        return false;
    }

    /** A texture icon; drawing does nothing on the stand-in. */
    public static final class ImageIcon extends Icon {
        public final ResourceLocation texture;

        ImageIcon(ResourceLocation texture) {
            this.texture = texture;
        }

        @Override
        public String toString() {
            return texture.toString();
        }
    }
}
