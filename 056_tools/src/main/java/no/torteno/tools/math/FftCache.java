/*
 * Hands out DoubleFFT_1D objects by transform length from one shared Guava loading cache, so
 * repeated lengths reuse an instance. The static block first hands ThreadPools.TaskPool to
 * JLargeArrays, then builds the cache, whose missing entries FftLoader creates.
 */
package no.torteno.tools.math;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

import no.torteno.tools.concurrent.ThreadPools;

import org.jtransforms.fft.DoubleFFT_1D;

import pl.edu.icm.jlargearrays.ConcurrencyUtils;

public class FftCache {
    private FftCache() {
    }

    private static final LoadingCache<Integer, DoubleFFT_1D> cache;

    static {
        ConcurrencyUtils.setThreadPool(ThreadPools.TaskPool);
        // At most 100 lengths are kept, and an entry unused for five minutes is evicted.
        cache = CacheBuilder.newBuilder()
            .maximumSize(100)
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .build(new FftLoader());
    }

    public static DoubleFFT_1D getFft(int length) {
        return cache.getUnchecked(length);
    }
}
