package com.calrovik.stubs.webview;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's WebView provider, which Robolectric does not have: the service worker
 * controller that Cordova's SystemWebViewClient registers its asset loader with. It keeps the
 * client it is given; no service workers run under Robolectric.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
        private ServiceWorkerClient client;

        // Gives null in this stub, where the platform gives the service workers' settings object.
        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {
            this.client = client;
        }
    };

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return INSTANCE;
    }
}
