// Stand-in for Huawei HMS Push Kit's RemoteMessage (not served by Maven): a data message whose
// payload is a JSON text.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
