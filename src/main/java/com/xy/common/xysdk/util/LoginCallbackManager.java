/*
 * A single shared Handler on the main looper forwards each sent Message to the listener that is
 * set when the message is handled, so senders on any thread reach the UI thread.
 */
package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Passes messages (e.g. from the gift rows) to one listener, on the main looper.
 */
public class LoginCallbackManager {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    private static final LoginCallbackManager INSTANCE = new LoginCallbackManager();

    private MessageListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The listener is read at delivery time, not at send time, so a listener set in
            // between receives the message instead of the old one.
            if (listener != null) {
                listener.handleMessage(msg);
            }
        }
    };

    public static LoginCallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the previous listener.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Delivered later, when the main looper runs; dropped when there is no listener then.
     */
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

}
