/*
 * Creates an instance through a(), which derives an odd seed from the clock and hands it to b().
 * The constructor builds its starting state with b_3.a(64), which sizes a names array and a bucket
 * array half as long.
 */
package com.fasterxml.jackson.core.sym;

import java.util.concurrent.atomic.AtomicReference;

public final class b_2
{
    static final class a {
    }

    private b_2(int seed)
    {
        new AtomicReference<b_3>(b_3.a(64));
    }

    /**
     * Factory method for constructing an instance with default settings,
     * using a seed derived from the current time.
     */
    public static b_2 a()
    {
        long now = System.currentTimeMillis();
        int seed = (((int) now) + ((int) (now >>> 32))) | 1;
        return b(seed);
    }

    protected static b_2 b(int seed) {
        return new b_2(seed);
    }

    private final static class b_3
    {
        public b_3(int size, int bucketCount,
                String[] names, a[] buckets)
        {
        }

        public static b_3 a(int bucketCount)
        {
            String[] names = new String[bucketCount];
            // Halving means 64 names pair with 32 buckets.
            a[] buckets = new a[bucketCount >> 1];
            return new b_3(0, 0, names, buckets);
        }
    }
}
