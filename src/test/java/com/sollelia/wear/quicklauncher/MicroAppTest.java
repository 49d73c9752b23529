/*
 * Exercises MicroApp's JSON form, MicroAppManager's config file, its list diff and sync, the sort
 * order, and PhoneMicroAppManager.adjustMicroAppIndex. The names helper flattens a list to
 * name:index strings, so that a whole order can be compared in one assert.
 */
package com.sollelia.wear.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.MicroAppManager;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** MicroApp and MicroAppManager, and the list rules that the phone's jobs rest on. */
public class MicroAppTest extends AppTestCase {

    private static List<String> names(List<MicroApp> apps) {
        List<String> names = new ArrayList<String>();
        for (MicroApp app : apps) {
            names.add(app.getDispalyName() + ":" + app.getIndex());
        }
        return names;
    }

    @Test
    public void jsonRoundTripKeepsEveryField() throws Exception {
        MicroApp copy = MicroApp.createFromJSONObject(microApp("Clock", 3, false).toJSONObject());
        assertEquals("com.example.clock", copy.getPackageName());
        assertEquals("com.example.clock.Main", copy.getActivityName());
        assertEquals("Clock", copy.getDispalyName());
        // The id 17 is read from the last segment of the icon URI set by microApp.
        assertEquals(17, copy.getIconId());
        assertFalse(copy.isShow());
        assertEquals(3, copy.getIndex());
    }

    @Test
    public void badJsonIsRefused() throws Exception {
        JSONObject json = microApp("Clock", 0, true).toJSONObject();
        // A missing required key makes parsing a single object throw.
        json.remove(MicroApp.INDEX);
        assertThrows(JSONException.class, () -> MicroApp.createFromJSONObject(json));

        String list = MicroAppManager.microAppsToJson(List.of(microApp("Alarm", 0, true), microApp("Clock", 1, true)));
        // One bad entry in a list is dropped while the good ones are kept, so the list parser
        // skips entries rather than failing.
        String broken = list.replaceFirst("\"index\":1", "\"index\":\"x\"");
        assertEquals(List.of("Alarm:0"), names(MicroAppManager.jsonToMicroApps(broken)));
        // A null string and a null array both give an empty list rather than null.
        assertTrue(MicroAppManager.jsonToMicroApps(null).isEmpty());
        assertTrue(MicroAppManager.jsonToMicroApps("{\"microapps\":null}").isEmpty());
    }

    @Test
    public void configFileRoundTripAndMissingFile() {
        // With no config file yet, loading returns an empty list.
        assertTrue(MicroAppManager.getMicroAppsFromConfig(app).isEmpty());
        MicroAppManager.saveMicroAppsToConfig(app, List.of(microApp("Alarm", 0, true), microApp("Clock", 1, false)));
        List<MicroApp> loaded = MicroAppManager.getMicroAppsFromConfig(app);
        assertEquals(List.of("Alarm:0", "Clock:1"), names(loaded));
        assertFalse(loaded.get(1).isShow());
    }

    @Test
    public void diffAndSyncCompareByActivity() {
        List<MicroApp> src = List.of(microApp("Alarm", 0, true), microApp("Clock", 1, true));
        // This has the same activity as the Clock in src but a new name and index, so it must
        // still count as present.
        MicroApp renamedClock = microApp("Clock", 5, true);
        renamedClock.setDispalyName("Timer");
        List<MicroApp> target = List.of(renamedClock, microApp("Maps", 2, true));
        HashMap<String, List<MicroApp>> diff = MicroAppManager.getSyncMicroApps(src, target);
        // Maps is only in target, so it is added; Alarm is only in src, so it is removed; Clock
        // matches by activity and appears in neither list.
        assertEquals(List.of("Maps:2"), names(diff.get(MicroAppManager.ADD_APPS)));
        assertEquals(List.of("Alarm:0"), names(diff.get(MicroAppManager.REMOVE_APPS)));

        MicroAppManager manager = new MicroAppManager();
        // syncMicroApps reports whether the held list changed: the first load and the switch to
        // target do, and a repeat of target does not.
        assertTrue(manager.syncMicroApps(src));
        assertTrue(manager.syncMicroApps(target));
        assertEquals(2, manager.getSize());
        assertFalse(manager.syncMicroApps(target));
    }

    @Test
    public void orderIsIndexThenName() {
        List<MicroApp> apps = new ArrayList<MicroApp>(List.of(
                microApp("Maps", 1, true), microApp("Clock", 0, true), microApp("Alarm", 0, true)));
        java.util.Collections.sort(apps);
        // Alarm and Clock tie on index 0 and are ordered by name.
        assertEquals(List.of("Alarm:0", "Clock:0", "Maps:1"), names(apps));
    }

    @Test
    public void adjustMicroAppIndexClampsAndRenumbers() {
        MicroAppManager.saveMicroAppsToConfig(app, List.of(
                microApp("Alarm", 0, true), microApp("Clock", 1, true), microApp("Maps", 2, true)));
        PhoneMicroAppManager manager = PhoneMicroAppManager.getInstance(app);
        // The same list object is checked after every call, so adjustMicroAppIndex reorders the
        // manager's list in place.
        List<MicroApp> list = manager.getAllMicroList();
        // Moving to 9 in a list of 3 clamps to the last slot and renumbers 0 to 2, which puts
        // Alarm at 2.
        manager.adjustMicroAppIndex(list.get(0), 9);
        assertEquals(List.of("Clock:0", "Maps:1", "Alarm:2"), names(list));
        // Moving to -2 clamps to the first slot.
        manager.adjustMicroAppIndex(list.get(2), -2);
        assertEquals(List.of("Alarm:0", "Clock:1", "Maps:2"), names(list));
        // An app not in the list is inserted at the given position and the ones after it shift
        // down; Clock moves from 1 to 2.
        manager.adjustMicroAppIndex(microApp("Notes", 0, true), 1);
        assertEquals(List.of("Alarm:0", "Notes:1", "Clock:2", "Maps:3"), names(list));
    }
}
