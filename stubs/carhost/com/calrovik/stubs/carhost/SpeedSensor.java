// Stand-in for the car's hardware manager (androidx.car.app's app-projected artifact, which is not served):
// its CarInfo takes the app's listeners and sends no car data (the car reports no speed).
package com.calrovik.stubs.carhost;

import androidx.car.app.CarContext;
import androidx.car.app.HostDispatcher;
import androidx.car.app.hardware.CarHardwareManager;
import androidx.car.app.hardware.common.OnCarDataAvailableListener;
import androidx.car.app.hardware.info.CarInfo;
import androidx.car.app.hardware.info.EnergyLevel;
import androidx.car.app.hardware.info.EnergyProfile;
import androidx.car.app.hardware.info.EvStatus;
import androidx.car.app.hardware.info.Mileage;
import androidx.car.app.hardware.info.Model;
import androidx.car.app.hardware.info.Speed;
import androidx.car.app.hardware.info.TollCard;

import java.util.concurrent.Executor;

public final class SpeedSensor implements CarHardwareManager, CarInfo {
    public SpeedSensor(CarContext context, HostDispatcher dispatcher) {}

    @Override public CarInfo getCarInfo() { return this; }
    @Override public void addSpeedListener(Executor executor, OnCarDataAvailableListener<Speed> listener) {}
    @Override public void removeSpeedListener(OnCarDataAvailableListener<Speed> listener) {}
    /**
     * fetchModel and fetchEnergyProfile never call their listener here; in the library, each fetch
     * answers once, calling the listener through the given executor with the result.
     */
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
