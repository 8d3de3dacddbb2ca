/*
 * create(count) fills an array with 1 to count, so create(3) gives {1, 2, 3} and create(0) an
 * empty array.
 */
package util;

/**
 * Flag numbers as ValueHelper counts them: create(n) holds the flags 1 to n.
 */
public final class FlagArrays {

    public static int[] create(int count) {
        int[] flags = new int[count];
        for (int i = 0; i < count; i++) {
            flags[i] = i + 1;
        }
        return flags;
    }
}
