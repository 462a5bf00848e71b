// Stand-in for Fabric API's Event (host type; not the real Fabric API).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();

	public void register(T listener) {
		listeners.add(Objects.requireNonNull(listener, "listener"));
	}

	/** Snapshot of the listeners in registration order; the host fires the event by looping over it. */
	public List<T> listeners() {
		// Fabric API's Event exposes no listener list; it is fired through invoker().
		return List.copyOf(listeners);
	}
}
