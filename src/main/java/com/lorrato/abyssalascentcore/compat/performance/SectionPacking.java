/*
 * Renumbers an int array in place through a caller's function, caching each answer in a table
 * indexed by id so each distinct id is asked about once. Every id is first checked against
 * 0..4095, so a rejected array is left untouched. The table starts at 64 slots and grows to fit
 * the largest id seen, up to 4096. -1 marks an empty slot, so a negative answer from renumber is
 * not remembered and is asked for again.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

/**
 * Renumbers an array of ids in place, asking for each distinct id's new value only once.
 */
public final class SectionPacking
{

    /** Highest id accepted. */
    private static final int MAX_ID = 4095;

    /** Initial size of the lookup table. */
    private static final int FIRST_SIZE = 64;

    private SectionPacking() {}

    /**
     * Rewrite every id through {@code renumber}, remembering the answer for ids seen before.
     *
     * @param ids mutated in place, each id replaced by {@code renumber}'s answer
     * @param renumber asked once per distinct id; the answer is reused for every repeat of that id
     * @return whether the ids were rewritten. On {@code false} nothing was changed, because an id was outside
     *         {@code 0..MAX_ID}
     */
    public static boolean renumber(final int[] ids, final IntUnaryOperator renumber)
    {
        for (final int id : ids)
        {
            if (id < 0 || id > MAX_ID) return false;
        }

        int[] table = new int[FIRST_SIZE];
        Arrays.fill(table, -1);

        for (int i = 0; i < ids.length; ++i)
        {
            final int id = ids[i];
            if (id >= table.length)
            {
                final int from = table.length;
                // The table doubles, or grows to just fit the id if that is larger, and never
                // passes 4096 slots. With 64 slots, id 70 gives 128 slots and id 200 gives 201.
                table = Arrays.copyOf(table, Math.min(MAX_ID + 1, Math.max(table.length * 2, id + 1)));
                // Only the new slots are marked empty; the old ones keep their cached answers.
                Arrays.fill(table, from, table.length, -1);
            }

            int mapped = table[id];
            if (mapped < 0)
            {
                mapped = renumber.applyAsInt(id);
                table[id] = mapped;
            }
            ids[i] = mapped;
        }
        return true;
    }
}
