// Stand-in for Google Play services' DataApi (no registry serves it); not the real library.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

    /** The item, its path and DataMap, waits on the link for the watch. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = WatchLink.deliverDataItem(request);
        return new PendingResult<DataItemResult>(new DataItemResult(item));
    }

    /** A stream of the asset's bytes; a failed status for an asset that holds none. */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        byte[] data = asset.getData();
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(
                data == null ? null : new ByteArrayInputStream(data)));
    }

    public static class DataItemResult implements Result {
        private final DataItem mItem;

        DataItemResult(DataItem item) {
            mItem = item;
        }

        @Override
        public Status getStatus() {
            // deliverDataItem always returns an item, so this is always SUCCESS; unlike the real
            // result, there is no getDataItem().
            return new Status(mItem != null ? Status.SUCCESS : Status.ERROR);
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final InputStream mStream;

        GetFdForAssetResult(InputStream stream) {
            mStream = stream;
        }

        @Override
        public Status getStatus() {
            return new Status(mStream != null ? Status.SUCCESS : Status.ERROR);
        }

        public InputStream getInputStream() {
            return mStream;
        }
    }
}
