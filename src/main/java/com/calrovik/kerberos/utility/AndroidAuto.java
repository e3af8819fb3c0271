/*
 * Car app service entry point: each session the host asks for is a new CarSession, and the host
 * validator decides which car hosts may bind, opened to every host only in debuggable builds.
 */
package com.calrovik.kerberos.utility;

import android.content.pm.ApplicationInfo;

import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

public final class AndroidAuto extends CarAppService {

    @Override
    public final Session onCreateSession() {
        return new CarSession();
    }

    @Override
    public final HostValidator createHostValidator() {
        // Allow all hosts in debuggable builds, otherwise only the known car hosts.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        }
        // The allowlist array comes from the car app library's own bundled resources.
        return new HostValidator.Builder(getApplicationContext())
            .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
            .build();
    }

}
