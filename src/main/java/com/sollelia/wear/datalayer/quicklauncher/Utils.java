/*
 * Static helpers that load an app's icon from that app's own resources through the PackageManager,
 * and redraw any drawable onto a square bitmap of the system launcher-icon size so that icons from
 * different packages come out the same size.
 */
package com.sollelia.wear.datalayer.quicklauncher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {

    /**
     * The icon resource getIconId() in the resources of the app's package, or null when the
     * package or the resource is not found.
     */
    public static Drawable getDrawableFromMicroApp(Context context, MicroApp microApp) {
        try {
            // Resources of another package are looked up by its package name; an uninstalled
            // package throws NameNotFoundException, which is caught below.
            Resources res = context.getPackageManager().getResourcesForApplication(microApp.getPackageName());
            return res.getDrawable(microApp.getIconId());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Redraws the icon square at the launcher icon size.
     */
    public static Drawable makeSureAndroidICONSize(Resources res, Drawable icon) {
        // getDimension returns pixels as a float and the cast truncates, so 47.9 becomes 47.
        int size = (int) res.getDimension(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds fill the whole square, so a non-square icon is stretched to fit rather than
        // letterboxed.
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return new BitmapDrawable(res, bitmap);
    }
}
