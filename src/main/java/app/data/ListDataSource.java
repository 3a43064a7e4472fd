/*
 * Keeps items in a list and, after each change, calls every listener synchronously with itself and
 * the change kind. Listeners sit in a copy-on-write list, so one may remove itself while being
 * called.
 */
package app.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListDataSource<T> implements DataSource<T> {
    private List<T> items = new ArrayList<>();
    private final List<OnChanged<DataSource<T>>> listeners = new CopyOnWriteArrayList<>();

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public List<T> data() {
        return items;
    }

    public void update(Collection<? extends T> newItems) {
        items.clear();
        // A null collection just empties the list; the update event is fired either way.
        if (newItems != null) items.addAll(newItems);
        fireChanged(ChangeEvent.UPDATE);
    }

    /** Shows the given list itself, so edits to it show at the next fireChanged. */
    public void setData(List<T> data) {
        // Replaces the list object, so a list obtained earlier from data() no longer backs this
        // source.
        items = data;
        fireChanged(ChangeEvent.UPDATE);
    }

    @SafeVarargs
    public final void update(T... newItems) {
        update(Arrays.asList(newItems));
    }

    public void add(T item) {
        items.add(item);
        fireChanged(ChangeEvent.ADD);
    }

    public void addAll(Collection<? extends T> more) {
        items.addAll(more);
        fireChanged(ChangeEvent.ADD);
    }

    public void remove(T item) {
        // Fires only when the item was found, so removing an absent item notifies no one.
        if (items.remove(item)) fireChanged(ChangeEvent.REMOVE);
    }

    public void clear() {
        items.clear();
        fireChanged(ChangeEvent.UPDATE);
    }

    public void fireChanged(ChangeEvent change) {
        for (OnChanged<DataSource<T>> l : listeners) l.onChanged(this, change);
    }

    public void addOnChangedListener(OnChanged<DataSource<T>> listener) {
        listeners.add(listener);
    }

    public void removeOnChangedListener(OnChanged<DataSource<T>> listener) {
        listeners.remove(listener);
    }

    public void onDestroy() {
        // Drops the listeners only; the items stay.
        listeners.clear();
    }
}
