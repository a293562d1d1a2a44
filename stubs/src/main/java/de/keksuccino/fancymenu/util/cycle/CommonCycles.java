// Stand-in for FancyMenu's CommonCycles: ready-made value cycles such as enabled/disabled.
package de.keksuccino.fancymenu.util.cycle;

public final class CommonCycles {
    private CommonCycles() {}

    public static LocalizedEnumValueCycle<CycleEnabledDisabled> cycleEnabledDisabled(String localizationKey, boolean enabled) {
        return new LocalizedEnumValueCycle<>(localizationKey, CycleEnabledDisabled.ENABLED, CycleEnabledDisabled.DISABLED)
                .setCurrentValue(CycleEnabledDisabled.getByBoolean(enabled));
    }

    public enum CycleEnabledDisabled {
        ENABLED, DISABLED;

        public boolean getAsBoolean() { return this == ENABLED; }

        public static CycleEnabledDisabled getByBoolean(boolean enabled) { return enabled ? ENABLED : DISABLED; }
    }
}
