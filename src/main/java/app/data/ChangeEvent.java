/*
 * Named change kinds; with no equals override, instances compare by identity, so only the shared
 * constants match each other.
 */
package app.data;

/** What happened to a data source. */
public class ChangeEvent {
    public static final ChangeEvent UPDATE = new ChangeEvent("update");
    public static final ChangeEvent ADD = new ChangeEvent("add");
    public static final ChangeEvent REMOVE = new ChangeEvent("remove");

    private final String name;

    public ChangeEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
