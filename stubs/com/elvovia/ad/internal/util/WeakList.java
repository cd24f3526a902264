// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A list that holds its items weakly: items that are collected drop out. Not thread-safe. */
public class WeakList<T> {
    public final List<WeakReference<T>> references = new ArrayList<>();

    public void add(T item) {
        references.add(new WeakReference<>(item));
    }

    /** The items still alive, in order; the references of collected ones are removed. */
    public List<T> getAll() {
        List<T> items = new ArrayList<>();
        for (Iterator<WeakReference<T>> it = references.iterator(); it.hasNext(); ) {
            T item = it.next().get();
            if (item == null) {
                it.remove();
            } else {
                items.add(item);
            }
        }
        return items;
    }
}
