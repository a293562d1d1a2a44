/*
 * Gives access to the LevelPlayers snapshot an implementing level keeps.
 */
package com.lorrato.abyssalascentcore.compat.performance;

/** Access to a level's {@link LevelPlayers}. */
public interface PlayerSnapshotHolder
{
    LevelPlayers aacore$players();
}
