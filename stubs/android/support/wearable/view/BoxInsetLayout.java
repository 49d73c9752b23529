// Stand-in for the wearable support library's BoxInsetLayout (no registry serves it); not the real
// library: a plain FrameLayout, with no inset for round screens.
package android.support.wearable.view;

import android.content.Context;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    /**
     * Only this constructor exists; the real class also has the AttributeSet constructors that XML
     * inflation needs.
     */
    public BoxInsetLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
