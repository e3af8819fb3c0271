// Stand-in for the car's hardware manager (androidx.car.app's app-projected artifact, which is not served):
// its CarInfo reports the speed that a test sets, to each speed listener; the other car data are never sent.
package com.calrovik.stubs.carhost;

import androidx.car.app.CarContext;
import androidx.car.app.HostDispatcher;
import androidx.car.app.hardware.CarHardwareManager;
import androidx.car.app.hardware.common.CarValue;
import androidx.car.app.hardware.common.OnCarDataAvailableListener;
import androidx.car.app.hardware.info.CarInfo;
import androidx.car.app.hardware.info.EnergyLevel;
import androidx.car.app.hardware.info.EnergyProfile;
import androidx.car.app.hardware.info.EvStatus;
import androidx.car.app.hardware.info.Mileage;
import androidx.car.app.hardware.info.Model;
import androidx.car.app.hardware.info.Speed;
import androidx.car.app.hardware.info.TollCard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class SpeedSensor implements CarHardwareManager, CarInfo {
    private static final Map<OnCarDataAvailableListener<Speed>, Executor> listeners = new ConcurrentHashMap<>();

    public SpeedSensor(CarContext context, HostDispatcher dispatcher) {}

    /** The car now drives at the given speed. */
    public static void drive(float metersPerSecond) {
        Speed speed = new Speed.Builder().setRawSpeedMetersPerSecond(
            new CarValue<>(metersPerSecond, System.currentTimeMillis(), CarValue.STATUS_SUCCESS)).build();
        listeners.forEach((listener, executor) -> executor.execute(() -> listener.onCarDataAvailable(speed)));
    }

    @Override public CarInfo getCarInfo() { return this; }
    @Override public void addSpeedListener(Executor executor, OnCarDataAvailableListener<Speed> listener) { listeners.put(listener, executor); }
    @Override public void removeSpeedListener(OnCarDataAvailableListener<Speed> listener) { listeners.remove(listener); }
    @Override public void fetchModel(Executor executor, OnCarDataAvailableListener<Model> listener) {}
    @Override public void fetchEnergyProfile(Executor executor, OnCarDataAvailableListener<EnergyProfile> listener) {}
    @Override public void addTollListener(Executor executor, OnCarDataAvailableListener<TollCard> listener) {}
    @Override public void removeTollListener(OnCarDataAvailableListener<TollCard> listener) {}
    @Override public void addEnergyLevelListener(Executor executor, OnCarDataAvailableListener<EnergyLevel> listener) {}
    @Override public void removeEnergyLevelListener(OnCarDataAvailableListener<EnergyLevel> listener) {}
    @Override public void addMileageListener(Executor executor, OnCarDataAvailableListener<Mileage> listener) {}
    @Override public void removeMileageListener(OnCarDataAvailableListener<Mileage> listener) {}
    @Override public void addEvStatusListener(Executor executor, OnCarDataAvailableListener<EvStatus> listener) {}
    @Override public void removeEvStatusListener(OnCarDataAvailableListener<EvStatus> listener) {}
}
