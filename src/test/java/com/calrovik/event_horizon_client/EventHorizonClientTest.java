/*
 * Robolectric tests of the EventHorizonClient plugin against a HorizonAdminService installed into
 * the test's application before the page starts. Action answers are read through call, which
 * strips the callback id and leaves "STATUS keep=flag payload". Window events are compared with
 * the exact "js:" line that Page records for the dispatched CustomEvent. State changes are checked
 * directly on the installed service object.
 */
package com.calrovik.event_horizon_client;

import static org.junit.Assert.assertEquals;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.horizon.HorizonAdminService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventHorizonClientTest {

    /**
     * Builds the statement the plugin loads into the web view for an event. For example,
     * event("onReboot", "null") gives a CustomEvent named "EventHorizonClient.onReboot" with
     * detail null, prefixed "js: " the way Page reports it.
     */
    private static String event(String name, String detail) {
        return "js: window.dispatchEvent(new CustomEvent(\"EventHorizonClient." + name + "\", { detail: " + detail + " }));";
    }

    private static String call(Page page, String action, String args) throws Exception {
        // Waits up to 5000 ms for the callback. The regex then removes the leading run of
        // non-space characters and one space, which is the callback id.
        return page.await(page.exec("EventHorizonClient", action, args), 5000).replaceFirst("^\\S+ ", "");
    }

    @Test
    public void actionsAnswerWithTheAdminServicesValues() throws Exception {
        // The service is installed before Page.start so the plugin can find it. Without it every
        // action fails, as the last test shows.
        HorizonAdminService host = HorizonAdminService.install(RuntimeEnvironment.getApplication());
        Page page = Page.start();
        assertEquals("OK keep=false 60", call(page, "getDeviceBrightness", "[]"));
        assertEquals("OK keep=false 80", call(page, "getAudioVolume", "[1]"));
        assertEquals("OK keep=false {\"serialNumber\":\"EEE000000001\",\"address\":\"127.0.0.1\",\"user\":\"admin\",\"token\":\"horizon-token\"}",
                call(page, "getCurrentPairingInfo", "[]"));
        assertEquals("OK keep=false {\"isHorizon\":true,\"audioMap\":{\"0\":50,\"1\":80,\"2\":70},\"brightness\":60,\"adaptiveBrightness\":false,"
                + "\"serviceContractVersion\":7,\"clientContractVersion\":7,\"clientCallbackVersion\":1}", call(page, "getInitialInfo", "[]"));
        assertEquals("OK keep=false state-1", call(page, "sendPairedAppStateCmd", "[\"state-1\"]"));
        assertEquals("OK keep=false OK", call(page, "unlock", "[]"));
        // unlock is checked both by its OK answer and by the service's locked flag.
        assertEquals(false, host.locked);
    }

    @Test
    public void aSetIsReadBack() throws Exception {
        HorizonAdminService.install(RuntimeEnvironment.getApplication());
        Page page = Page.start();
        // The arguments are volume 30 and then mode 2; the read-back and the onVolume event both
        // use mode 2.
        assertEquals("OK keep=false OK", call(page, "setAudioVolume", "[30, 2]"));
        assertEquals("OK keep=false 30", call(page, "getAudioVolume", "[2]"));
        assertEquals(event("onVolume", "{\"mode\":2,\"volume\":30}"), page.await("js:", 5000));
    }

    @Test
    public void theServicesEventReachesThePage() throws Exception {
        HorizonAdminService.install(RuntimeEnvironment.getApplication());
        Page page = Page.start();
        assertEquals("OK keep=false OK", call(page, "requestPairingInfo", "[]"));
        assertEquals(event("onPairingInfo", "{\"serialNumber\":\"EEE000000001\",\"address\":\"127.0.0.1\",\"user\":\"admin\",\"token\":\"horizon-token\"}"),
                page.await("js:", 5000));
    }

    @Test
    public void politeIntentIsGrantedOrDeclined() throws Exception {
        HorizonAdminService host = HorizonAdminService.install(RuntimeEnvironment.getApplication());
        Page page = Page.start();
        // The answer to requestReboot is ignored; what counts is the onRebootIntent event, which
        // asks the page to grant or decline.
        call(page, "requestReboot", "[]");
        assertEquals(event("onRebootIntent", "{\"intentKey\":\"reboot\"}"), page.await("js:", 5000));
        assertEquals("OK keep=false OK", call(page, "handlePoliteIntent", "[\"reboot\", \"grant\"]"));
        assertEquals(event("onReboot", "null"), page.await("js:", 5000));
        // Only the granted intent reaches the service's reboot count.
        assertEquals(1, host.reboots);
        call(page, "requestReboot", "[]");
        assertEquals("OK keep=false OK", call(page, "handlePoliteIntent", "[\"reboot\", \"decline\"]"));
        // A decline is counted separately and leaves reboots at 1.
        assertEquals(1, host.rebootsDeclined);
        assertEquals(1, host.reboots);
        // Both intents are settled now, so a further grant finds nothing pending, and the error
        // names the key in upper case.
        assertEquals("ERROR keep=false No pending polite intent for key REBOOT", call(page, "handlePoliteIntent", "[\"reboot\", \"grant\"]"));
    }

    @Test
    public void withoutTheAdminServiceActionsFail() throws Exception {
        Page page = Page.start();
        assertEquals("ERROR keep=false Event Horizon service unavailable", call(page, "getDeviceBrightness", "[]"));
    }
}
