package com.veltavo.lol.doubi.util;

import android.app.Activity;
import android.view.View;

import com.veltavo.lol.doubi.common.ViewMapping;

import java.lang.reflect.Field;

/**
 * Binds @ViewMapping: on an Activity class it sets that layout as content; on fields it assigns the
 * view with that id, found in the source (an Activity, or a Fragment's inflated View).
 */
public class ViewInjector {

	public static void inject(Object target, Object source) {
		ViewMapping layout = target.getClass().getAnnotation(ViewMapping.class);
		if (layout != null && source instanceof Activity) {
			((Activity) source).setContentView(idOf(layout));
		}
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewMapping mapping = field.getAnnotation(ViewMapping.class);
			if (mapping == null) {
				continue;
			}
			View view = source instanceof Activity ? ((Activity) source).findViewById(idOf(mapping))
					: ((View) source).findViewById(idOf(mapping));
			try {
				field.setAccessible(true);
				field.set(target, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static int idOf(ViewMapping mapping) {
		return mapping.id() != 0 ? mapping.id() : mapping.value();
	}
}
