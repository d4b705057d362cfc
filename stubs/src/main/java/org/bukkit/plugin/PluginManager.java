// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private static class Handler {
		private final Listener listener;
		private final Method method;
		private final EventHandler annotation;

		private Handler(Listener listener, Method method) {
			this.listener = listener;
			this.method = method;
			this.annotation = method.getAnnotation(EventHandler.class);
		}
	}

	private final List<Handler> handlers = new ArrayList<>();

	/**
	 * Ignores the plugin argument and, unlike Bukkit, accepts a plugin that is not enabled.
	 */
	public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
		for(Method method : listener.getClass().getDeclaredMethods()) {
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				method.setAccessible(true);
				handlers.add(new Handler(listener, method));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
	}

	/** Runs every handler whose event type the event is, in priority order. */
	public <T extends Event> T callEvent(T event) {
		List<Handler> list;
		synchronized(this) {
			list = new ArrayList<>(handlers);
		}
		for(Handler handler : list) {
			if(handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (Exception ex) {
					Bukkit.getServer().print("[server] could not pass " + event.getClass().getSimpleName() + " to the plugin:");
					(ex.getCause() != null ? ex.getCause() : ex).printStackTrace();
				}
			}
		}
		return event;
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		synchronized(this) {
			// Clears every handler and cancels every task, not only those of this plugin as in
			// Bukkit.
			handlers.clear();
		}
		Bukkit.getScheduler().cancelTasks();
	}
}
