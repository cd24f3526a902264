/*
 * Keeps the current cache entry behind a single lock, records each replacement in a weakly held
 * history, and tells weakly held listeners when a replacement brings a new media config. Callers
 * change the entry only through updateEntry, which applies a Transform while holding the lock and
 * notifies listeners after releasing it.
 */
package com.elvovia.ad.internal.cache;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.util.WeakList;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds the current CacheEntry, a weakly held history of entries and weakly held MediaConfigListener
 * listeners. All three are guarded by lock.
 */
public class CacheStore {
    @NonNull public final Object lock = new Object();
    @NonNull public CacheEntry entry;
    @NonNull public WeakList<CacheEntry> entryHistory;
    @NonNull public WeakList<MediaConfigListener> listeners;

    public CacheStore(@NonNull CacheEntry entry) {
        this.entry = entry;
        this.entryHistory = new WeakList<>();
        this.entryHistory.references.add(new WeakReference<>(entry));
        this.listeners = new WeakList<>();
    }

    public void addListener(@NonNull MediaConfigListener listener) {
        synchronized (lock) {
            listeners.references.add(new WeakReference<>(listener));
        }
    }

    public interface Transform {
        CacheEntry transform(CacheEntry oldEntry);
    }

    /**
     * The transform runs while the lock is held, so it should be quick, and it must return a
     * non-null entry because that entry's media config is read after the lock is released.
     */
    public void updateEntry(Transform transform) {
        CacheEntry oldEntry;
        CacheEntry newEntry;
        List<MediaConfigListener> listeners;
        synchronized (lock) {
            oldEntry = entry;
            newEntry = transform.transform(oldEntry);
            entry = newEntry;
            entryHistory.add(newEntry);
            // Listeners are copied out under the lock, so a listener added after this point misses
            // this change.
            listeners = this.listeners.getAll();
        }
        // Listeners are notified outside the lock, only when a new media config arrived.
        if (oldEntry.mediaConfig != newEntry.mediaConfig && newEntry.mediaConfig != null) {
            // The check compares references, so an equal but newly built config still notifies.
            // Two concurrent updates may also notify in either order, since notification happens
            // outside the lock.
            for (MediaConfigListener listener : listeners) {
                listener.onMediaConfigChanged(newEntry.mediaConfig);
            }
        }
    }

    @NonNull
    public CacheEntry getEntry() {
        synchronized (lock) {
            return entry;
        }
    }

    @NonNull
    public List<CacheEntry> getHistory() {
        synchronized (lock) {
            return entryHistory.getAll();
        }
    }
}
