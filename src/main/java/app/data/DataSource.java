package app.data;

import java.util.Collection;
import java.util.List;

/** A list of items whose listeners hear every change, synchronously on the changing thread. */
public interface DataSource<T> {
    int size();

    T get(int index);

    /** The live backing list; after changing it directly, call fireChanged. */
    List<T> data();

    void update(Collection<? extends T> items);

    void update(T... items);

    void add(T item);

    void addAll(Collection<? extends T> items);

    void remove(T item);

    void clear();

    void fireChanged(ChangeEvent change);

    void addOnChangedListener(OnChanged<DataSource<T>> listener);

    void removeOnChangedListener(OnChanged<DataSource<T>> listener);

    void onDestroy();
}
