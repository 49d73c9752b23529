/*
 * Builds activity content with a colored bar on top: the content view is placed after
 * textViewColorful inside the inflated common_colorful_layout, and the bar gets a color or a
 * drawable as its background. The bar is as tall as the system status bar, plus the theme's action
 * bar height when showActionbar is true. The setContentView variants inflate a layout id and
 * install the result, while the fill variants return the wrapper to the caller. The context passed
 * in must be an Activity, because the status bar lookup casts it.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.wear.quicklauncher.R;

public class ColorfulStatusActionBarHelper {
    static final int COLOR_STATUS_ACTION_BAR_DEFAULT = 0XFF000000;

    public static View fillStatusbarWithColor(LayoutInflater inflater, View childView,
                                              boolean showActionbar, Activity activity, int colorId) {
        View layout = attchView(inflater, childView);
        updateViewWithColor(activity, showActionbar, layout, colorId);
        return layout;
    }


    public static View fillStatusbarWithDrawable(LayoutInflater inflater, View childView,
                                                 boolean showActionbar, Activity activity, int drawableId) {
        View layout = attchView(inflater, childView);
        updateViewWithDrawable(activity, showActionbar, layout, drawableId);

        return layout;
    }

    private static View attchView(LayoutInflater inflater, View childView) {
        // Inflated with no parent, so the layout's own root params are not applied; the child is
        // appended after the bar already in the layout and gets MATCH_PARENT in both directions.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.common_colorful_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(childView, layoutParams);
        return layout;
    }

    public static void setContentViewWithColor(int id, boolean showActionbar, Activity activity, int colorId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(id, null);
        View parentView = fillStatusbarWithColor(inflater, view, showActionbar, activity, colorId);
        activity.setContentView(parentView);
    }

    public static void setContentViewWithDrawable(int id, boolean showActionbar, Activity activity, int drawableId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(id, null);
        View parentView = fillStatusbarWithDrawable(inflater, view, showActionbar, activity, drawableId);
        activity.setContentView(parentView);
    }

    public static void updateViewWithColor(Context context, boolean showActionbar, View root, int colorId) {
        final TextView textViewColorful = (TextView) root.findViewById(R.id.textViewColorful);
        // The resource id is resolved to an ARGB value first, since setBackgroundColor takes a
        // color, not an id.
        int bar_color = context.getResources().getColor(colorId);
        textViewColorful.setBackgroundColor(bar_color);
        setViewHeight(context, showActionbar, root);
    }

    public static void updateViewWithDrawable(Context context, boolean showActionbar, View root, int drawableId) {
        final TextView textViewColorful = (TextView) root.findViewById(R.id.textViewColorful);
        textViewColorful.setBackgroundResource(drawableId);
        setViewHeight(context, showActionbar, root);

    }

    private static void setViewHeight(Context context, boolean showActionbar, View root) {
        TextView textViewColorful = (TextView) root.findViewById(R.id.textViewColorful);
        int statusH = getStatusBarHeight(context);
        int actionbarH = getActionBarHeight(context);
        // For example, with a 72 px status bar and a 168 px action bar, the bar is 240 px tall
        // when showActionbar is true and 72 px otherwise.
        if (showActionbar) {
            textViewColorful.setHeight(statusH + actionbarH);
        } else {
            textViewColorful.setHeight(statusH);
        }
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The status bar height is read only for the default display (id 0) or when no display is
        // returned; on any other display this gives 0.
        if (display == null || display.getDisplayId() == 0) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Resolves the actionBarSize theme attribute to its dimension resource and converts it to
        // pixels, so the attribute must point at a resource.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        return context.getResources().getDimensionPixelSize(tv.resourceId);
    }
}
