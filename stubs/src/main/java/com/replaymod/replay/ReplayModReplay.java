// Stand-in for Replay Mod's ReplayModReplay: holds the handler of the replay playing, if any.
package com.replaymod.replay;

public class ReplayModReplay {
    public static ReplayModReplay instance;

    private ReplayHandler replayHandler;

    public ReplayHandler getReplayHandler() {
        return replayHandler;
    }

    public void startReplay() {
        replayHandler = new ReplayHandler();
    }

    public void forceStopReplay() {
        replayHandler = null;
    }
}
