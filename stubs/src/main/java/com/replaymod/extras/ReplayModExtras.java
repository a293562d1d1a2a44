// Stand-in for Replay Mod's ReplayModExtras: the loaded extras, looked up by class.
package com.replaymod.extras;

import java.util.List;
import java.util.Optional;

public class ReplayModExtras {
    public static ReplayModExtras instance;

    private final List<Object> extras;

    public ReplayModExtras(Object... extras) {
        this.extras = List.of(extras);
    }

    public <T> Optional<T> get(Class<T> type) {
        return extras.stream().filter(type::isInstance).map(type::cast).findFirst();
    }
}
