// Stand-in for Replay Mod's ReplayHandler: the replay being played.
package com.replaymod.replay;

public class ReplayHandler {
}
