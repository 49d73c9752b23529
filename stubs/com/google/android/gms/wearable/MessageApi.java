// Stand-in for Google Play services' MessageApi (no registry serves it); not the real library.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    /** Succeeds only to a node connected on the link; the message then waits there for the watch. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        // The data bytes are dropped and only the path travels, whereas Play services delivers
        // both.
        boolean sent = WatchLink.deliverMessage(nodeId, new MessageEvent(path));
        return new PendingResult<SendMessageResult>(
                new SendMessageResult(new Status(sent ? Status.SUCCESS : Status.ERROR)));
    }

    public static class SendMessageResult implements Result {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }
}
