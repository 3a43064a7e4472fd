/*
 * Callback told which sender changed and the kind of change.
 */
package app.data;

public interface OnChanged<T> {
    void onChanged(T sender, ChangeEvent change);
}
