// Stand-in for Iris's IrisItemLightProvider: lets an item say how much light it gives when held, under shaders.
package net.irisshaders.iris.api.v0.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public interface IrisItemLightProvider {
    default int getLightEmission(Player player, ItemStack stack) { return 0; }

    default Vector3f getLightColor(Player player, ItemStack stack) { return new Vector3f(1.0F, 1.0F, 1.0F); }
}
