package com.veltalin.libs;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad library keeps its state in statics, which outlive a test in Robolectric's sandbox: this
 * restores AdConfig's and AdManager's after each test. It also writes the online parameters file.
 */
public class AdsRule extends ExternalResource {
    private final Map<Field, Object> saved = new HashMap<>();

    @Override
    protected void before() throws Exception {
        for (Class<?> type : new Class<?>[] {AdConfig.class, AdManager.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    saved.put(f, f.get(null));
                }
            }
        }
    }

    @Override
    protected void after() {
        try {
            for (Map.Entry<Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes the online parameters the app reads at its next update (each activity start does one). */
    public static void params(String json) {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), MobclickAgent.CONFIG_FILE))) {
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
