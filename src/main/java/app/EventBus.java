package app;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events with synchronous dispatch on the calling thread. A listener may unsubscribe while an
 * event is being dispatched. After its own listeners, an event bubbles to the parent bus.
 */
public class EventBus {
    public interface Listener<T> {
        void onEvent(String event, T data);
    }

    private final Map<String, List<Listener>> listeners = new HashMap<>();
    private EventBus parent;

    public void setParent(EventBus parent) {
        this.parent = parent;
    }

    public EventBus getParent() {
        return parent;
    }

    public synchronized void on(String event, Listener listener) {
        List<Listener> l = listeners.get(event);
        if (l == null) listeners.put(event, l = new CopyOnWriteArrayList<>());
        l.add(listener);
    }

    public synchronized void un(String event, Listener listener) {
        List<Listener> l = listeners.get(event);
        if (l != null) l.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public void trigger(String event, Object data) {
        List<Listener> l;
        synchronized (this) {
            l = listeners.get(event);
        }
        if (l != null) for (Listener x : l) x.onEvent(event, data);
        if (parent != null) parent.trigger(event, data);
    }
}
