/*
 * Fills a target's @AutoInject fields by reflection. injectValue walks the class chain and
 * resolves view and fragment fields by resource id and all other fields through
 * getDefaultInstance. getDefaultInstance returns the Application, a cached object, or one built by
 * construct, which resolves each constructor parameter through getDefaultInstance in turn. The
 * maps and the creating set are guarded by this object's lock, which is reentrant, so that
 * recursion does not deadlock.
 */
package cn.quanelia.base.ui.inject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWCustomView;
import cn.quanelia.base.ui.ZWExpandHolderBo;
import cn.quanelia.base.ui.ZWFragment;
import cn.quanelia.base.ui.ZWHolderBo;
import cn.quanelia.base.util.BaseUtil;
import cn.quanelia.base.util.ZWLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fills @AutoInject fields: views and fragments by the id named from idFormat ("?" replaced by
 * the field name; the field's idFormat wins over its class's @Controller one), anything else with
 * the one shared instance of the field's type. An interface gets the implementation the app binds
 * to it (bind) or the instance it puts (putInstance).
 */
public final class Injector {

	private static final Injector INSTANCE = new Injector();

	private Application app;
	/**
	 * Keyed by the requested type; a bound type and its implementation end up sharing one object.
	 */
	private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
	private final Map<Class<?>, Class<?>> bindings = new HashMap<Class<?>, Class<?>>();
	/**
	 * Classes under construction; a failed add means a constructor cycle, which then yields null
	 * instead of endless recursion.
	 */
	private final Set<Class<?>> creating = new HashSet<Class<?>>();

	private Injector() {
	}

	public static Injector instance() {
		return INSTANCE;
	}

	/**
	 * A new Application (a new process; under Robolectric, a new test) drops the shared instances
	 * made for the one before. Only the Application's onCreate calls it: a thread left over from
	 * the one before must not switch back to it.
	 */
	public synchronized void init(Application app) {
		// Compared by identity, so a repeat call with the same Application keeps every cached and
		// put instance.
		if (this.app != app)
			instances.clear();
		this.app = app;
	}

	/**
	 * Makes impl the class built for type (an interface or another name of the same thing).
	 */
	public synchronized <T> void bind(Class<T> type, Class<? extends T> impl) {
		bindings.put(type, impl);
	}

	public synchronized <T> void putInstance(Class<T> type, T instance) {
		// Replaces any cached object and is never rebuilt; this is how an unbound interface gets a
		// value.
		instances.put(type, instance);
	}

	/**
	 * The shared instance of the type, built on first use with the constructor whose parameters
	 * can all be given (a Context parameter gets the Application); null when none can be built.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getDefaultInstance(Class<T> type) {
		// Asking for Application, Context or any supertype of the app class returns the app
		// itself.
		if (app != null && type.isInstance(app))
			return (T) app;
		Object cached = instances.get(type);
		if (cached != null)
			return (T) cached;
		Class<?> impl = bindings.containsKey(type) ? bindings.get(type) : type;
		// Example: after bind(Api, ApiImpl), a request for Api builds and caches ApiImpl, then
		// caches the same object under Api.
		if (impl != type) {
			T obj = (T) getDefaultInstance(impl);
			if (obj != null)
				instances.put(type, obj);
			return obj;
		}
		// Refuses primitives, JDK types, interfaces, abstract classes, Context and View types, and
		// any class already being built; construct then skips constructors that need them.
		if (impl.isPrimitive() || impl.getName().startsWith("java.") || impl.isInterface() || Modifier.isAbstract(impl.getModifiers()) || Context.class.isAssignableFrom(impl)
				|| View.class.isAssignableFrom(impl) || !creating.add(impl)) {
			ZWLogger.e(this, "无法创建实例:" + type.getName());
			return null;
		}
		try {
			// Cached before injectValue runs, so a field of the new object asking for its own type
			// gets this object rather than hitting the cycle guard.
			Object obj = construct(impl);
			if (obj != null) {
				instances.put(type, obj);
				if (app != null)
					injectValue(app, obj);
			}
			return (T) obj;
		} finally {
			// In finally, so a failed build can be retried later.
			creating.remove(impl);
		}
	}

	/**
	 * Chooses the declared constructor, of any visibility, with the most parameters that all
	 * resolve. Example: with (), (Context) and (Context, Foo), where Foo cannot be built,
	 * (Context) wins.
	 */
	private Object construct(Class<?> impl) {
		Constructor<?> best = null;
		Object[] bestArgs = null;
		for (Constructor<?> c : impl.getDeclaredConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			// Shorter or equal constructors are skipped, so on a tie the first one seen stays.
			// Resolving parameters builds and caches them even if a later parameter fails.
			if (best != null && types.length <= bestArgs.length)
				continue;
			Object[] args = new Object[types.length];
			boolean ok = true;
			for (int i = 0; i < types.length && ok; i++) {
				args[i] = getDefaultInstance(types[i]);
				ok = args[i] != null;
			}
			if (ok) {
				best = c;
				bestArgs = args;
			}
		}
		if (best == null) {
			ZWLogger.e(this, "没有可用的构造方法:" + impl.getName());
			return null;
		}
		try {
			best.setAccessible(true);
			return best.newInstance(bestArgs);
		} catch (Exception e) {
			ZWLogger.e(this, "创建实例失败:" + impl.getName(), e);
			return null;
		}
	}

