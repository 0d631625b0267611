package com.fentanex.android.util;

/**
 * @desc Arithmetic helpers.
 */
public abstract class MathUtil
{

    /**
     * Index of the smallest value, the first one on ties; e.g. {30, 10, 10} gives 1. Used to pick
     * the shortest waterfall column.
     */
    public static int GetMinValue(int[] values)
    {
        // An empty array returns 0, which is not a valid index.
        int index = 0;
        for (int i = 1; i < values.length; i++)
        {
            if (values[i] < values[index])
            {
                index = i;
            }
        }
        return index;
    }
}
