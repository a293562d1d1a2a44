// Stand-in for Minecraft's ConstantInt: an IntProvider that always gives one value.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class ConstantInt extends IntProvider {
    public static final ConstantInt f_146476_ = new ConstantInt(0);
    private final int value;

    private ConstantInt(int value) { this.value = value; }

    public static ConstantInt m_146483_(int value) { return value == 0 ? f_146476_ : new ConstantInt(value); }

    public int m_146482_() { return value; }
    @Override public int m_214085_(RandomSource random) { return value; }
    @Override public int m_142739_() { return value; }
    @Override public int m_142737_() { return value; }
    @Override public String toString() { return Integer.toString(value); }
}
