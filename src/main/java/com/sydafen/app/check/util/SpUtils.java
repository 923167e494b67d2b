/*
 * Reads and writes single values in the private SharedPreferences file "sp_data". The call picks
 * the typed getter or putter from the runtime type of the value or the default. Writes are saved
 * with Editor.apply, called through reflection, and fall back to commit when that can't be used.
 */
package com.sydafen.app.check.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtils {
    // 保存 Shared Data
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text; a null object throws
            // NullPointerException here.
            editor.putString(key, object.toString());
        }
        EditorCommitter.applyOrCommit(editor);
    }

    // 根据 key 得到 value 值
    public static Object get(Context context, String key, Object defaultObject) {
        // Stays null when the default is none of the five handled types, for example a Double, and
        // null is then returned.
        Object object = null;
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            // Reading a key that was stored under a different type makes SharedPreferences throw
            // ClassCastException.
            object = sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            object = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            object = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            object = sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            object = sp.getLong(key, (Long) defaultObject);
        }
        return object;
    }

    private static class EditorCommitter {
        /**
         * Looked up once when the class loads; null when Editor has no apply method.
         */
        private static final Method applyMethod = loadApplyMethod();

        // 获取 Editor 的 Apply 方法
        private static Method loadApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
            }
            return null;
        }

        // Apply 或者 Commit
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            // Any reflection failure is swallowed and control falls through to the synchronous
            // commit.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
