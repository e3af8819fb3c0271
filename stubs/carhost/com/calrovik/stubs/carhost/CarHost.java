// Stand-in for the Android Auto host (the car's head unit app), which is not here: it binds the app's
// CarAppService through the car library's own binder protocol (handshake, create, start, getTemplate),
// shows the screen's list, presses an item, and records what the app asks of it (redraws, toasts).
package com.calrovik.stubs.carhost;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.car.app.CarAppMetadataHolderService;
import androidx.car.app.CarAppService;
import androidx.car.app.HandshakeInfo;
import androidx.car.app.IAppHost;
import androidx.car.app.IAppManager;
import androidx.car.app.ICarApp;
import androidx.car.app.ICarHost;
import androidx.car.app.IOnDoneCallback;
import androidx.car.app.ISurfaceCallback;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.TemplateWrapper;
import androidx.car.app.serialization.Bundleable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import static org.robolectric.Shadows.shadowOf;

public final class CarHost {
    public final List<String> toasts = new ArrayList<>();
    private final ICarApp app;
    private final ServiceController<? extends CarAppService> controller;

    /** Connects to the service as a host of API level 7, with SpeedSensor as the car's hardware. */
    public CarHost(Class<? extends CarAppService> service) throws Exception {
        ServiceInfo holder = new ServiceInfo();
        holder.packageName = RuntimeEnvironment.getApplication().getPackageName();
        holder.name = CarAppMetadataHolderService.class.getName();
        holder.metaData = new Bundle();
        holder.metaData.putString("androidx.car.app.CarAppMetadataHolderService.CAR_HARDWARE_MANAGER", SpeedSensor.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(holder);
        // This host runs in the app's own process, so the app is the host package: signed once, as installed.
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        Signature[] signatures = {new Signature("3082")};
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(signatures);
        PackageInfo self = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(holder.packageName);
        self.signingInfo = signing;
        self.signatures = signatures;
        Intent bind = new Intent(CarAppService.SERVICE_INTERFACE).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), service));
        controller = Robolectric.buildService(service, bind).create();
        app = ICarApp.Stub.asInterface(controller.get().onBind(bind));
        call(cb -> app.onHandshakeCompleted(Bundleable.create(new HandshakeInfo(holder.packageName, 7)), cb));
        call(cb -> app.onAppCreate(new Host(), bind, RuntimeEnvironment.getApplication().getResources().getConfiguration(), cb));
        call(app::onAppStart);
        call(app::onAppResume);
    }

    /** The rows of the screen's list template, as the host would draw them. */
    public List<Row> rows() throws Exception {
        IAppManager manager = IAppManager.Stub.asInterface((IBinder) call(cb -> app.getManager("app", cb)));
        TemplateWrapper wrapper = (TemplateWrapper) call(manager::getTemplate);
        List<Row> rows = new ArrayList<>();
        ((ListTemplate) wrapper.getTemplate()).getSingleList().getItems().forEach(item -> rows.add((Row) item));
        return rows;
    }

    /** Ends the car session, as the host does when the car is left: the app is unbound and its service destroyed. */
    public void stop() {
        controller.unbind().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void press(Row row) {
        row.getOnClickDelegate().sendClick(new androidx.car.app.OnDoneCallback() {});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface HostCall { void run(IOnDoneCallback callback) throws Exception; }

    /** Runs one call of the host protocol and gives the app's answer; a failure answer throws. */
    private static Object call(HostCall call) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        call.run(new IOnDoneCallback.Stub() {
            @Override public void onSuccess(Bundleable response) {
                try {
                    answer.set(response == null ? null : response.get());
                } catch (Exception e) {
                    failure.set(e.toString());
                }
            }
            @Override public void onFailure(Bundleable response) {
                try {
                    failure.set(((androidx.car.app.FailureResponse) response.get()).getStackTrace());
                } catch (Exception e) {
                    failure.set(e.toString());
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        if (failure.get() != null) throw new IllegalStateException(failure.get());
        return answer.get();
    }

    private final class Host extends ICarHost.Stub {
        @Override public void startCarApp(Intent intent) {}
        @Override public IBinder getHost(String type) { return "app".equals(type) ? new AppHost() : null; }
        @Override public void finish() {}
    }

    private final class AppHost extends IAppHost.Stub {
        @Override public void invalidate() {}
        @Override public void showToast(CharSequence text, int duration) { toasts.add(text.toString()); }
        @Override public void setSurfaceCallback(ISurfaceCallback callback) {}
        @Override public void sendLocation(android.location.Location location) {}
        @Override public void showAlert(Bundleable alert) {}
        @Override public void dismissAlert(int id) {}
        @Override public Bundleable openMicrophone(Bundleable request) { return null; }
    }
}
