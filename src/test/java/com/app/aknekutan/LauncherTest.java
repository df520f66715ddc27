/*
 * Starts the app from the manifest's launcher entry against a cleared server. It checks that the
 * first screen is the login form and that the registration link is visible.
 */
package com.app.aknekutan;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity activity = AppStart.launch();

        for (int id : new int[]{R.id.etEmail, R.id.etPassword, R.id.btnLogin}) {
            // isShown also requires every ancestor to be visible; the registration link is checked
            // only for its own visibility.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDoRegistration).getVisibility());
    }
}
