// Stand-in for FTB Library's ConfigCallback: told whether an edited config group was accepted.
package dev.ftb.mods.ftblibrary.config;

@FunctionalInterface
public interface ConfigCallback {
    void save(boolean accepted);
}
