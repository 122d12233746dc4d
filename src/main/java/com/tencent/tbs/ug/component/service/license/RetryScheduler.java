/*
 * Runs messages on the main looper and forwards each one to a MessageCallback. The callback field
 * is static, so setCallback on any instance replaces it for every instance, and a message that
 * arrives while it is null is dropped.
 */
package com.tencent.tbs.ug.component.service.license;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RetryScheduler extends Handler {

    public interface MessageCallback {
        void onMessage(Message msg);
    }

    public static MessageCallback callback = null;

    public RetryScheduler() {
        super(Looper.getMainLooper());
    }

    public void setCallback(MessageCallback cb) {
        callback = cb;
    }

    public void postMessage(int what, int arg1) {
        sendMessage(obtainMessage(what, arg1, 0));
    }

    public void postEmptyMessage(int what) {
        sendEmptyMessage(what);
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.onMessage(msg);
        }
    }
}
