// Stand-in for Xiaomi MiPush's MiPushMessage (not served by Maven): a message's content and
// notification id.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;
    private final int notifyId;

    public MiPushMessage(String content, int notifyId) {
        this.content = content;
        this.notifyId = notifyId;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
