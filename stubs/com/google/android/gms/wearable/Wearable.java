// Stand-in for Google Play services' Wearable entry point (no registry serves it); not the real library.
// Its three APIs work over the one in-memory link to the watch in WatchLink.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
}
