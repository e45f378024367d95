/*
 * Resource-id helpers: getId turns a name pattern plus a field name into an id, isFormatSet
 * decides whether a pattern counts as given, and initViews uses both to fill a holder's view
 * fields from a row root.
 */
package cn.quanelia.base.util;

import android.content.Context;
import android.view.View;

import cn.quanelia.base.ui.ZWExpandHolderBo;
import cn.quanelia.base.ui.ZWHolderBo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class BaseUtil {

	private BaseUtil() {
	}

	/**
	 * Finds under root every View field of the holder (annotated or not), by the id named from
	 * idFormat with "?" replaced by the field name. An id that does not exist leaves the field null.
	 */
	public static void initViews(Context ctx, View root, Object holder, String idFormat) {
		// Stops at the holder base classes, so only app-declared fields are filled and rootView
		// and position are never touched.
		for (Class<?> c = holder.getClass(); c != null && c != ZWHolderBo.class
				&& c != ZWExpandHolderBo.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Synthetic fields, such as an inner class's outer reference, are skipped.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| !View.class.isAssignableFrom(field.getType()))
					continue;
				int id = getId(ctx, idFormat, field.getName());
				if (id == 0) {
					ZWLogger.e(holder, "没有找到id:" + field.getName());
					continue;
				}
				try {
					field.setAccessible(true);
					// findViewById gives null for an id not under root, and that null overwrites
					// any earlier value.
					field.set(holder, root.findViewById(id));
				} catch (Exception e) {
					ZWLogger.e(holder, "注入失败:" + field.getName(), e);
				}
			}
		}
	}

	/**
	 * The id named by the format with "?" replaced by the field name; a missing format means the
	 * field name itself. 0 when there is none.
	 */
	public static int getId(Context ctx, String idFormat, String fieldName) {
		// Every "?" is replaced; for example "item_?" with field icon gives item_icon.
		String name = isFormatSet(idFormat) ? idFormat.replace("?", fieldName) : fieldName;
		// Looks only among ids in the app's own package and returns 0 when nothing matches.
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static boolean isFormatSet(String value) {
		// "NULL_VALUE" counts as unset, just like null and the empty string.
		return value != null && value.length() > 0 && !"NULL_VALUE".equals(value);
	}
}
