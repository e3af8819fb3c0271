// Stand-in for the HeyTap (Oppo) push SDK's ICallBackResultService (not served by Maven): the
// callback the SDK reports registration and status results to.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);
}
