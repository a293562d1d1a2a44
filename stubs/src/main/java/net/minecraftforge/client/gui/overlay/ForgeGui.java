// Stand-in for Forge's ForgeGui: the HUD as Forge draws it, with the left and right bar heights.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) { super(minecraft); }

    public Minecraft getMinecraft() { return f_92986_; }

    public Font getFont() { return f_92986_.f_91062_; }
}
