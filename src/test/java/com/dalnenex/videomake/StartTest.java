/*
 * Checks the app's entry point. Exactly one launcher activity resolves in this package, and it is
 * HomeActivity. Its create and my-creations buttons each start the expected activity, which the
 * test reads from the shadow's queue of started intents.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The launcher entry opens HomeActivity, whose buttons lead to the gallery and my creations. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeAndItsTwoButtons() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dalnenex.videomake");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // The resolved class name is loaded and started, so the test follows the manifest entry
        // rather than naming HomeActivity directly.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        assertEquals(HomeActivity.class, launcher);

        Activity home = Robolectric.buildActivity(launcher, main).setup().get();
        // Read-storage permission is granted before the create tap, the case in which that tap
        // must open GalleryActivity.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        home.findViewById(R.id.btncreate).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnmycreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
