/*
 * Keeps each registered object with its @Subscribe methods and calls them with posted events on
 * the main thread. register scans the class and its superclasses once; post either dispatches at
 * once or queues the event to the main looper; dispatch walks a copy of the registry, so handlers
 * may register or unregister while it runs. Subscribers are visited in registration order.
 */
package cn.quanelia.base.event;

import android.os.Handler;
import android.os.Looper;

import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.util.ZWLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers posted events on the main thread: a String to the methods whose @Subscribe tag equals
 * it, any other object to the untagged methods whose one parameter takes it.
 */
public class ZWEventBus {

	/**
	 * LinkedHashMap keeps registration order; an entry holds its subscriber until unregister
	 * removes it.
	 */
	private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public synchronized void register(Object subscriber) {
		// A null subscriber or one already registered (by equals) is ignored, so registering twice
		// does not double delivery.
		if (subscriber == null || subscribers.containsKey(subscriber))
			return;
		List<Method> methods = new ArrayList<Method>();
		// Subclass methods are collected before the superclass's; private ones are included, hence
		// setAccessible.
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.isAnnotationPresent(Subscribe.class)) {
					method.setAccessible(true);
					methods.add(method);
				}
			}
		}
		subscribers.put(subscriber, methods);
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		if (event == null)
			return;
		// On the main thread delivery finishes before post returns; from any other thread it runs
		// later on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(event);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(event);
				}
			});
		}
	}

	private void dispatch(Object event) {
		Map<Object, List<Method>> snapshot;
		// The copy is taken under the lock and walked without it, so a handler that unregisters
		// still receives this event but the iteration is not disturbed.
		synchronized (this) {
			snapshot = new LinkedHashMap<Object, List<Method>>(subscribers);
		}
		for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
			for (Method method : entry.getValue()) {
				String tag = method.getAnnotation(Subscribe.class).tag();
				Class<?>[] params = method.getParameterTypes();
				try {
					// A String reaches only zero-parameter methods whose tag equals it: posting
					// "refresh" calls a method tagged "refresh", never an untagged method taking a
					// String.
					if (event instanceof String) {
						if (tag.equals(event) && params.length == 0)
							method.invoke(entry.getKey());
					} else if (tag.length() == 0 && params.length == 1 && params[0].isInstance(event)) {
						method.invoke(entry.getKey(), event);
					}
				} catch (InvocationTargetException e) {
					// A failing handler is logged with its own exception and the remaining methods
					// still run.
					ZWLogger.e(this, "事件处理失败:" + method, e.getCause());
				} catch (IllegalAccessException e) {
					ZWLogger.e(this, "事件处理失败:" + method, e);
				}
			}
		}
	}
}
