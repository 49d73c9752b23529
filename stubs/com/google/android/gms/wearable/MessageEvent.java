// Stand-in for Google Play services' MessageEvent (no registry serves it); not the real library.
package com.google.android.gms.wearable;

/**
 * Carries only a path, with no data or source node id.
 */
public class MessageEvent {
    private final String mPath;

    MessageEvent(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
