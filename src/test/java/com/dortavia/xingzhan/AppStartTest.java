/*
 * A Robolectric test that checks the manifest-declared application class is created with its game
 * id and channel flag. It also checks that the launcher intent points at IntentToAvtivity, which
 * builds the splash view when started.
 */
package com.dortavia.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jedi.cabbagesdk.module.proxy.CabbageApplication;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.view.IntentToAvtivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationIsCreatedFromTheManifestAndTheLauncherComesUp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CabbageApplication);
        assertEquals("1016", CabbageSDKAPP.gameID);
        assertEquals("taptap", CabbageSDKAPP.thirdChannelFlag);

        // Resolved from the manifest's launcher entry, not built by hand, so it checks the
        // declared entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntentToAvtivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume before the view is looked up.
        IntentToAvtivity splash = Robolectric.buildActivity(IntentToAvtivity.class, launch).setup().get();
        // getId gives 0 for an unknown name, and findViewById(0) returns null, so a missing
        // resource fails here.
        assertNotNull(splash.findViewById(CabbageResFinder.getId(splash, "id", "cbg_sdk_splash")));
    }
}
