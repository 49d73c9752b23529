/*
 * Shares one Otto event bus that must be used on the main thread, and offers two ways to post to
 * it: straight from the calling thread, or after hopping to the main looper.
 */
package com.sollelia.wear.quicklauncher.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class InnerCNNHelper {
    private static Bus sBus;
    public static Bus getInnerCNNBus() {
        if(sBus == null) {
            synchronized (InnerCNNHelper.class) {
                if (sBus == null) {
                    // ThreadEnforcer.MAIN makes the bus reject use off the main thread, which is
                    // why postMainThread exists.
                    sBus = new Bus(ThreadEnforcer.MAIN);
                }
            }
        }
        return sBus;
    }

    public static void postMainThread(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InnerCNNHelper.getInnerCNNBus().post(event);
            }
        });
    }

    /**
     * Only valid when called on the main thread.
     */
    public static void post(final Object event) {
        InnerCNNHelper.getInnerCNNBus().post(event);
    }
}
