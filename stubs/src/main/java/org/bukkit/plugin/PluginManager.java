/*
 * Stand-in for the Bukkit API and the server: hands each event to the registered listeners' methods
 * marked @EventHandler that take it.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void callEvent(Object event) {
		for (Listener l : listeners) {
			for (Method m : l.getClass().getMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
						&& m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(l, event);
					} catch (InvocationTargetException | IllegalAccessException e) {
						throw new RuntimeException("Could not pass " + event.getClass().getSimpleName(), e);
					}
				}
			}
		}
	}
}