	public void injectValue(Context ctx, Object target) {
		// A null ctx falls back to the Application, so init must have run for the id lookups to
		// work.
		if (ctx == null)
			ctx = app;
		Controller controller = target.getClass().getAnnotation(Controller.class);
		String classFormat = controller == null ? null : controller.idFormat();
		// Stops at the first java. or android. class, so fields of app base classes are filled but
		// framework fields are not.
		for (Class<?> c = target.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AutoInject inject = field.getAnnotation(AutoInject.class);
				if (inject == null || Modifier.isStatic(field.getModifiers()))
					continue;
				try {
					field.setAccessible(true);
					Object value;
					Class<?> type = field.getType();
					boolean isView = View.class.isAssignableFrom(type);
					if (isView || Fragment.class.isAssignableFrom(type)) {
						String format = BaseUtil.isFormatSet(inject.idFormat()) ? inject.idFormat() : classFormat;
						// Example: format "main_?" and field title look up id main_title; 0 leaves
						// the field unchanged.
						int id = BaseUtil.getId(ctx, format, field.getName());
						if (id == 0) {
							ZWLogger.e(target, "没有找到id:" + field.getName());
							continue;
						}
						value = isView ? findView(target, id) : findFragment(target, id);
						// clickSelector names another field of the target, which must already hold
						// a click listener; a wrong type throws and is logged below.
						if (isView && value != null && BaseUtil.isFormatSet(inject.clickSelector()))
							((View) value).setOnClickListener((View.OnClickListener) readField(target, inject.clickSelector()));
					} else {
						value = getDefaultInstance(type);
					}
					if (value != null)
						field.set(target, value);
				} catch (Exception e) {
					ZWLogger.e(target, "注入失败:" + field.getName(), e);
				}
			}
		}
	}

	private static boolean isPlatform(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("android.");
	}

	/**
	 * An Activity searches its whole window; other targets use their own root, and an unknown type
	 * yields null.
	 */
	private static View findView(Object target, int id) {
		View root = null;
		if (target instanceof Activity)
			return ((Activity) target).findViewById(id);
		if (target instanceof ZWFragment)
			root = ((ZWFragment) target).getRootView();
		else if (target instanceof ZWCustomView)
			root = ((ZWCustomView) target).getRootView();
		else if (target instanceof ZWHolderBo)
			root = ((ZWHolderBo) target).getRootView();
		else if (target instanceof ZWExpandHolderBo)
			root = ((ZWExpandHolderBo) target).getRootView();
		else if (target instanceof View)
			root = (View) target;
		return root == null ? null : root.findViewById(id);
	}

	/**
	 * A fragment target searches its child fragments first, then the manager that holds the
	 * fragment itself.
	 */
	private static Fragment findFragment(Object target, int id) {
		if (target instanceof FragmentActivity)
			return ((FragmentActivity) target).getSupportFragmentManager().findFragmentById(id);
		if (target instanceof Fragment) {
			Fragment f = ((Fragment) target).getChildFragmentManager().findFragmentById(id);
			if (f == null && ((Fragment) target).getFragmentManager() != null)
				f = ((Fragment) target).getFragmentManager().findFragmentById(id);
			return f;
		}
		return null;
	}

	/**
	 * Returns the first field of that name found up the class chain, whatever its visibility; null
	 * when there is none.
	 */
	private static Object readField(Object target, String name) throws IllegalAccessException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
