// Stand-in for Play Games' data buffers: entries read by index. It holds plain objects, so closing
// releases nothing.
package com.google.android.gms.games;

import java.util.List;

public abstract class DataBuffer<T> {
    private final List<T> entries;

    protected DataBuffer(List<T> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int position) {
        return entries.get(position);
    }

    public void close() {
    }
}
