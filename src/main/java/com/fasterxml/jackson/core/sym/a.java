/*
 * Reports how full a hash table is. The table is laid out in the int array a_4 as four-int slots,
 * and a slot counts as used when its fourth int is non-zero. e, f and h count the ranges [0,c),
 * [c,d) and b ints from d. g derives a spill count from the ints in field f beyond 7b, and i
 * counts the first 8b ints. toString prints all of these. Instances come from c, which passes a
 * clock seed to d. d builds a size-64 instance whose constructor rounds the size and has a_2.a
 * allocate fresh arrays.
 */
package com.fasterxml.jackson.core.sym;

import java.util.concurrent.atomic.AtomicReference;

public final class a
{
    private int[] a_4;

    private int b;

    private int c;

    private int d;

    private int e;

    private int f;

    private a(int size, boolean canonicalize, int seed, boolean strict)
    {
        // Round the size up to a power of two, no smaller than 16
        int capacity = 16;
        if (size >= 16) {
            // (size - 1) & size is zero only for powers of two, so 64 keeps its value while 100
            // goes 16, 32, 64, 128 and becomes 128.
            if ((size - 1 & size) != 0) {
                for (; capacity < size; capacity += capacity) { }
                size = capacity;
            }
        } else {
            size = capacity;
        }
        new AtomicReference<a_2>(a_2.a(size));
    }

    private final int b() {
        // Computes 7 * b as eight b minus b; with b = 64 that is 448.
        return (b << 3) - b;
    }

    /**
     * Factory method for constructing an instance with default settings,
     * using a seed derived from the current time.
     */
    public static a c()
    {
        long now = System.currentTimeMillis();
        // Adds the low and high 32 bits of the millisecond clock, then sets the lowest bit so the
        // seed is always odd.
        int seed = (((int) now) + ((int) (now >>> 32))) | 1;
        return d(seed);
    }

    protected static a d(int seed) {
        // A size of 64 is already a power of two above 16, so the constructor leaves it as is.
        return new a(64, true, seed, true);
    }

    public int e()
    {
        int count = 0;
        for (int ix = 3, end = c; ix < end; ix += 4) {
            if (a_4[ix] != 0) {
                ++count;
            }
        }
        return count;
    }

    public int f()
    {
        int count = 0;
        for (int ix = c + 3, end = d; ix < end; ix += 4) {
            if (a_4[ix] != 0) {
                ++count;
            }
        }
        return count;
    }

    public int g()
    {
        // Counts four-int slots in field f past the first 7b ints: f = 480 and b = 64 give (480 -
        // 448) >> 2 = 8.
        return (f - b()) >> 2;
    }

    public int h()
    {
        int count = 0;
        // end is computed from the already initialized ix, so the scan covers b ints starting at
        // offset d.
        for (int ix = d + 3, end = b + ix; ix < end; ix += 4) {
            if (a_4[ix] != 0) {
                ++count;
            }
        }
        return count;
    }

    public int i()
    {
        int count = 0;
        for (int ix = 3, end = b << 3; ix < end; ix += 4) {
            if (a_4[ix] != 0) {
                ++count;
            }
        }
        return count;

    }
    
    @Override
    public String toString() {
        int priCount = e();
        int secCount = f();
        int terCount = h();
        int spillCount = g();
        int totalCount = i();

        // Printing the sum of the four region counts next to i() makes any gap between them
        // visible.
        return String.format("[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]",
                a.class.getName(), e, b,
                priCount, secCount, terCount, spillCount,
                (priCount+secCount+terCount+spillCount),
                totalCount);
    }

    /**
     * Picks a shift from a quarter of hashSize: 64 gives quarter 16 and 4, 1024 gives 256 and 5,
     * 4096 gives 1024 and 6, anything larger 7.
     */
    static int a(int hashSize)
    {
        int quarter = hashSize >> 2;
        if (quarter < 64) {
            return 4;
        }
        if (quarter <= 256) {
            return 5;
        }
        if (quarter <= 1024) {
            return 6;
        }
        return 7;
    }

    private final static class a_2
    {
        public a_2(int hashSize, int size, int bucketShift, int[] quads, String[] names,
                int primaryEnd, int spilloverEnd)
        {
        }

        /**
         * For hashSize 64 this passes 512 ints, 128 names, shift 4, then 448 and 512 as the last
         * two arguments.
         */
        public static a_2 a(int hashSize)
        {
            int arrayLen = (hashSize << 3);
            int bucketShift = a.a(hashSize);
            return new a_2(hashSize, 0, bucketShift,
                    new int[arrayLen], new String[hashSize << 1],
                    arrayLen - hashSize, arrayLen);
        }
    }
}
