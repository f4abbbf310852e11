package com.ralrevio.common.log;

import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The AllocCounter keeps a named {@link LogCounter} per kind of object, to track the number of
 * allocations of specific objects. An object calls AllocCounter.increment("Foo", maxCount) when it
 * is allocated and AllocCounter.decrement("Foo") when it is destroyed.
 */
public class AllocCounter {
    /**
     * A concurrent map lets JSON iterate while other threads add counters, without a
     * ConcurrentModificationException.
     */
    private static final Map<String, LogCounter> sCounters = new ConcurrentHashMap<String, LogCounter>();
    
    /**
     * JsonWriter for all counters
     */
    public static final JsonWriter.IJsonWriter JSON = new JsonWriter.IJsonWriter() {
        @Override
        public void toJson(JsonWriter writer, boolean pretty) throws IOException {
            for (Entry<String, LogCounter> entry : sCounters.entrySet()) {
                writer.put(entry.getKey(), entry.getValue(), pretty);
            }
        };
    };

    /**
     * Call this when an object is destroyed to decrement the corresponding counter.
     * @param name name of the counter
     */
    public static void decrement(final String name) {
        // A name that was never incremented has no counter, so decrementing it does nothing.
        LogCounter counter = sCounters.get(name);
        if (counter != null) {
            counter.decrement();
        }
    }
    
    /**
     * Call this when an object is allocated to increment the corresponding counter. The counter is
     * created on first use.
     * @param name name of the counter
     * @param maxCount max allowed
     */
    public static void increment(final String name, final int maxCount) {
        LogCounter counter = sCounters.get(name);
        // maxCount is used only when the counter is first created; later calls with another limit
        // leave it unchanged.
        if (counter == null) {
            synchronized (sCounters) {
                counter = sCounters.get(name);
                if (counter == null) {
                    counter = new LogCounter(name, maxCount);
                    sCounters.put(name, counter);
                }
            }
        }
        counter.increment();
    }
}
