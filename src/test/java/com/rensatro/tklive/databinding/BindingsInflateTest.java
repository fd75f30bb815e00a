/*
 * Inflates every view binding whose source file sits in the databinding source folder, through its
 * static `inflate(LayoutInflater, ViewGroup, boolean)`, under the app theme. Each failure is
 * collected with its binding's name, so one run reports all broken layouts, and a lower bound on
 * successes guards against the scan finding too few classes.
 */
package com.rensatro.tklive.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import com.sdyjjj.yjys.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every view binding that inflates a layout finds each of its views there, of the class it casts to. */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // Wrapping the application in AppTheme lets theme attributes used in the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        // The path is relative, so the test must run from the module folder, and class names are
        // the file names without ".java". If the folder is not found, `list` returns null and the
        // loop throws.
        for (String name : new File("src/main/java/com/rensatro/tklive/databinding").list()) {
            Class<?> binding = Class.forName("com.rensatro.tklive.databinding." + name.replace(".java", ""));
            Method inflate = method(binding, "inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
            // Classes without this three-argument inflate are skipped and not counted.
            if (inflate == null) continue;
            try {
                // The static method is invoked with a null receiver. A fresh FrameLayout serves as
                // the parent for layout parameters, and false keeps the view unattached.
                ViewBinding result = (ViewBinding) inflate.invoke(null, inflater, new FrameLayout(context), false);
                assertTrue(result.getRoot() instanceof View);
                inflated++;
            } catch (InvocationTargetException e) {
                failures.add(binding.getSimpleName() + ": " + e.getCause());
            }
        }
        // The assertion message lists every failure at once.
        assertEquals(failures.toString(), 0, failures.size());
        // More than 50 successes shows the folder scan actually reached the bindings.
        assertTrue(inflated > 50);
    }

    /**
     * Returns null instead of throwing when the class has no public method with these parameter
     * types.
     */
    private static Method method(Class<?> c, String name, Class<?>... types) {
        try {
            return c.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
