// Stand-in for Google Play services' DataEvent (no registry serves it); not the real library.
package com.google.android.gms.wearable;

/**
 * No getType(): the real event can also report a deletion.
 */
public class DataEvent {
    private final DataItem mItem;

    DataEvent(DataItem item) {
        mItem = item;
    }

    public DataItem getDataItem() {
        return mItem;
    }
}
