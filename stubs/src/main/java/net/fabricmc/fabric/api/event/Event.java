// Stand-in for Fabric API's Event: listeners registered in order, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        update();
    }

    public T invoker() {
        return this.invoker;
    }

    /**
     * Takes no phase and no lock, and accepts null, unlike Fabric API's event.
     */
    public void register(T listener) {
        this.listeners.add(listener);
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        T[] array = (T[]) Array.newInstance(this.type, this.listeners.size());
        this.invoker = this.invokerFactory.apply(this.listeners.toArray(array));
    }
}
