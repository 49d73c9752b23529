// Part of the stand-in for Google Play services' Wearable data layer (no registry serves it, and
// there is no paired watch here): the one in-memory link between this app and the watch, and the
// watch's side of it for whoever plays the watch (tests, runs). Not part of the real library.
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WatchLink {
    private static final Map<String, Node> sNodes = new LinkedHashMap<String, Node>();
    private static final List<MessageEvent> sMessages = new ArrayList<MessageEvent>();
    private static final List<DataItem> sDataItems = new ArrayList<DataItem>();

    private WatchLink() {
    }

    /** The watch's side connects a node with this id. */
    public static synchronized Node connect(String nodeId) {
        Node node = new Node(nodeId);
        sNodes.put(nodeId, node);
        return node;
    }

    public static synchronized void disconnect(String nodeId) {
        sNodes.remove(nodeId);
    }

    /** Drops the nodes and everything waiting on the link. */
    public static synchronized void reset() {
        sNodes.clear();
        sMessages.clear();
        sDataItems.clear();
    }

    /** Takes the messages that the app sent, in the order it sent them. */
    public static synchronized List<MessageEvent> takeMessages() {
        List<MessageEvent> taken = new ArrayList<MessageEvent>(sMessages);
        sMessages.clear();
        return taken;
    }

    /** Takes the data items that the app put, in the order it put them. */
    public static synchronized List<DataItem> takeDataItems() {
        List<DataItem> taken = new ArrayList<DataItem>(sDataItems);
        sDataItems.clear();
        return taken;
    }

    /** A message from the watch, to hand to a WearableListenerService. */
    public static MessageEvent message(String path) {
        return new MessageEvent(path);
    }

    /** A data item that the watch put, as the event buffer a WearableListenerService is handed. */
    public static DataEventBuffer dataEvents(String path, DataMap dataMap) {
        DataItem item = new DataItem(uri("watch", path), dataMap);
        return new DataEventBuffer(Collections.singletonList(new DataEvent(item)));
    }

    /** The DataMap that a data item carries. */
    public static DataMap dataMapOf(DataItem item) {
        return item.mDataMap;
    }

    static synchronized List<Node> connectedNodes() {
        return new ArrayList<Node>(sNodes.values());
    }

    static synchronized boolean deliverMessage(String nodeId, MessageEvent event) {
        if (!sNodes.containsKey(nodeId)) {
            return false;
        }
        sMessages.add(event);
        return true;
    }

    static synchronized DataItem deliverDataItem(PutDataRequest request) {
        DataItem item = new DataItem(uri("local", request.mPath), request.mDataMap);
        sDataItems.add(item);
        return item;
    }

    private static Uri uri(String host, String path) {
        return new Uri.Builder().scheme("wear").authority(host).path(path).build();
    }
}
