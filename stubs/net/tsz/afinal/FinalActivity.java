// Stand-in for afinal's FinalActivity: fills @ViewInject fields with their views and binds their click methods.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity {

	public static void initInjectedView(final Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View v = activity.findViewById(vi.id());
				try {
					f.setAccessible(true);
					f.set(activity, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (v == null || vi.click().length() == 0)
					continue;
				final Method m;
				try {
					m = activity.getClass().getMethod(vi.click(), View.class);
				} catch (NoSuchMethodException e) {
					continue;
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							m.invoke(activity, view);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
