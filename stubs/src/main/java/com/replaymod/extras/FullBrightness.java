// Stand-in for Replay Mod's FullBrightness extra: a switch the player toggles during a replay.
package com.replaymod.extras;

public class FullBrightness {
    private boolean active;

    public void toggle() {
        active = !active;
    }
}
