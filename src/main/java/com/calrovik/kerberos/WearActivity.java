/*
 * Main watch activity: it creates the shared SharedPreferencesHandler before fragments are
 * restored, calls HceServiceGuard.ensureEnabled, and on a fresh start shows either the
 * no-shortcuts fragment or the shortcut list. Fragments switch screens through
 * performFragmentTransaction, and the handler is released when the activity is destroyed.
 */
package com.calrovik.kerberos;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleObserver;

import com.calrovik.kerberos.nfc.HceServiceGuard;

// Main activity
public class WearActivity extends FragmentActivity implements LifecycleObserver {

    private FragmentManager fragmentManager;
    private SharedPreferencesHandler sharedPreferencesHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate, as the AndroidX splash screen API requires.
        SplashScreen.installSplashScreen(this);

        // Before super.onCreate, which restores fragments that get the handler with getInstance(null).
        sharedPreferencesHandler = SharedPreferencesHandler.getInstance(this);
        super.onCreate(savedInstanceState);
        HceServiceGuard.ensureEnabled(this);
        setContentView(R.layout.activity_main);

        String shortcuts = sharedPreferencesHandler.getShortcuts();

        fragmentManager = getSupportFragmentManager();

        // Check if an active network other than bluetooth is available
        boolean connectionOk;
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        NetworkCapabilities activeNetwork = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Counts as connected only when an active network exists and its capabilities text does
        // not mention BLUETOOTH, so a Bluetooth transport or no network gives false.
        connectionOk = (activeNetwork != null && !activeNetwork.toString().contains("BLUETOOTH"));

        // After recreation the fragment manager restores the previous fragment itself, so a
        // fragment is added only on the first launch; the default shortcuts string or no available
        // shortcuts selects NoShortcutsFragment, and otherwise the list fragment gets
        // connectionOk.
        if (savedInstanceState == null) {

            // Loading Fragment which is either showing no-shortcuts-Menu OR List of shortcuts
            Fragment fragment = shortcuts.equals(SharedPreferencesHandler.DEFAULT_STRING) || sharedPreferencesHandler.noShortcutsAvailable() ?
                    NoShortcutsFragment.newInstance(false) : ShortcutsFragment.newInstance(connectionOk);

            fragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container_view, fragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the handler before the activity itself is torn down.
        sharedPreferencesHandler.onDestroy();
        super.onDestroy();
    }

    /**
     * Change fragment
     *
     * @param fragment - Fragment which will be displayed
     */
    public void performFragmentTransaction(Fragment fragment) {
        // Each call replaces whatever fragment the container currently shows.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setReorderingAllowed(true).replace(R.id.fragment_container_view, fragment);
        fragmentTransaction.commitAllowingStateLoss();   // avoids Illegal State Exception, but also lose all fragment changes after app is killed
    }
}
