package com.welnetra.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.welnetra.common.ui.activity.SplashActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.dzs.projectframe.base.ProjectContext;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout of the app (each file of src/main/res/layout) inflates under the app theme.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The application's onCreate (ProjectContext) hands the widgets their shared context.
        ProjectContext.appContext = RuntimeEnvironment.getApplication();
        // Some views take their screen from the context they are inflated in (BaseVideoPlayer casts it to
        // BaseActivity): the layouts are inflated in a screen that is attached but not started.
        Activity context = Robolectric.buildActivity(SplashActivity.class).get();
        context.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        StringBuilder failures = new StringBuilder();
        for (String file : new File("../src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), true);
            } catch (Throwable t) {
                Throwable root = t;
                while (root.getCause() != null) root = root.getCause();
                failures.append(name).append(": ").append(root).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
