// Stand-in for Minecraft's InactiveProfiler: a profiler that does nothing.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler f_18554_ = new InactiveProfiler();

    private InactiveProfiler() {}

    @Override public void m_7242_() {}
    @Override public void m_7241_() {}
    @Override public void m_6180_(String name) {}
    @Override public void m_6521_(Supplier<String> name) {}
    @Override public void m_7238_() {}
    @Override public void m_6182_(String name) {}
    @Override public void m_6523_(Supplier<String> name) {}
}
