/*
 * An abstract Robolectric base for the app's tests. Each test gets the Application and a reset
 * WatchLink, and afterwards every app singleton is nulled by reflection so no state leaks into the
 * next test. Helpers drive the main looper, run the services the app asks to start (draining
 * IntentService worker loopers too), install fake launcher apps in the shadow PackageManager,
 * build MicroApps and PNG icons, switch Bluetooth on or off, and read back the message and
 * data-item paths sent over WatchLink.
 */
package com.sollelia.wear.quicklauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WatchLink;
import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.quicklauncher.communication.InnerMessageHandler;
import com.sollelia.wear.quicklauncher.data.AppInfoDataProvider;
import com.sollelia.wear.quicklauncher.data.QuickLauncherConfigInfo;
import com.sollelia.wear.quicklauncher.services.CommonIntentService;
import com.sollelia.wear.quicklauncher.services.SendMessageIntentService;
import com.sollelia.wear.quicklauncher.utils.BluetoothHelper;
import com.sollelia.wear.quicklauncher.utils.InnerCNNHelper;
import com.sollelia.wear.quicklauncher.utils.PeerInfoProvider;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;
import com.sollelia.wear.quicklauncher.utils.WatchMicroAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host and the watch: runs the services that the app starts, and reads the link.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void setUpLink() {
        app = RuntimeEnvironment.getApplication();
        // WatchLink is reset both before and after each test, so a test never sees another test's
        // link state.
        WatchLink.reset();
    }

    @After
    public void resetSingletons() {
        WatchLink.reset();
        // PEER_NODE is static and would otherwise carry a node over from an earlier test.
        SendMessageIntentService.PEER_NODE = "";
        // Each field is named by string; if one of these fields is renamed, this reset fails with
        // a reflection error instead of silently skipping it.
        ReflectionHelpers.setStaticField(PhoneMicroAppManager.class, "phoneMicroAppManager", null);
        ReflectionHelpers.setStaticField(WatchMicroAppManager.class, "watchMicroAppManager", null);
        ReflectionHelpers.setStaticField(InnerMessageHandler.class, "sInnerMessageHandler", null);
        ReflectionHelpers.setStaticField(PeerInfoProvider.class, "sPeerInfoProvider", null);
        ReflectionHelpers.setStaticField(AppInfoDataProvider.class, "sAppInfos", null);
        ReflectionHelpers.setStaticField(QuickLauncherConfigInfo.class, "sQuickLauncherConfigInfoWeak", null);
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "sBluetoothHelper", null);
        ReflectionHelpers.setStaticField(InnerCNNHelper.class, "sBus", null);
    }

    protected static void idle() {
        // Runs the tasks that are due now on the main looper; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service that the app has started, and those they start in turn. */
    @SuppressWarnings("unchecked")
    protected List<Service> runStartedServices() {
        List<Service> run = new ArrayList<Service>();
        // Idling first makes sure that services started from posted main-thread tasks are already
        // queued.
        idle();
        Intent intent;
        // getNextStartedService takes one intent off the queue at a time, so services that started
        // services run in the same call, until none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                // The class comes from the intent's explicit component name.
                cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // create and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
            // start id 1.
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            // Both kinds hand their work to a worker looper kept in a field named mServiceLooper;
            // idling that looper runs the work before this method goes on.
            if (service instanceof IntentService || service instanceof CommonIntentService) {
                Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(worker).idle();
            }
            run.add(service);
            // Idling again delivers whatever the worker posted back to the main thread before the
            // next service starts.
            idle();
        }
        return run;
    }

    /** The windows that the app has added to the WindowManager, oldest first. */
    protected List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Installs a launcher app of another package, with the app's own icon. */
    protected void installApp(String packageName, String activityName, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = activityName;
        activity.nonLocalizedLabel = label;
        // The platform's default app icon is used so that loading it needs no resources from the
        // fake package.
        activity.icon = android.R.drawable.sym_def_app_icon;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // It is matched by an intent with the MAIN action and the LAUNCHER category, which is the
        // launcher query.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = activity.applicationInfo;
        // Installing the PackageInfo makes the package itself known, so lookups by package name
        // succeed.
        pm.installPackage(pkg);
    }

    /** Lays a window out at 320 x 320, as a watch screen would. */
    protected static void layOut(View view) {
        // Both specs are EXACTLY 320, so the view measures to exactly 320 by 320 whatever its
        // layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 320);
    }

    protected static void touch(View view, long time, int action, float x, float y) {
        // The down time is 0 and the meta state is 0; only the event time changes between the
        // events of a gesture.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        // dispatchTouchEvent goes through the view's touch listeners and interception, as a real
        // touch would.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static MicroApp microApp(String name, int index, boolean show) {
        MicroApp microApp = new MicroApp();
        // Names derive from the lowercased name; for example, "Clock" gives package
        // com.example.clock and activity com.example.clock.Main.
        microApp.setPackageName("com.example." + name.toLowerCase());
        microApp.setActivityName("com.example." + name.toLowerCase() + ".Main");
        microApp.setDispalyName(name);
        // The URI's last segment is 17, which the JSON round trip in MicroAppTest reads back as
        // the icon id.
        microApp.setIconUri(Uri.parse("android.resource://com.example." + name.toLowerCase() + "/17"));
        microApp.setIndex(index);
        microApp.setShow(show);
        return microApp;
    }

    /** A small PNG, as the watch sends an icon. */
    protected static byte[] png(int color) {
        // An 8 by 8 bitmap of one colour; PNG is lossless, so the quality of 100 has no effect on
        // it.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected static void bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    protected static List<String> sentPaths() {
        List<String> paths = new ArrayList<String>();
        // takeMessages drains the queue, so each call sees only what was sent since the previous
        // call.
        for (MessageEvent event : WatchLink.takeMessages()) {
            paths.add(event.getPath());
        }
        return paths;
    }

    protected static List<String> putPaths(List<DataItem> items) {
        List<String> paths = new ArrayList<String>();
        for (DataItem item : items) {
            // Only the URI path is kept, so the assertions do not depend on which node put the
            // item.
            paths.add(item.getUri().getPath());
        }
        return paths;
    }
}
