// Stand-in for Minecraft's ProfilerFiller: named timing sections (the stand-in records nothing).
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {
    void m_7242_();
    void m_7241_();
    void m_6180_(String name);
    void m_6521_(Supplier<String> name);
    void m_7238_();
    void m_6182_(String name);
    void m_6523_(Supplier<String> name);
    default void m_6174_(String counter) {}
}
