/*
 * Robolectric test of the watch's app list as built by AppInfoDataProvider from the installed apps
 * and the saved config. The config gives Maps index 0, Alarm and Clock index 2, hides Clock and
 * leaves Notes out. The list must then read Maps, Notes, Alarm, and every icon must have the
 * platform's app icon size.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.Drawable;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.quicklauncher.data.AppInfoDataProvider;
import com.sollelia.wear.quicklauncher.ui.IAppInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The watch's app list, from the installed apps and the saved config. */
public class WatchAppListTest extends AppTestCase {

    @Test
    public void installedAppsInSavedOrderWithHiddenOnesLeftOutAndIcons() {
        installApp("com.example.alarm", "com.example.alarm.Main", "Alarm");
        installApp("com.example.clock", "com.example.clock.Main", "Clock");
        installApp("com.example.maps", "com.example.maps.Main", "Maps");
        installApp("com.example.notes", "com.example.notes.Main", "Notes");
        List<MicroApp> saved = new ArrayList<MicroApp>();
        // The loop variable shadows the test's app field, so the context is this.app.
        for (MicroApp app : MicroAppManager.getAllMicroAppFromDevice(this.app)) {
            app.setIndex(app.getDispalyName().equals("Maps") ? 0 : 2);
            app.setShow(!app.getDispalyName().equals("Clock"));
            // Notes is installed but not saved, so the list must still include it, placed between
            // Maps and Alarm.
            if (!app.getDispalyName().equals("Notes")) {
                saved.add(app);
            }
        }
        MicroAppManager.saveMicroAppsToConfig(app, saved);

        List<String> names = new ArrayList<String>();
        int iconSize = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        for (IAppInfo info : AppInfoDataProvider.getAppInfoListNoCache(app)) {
            names.add(info.getAppName());
            Drawable icon = info.getAppIcon(app);
            assertNotNull(icon);
            assertEquals(iconSize, icon.getIntrinsicWidth());
        }
        // Clock is missing because it is hidden, and Maps comes first because its index is 0.
        assertEquals(List.of("Maps", "Notes", "Alarm"), names);
    }
}
