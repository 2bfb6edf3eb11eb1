/*
 * Binds a target object's View fields, by reflection, to the views found under a root view. The
 * first bindViews overload walks the target's class and its superclasses. It stops at the first
 * class whose name starts with a framework prefix and builds an id-to-field map. It then passes
 * that map to the second overload, which looks up each id and assigns the view. A caller can keep
 * the map and call the second overload directly to skip the field scan. getActivityFromContext is
 * a separate helper that unwraps nested contexts.
 */
package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Binds View fields by reflection. A field annotated with @BindView uses that id; any other View
 * field is bound to the view whose id name equals the field name.
 */
public class ViewUtils {

    /**
     * A class whose name starts with one of these ends the superclass walk, so only app-declared
     * fields are scanned. For example, a subclass of android.app.Activity stops there, and
     * java.lang.Object always ends the walk.
     */
    private static final String[] FRAMEWORK_PREFIXES = {
            "android.", "androidx.", "java.", "javax.", "kotlin.", "com.google.android."
    };

    /**
     * Binds the View fields of target (and of its own superclasses) from root. Returns the
     * id-to-field map, which later calls can pass back to skip the lookup.
     */
    public static SparseArray<Field> bindViews(View root, Object target) {
        // Always returned, never null: it is empty when root or target is null or when no field
        // matches.
        SparseArray<Field> fields = new SparseArray<>();
        if (root == null || target == null) {
            return fields;
        }
        Context context = root.getContext();
        String packageName = context.getPackageName();
        for (Class<?> cls = target.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Static fields and fields not typed View or a View subtype are skipped. The
                // declared type is checked against the actual view later, when binding.
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id;
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView != null) {
                    id = bindView.value();
                } else {
                    // getIdentifier returns 0 when no id resource has exactly this name, so a
                    // field named mTitle matches only an id literally named mTitle.
                    id = context.getResources().getIdentifier(field.getName(), "id", packageName);
                }
                // A subclass field wins over a superclass field with the same id.
                if (id != 0 && fields.get(id) == null) {
                    // Made accessible while mapping, so that private fields can be set on later
                    // calls that reuse this map.
                    field.setAccessible(true);
                    fields.put(id, field);
                }
            }
        }
        return bindViews(root, target, fields);
    }

    /**
     * Binds with a map from an earlier bindViews call on the same class.
     */
    public static SparseArray<Field> bindViews(View root, Object target, SparseArray<Field> fields) {
        // A null map is returned as null, not replaced with an empty one.
        if (root == null || target == null || fields == null) {
            return fields;
        }
        for (int i = 0; i < fields.size(); i++) {
            int id = fields.keyAt(i);
            Field field = fields.valueAt(i);
            // An id not found under root leaves the field holding whatever value it had before.
            View view = root.findViewById(id);
            // Field.set would throw IllegalArgumentException for a view of another class, so such
            // a mismatch is skipped instead. For example, a TextView field whose id belongs to an
            // ImageView stays unset.
            if (view == null || !field.getType().isInstance(view)) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                // A failed assignment skips only this field; the loop goes on binding the rest.
                LogUtil.e(e);
            }
        }
        return fields;
    }

    /**
     * Binds from the activity's window decor view.
     */
    public static SparseArray<Field> bindViews(Activity activity, Object target) {
        // The decor view is the window's top view, so every id in the activity's content layout
        // can be found from it.
        return bindViews(activity.getWindow().getDecorView(), target);
    }

    /**
     * The Activity behind context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivityFromContext(Context context) {
        // The loop unwraps base contexts until it meets an Activity. An Application is a wrapper
        // but not an Activity, so it unwraps to its base context, which is not a wrapper, and the
        // method returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        for (String prefix : FRAMEWORK_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
