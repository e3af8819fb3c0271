/*
 * Holds the settings for the first GPIO, passed beside a GPIO2Configuration to
 * IMifareDUOX.setConfigurationForGPIOManagement. The fields are package-private with getters only,
 * so only code in this package fills them, and nothing here checks their values. Each nested enum
 * keeps, for every constant, the byte the card takes in a final mValue.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Configuration of GPIO 1 of a DUOX card. Its power-downstream modes and their codes are not in this
 * repository.
 */
public class GPIO1Configuration {

    /** A power-downstream mode of the GPIO and the code the card takes for it. */
    public enum PowerDownstream {
        ;

        public final byte mValue;

        /**
         * Set once here, and because the field is final a constant's code never changes
         * afterwards.
         */
        PowerDownstream(byte value) {
            this.mValue = value;
        }
    }

    /** A targeted voltage/current level of the GPIO and its code: the levels are not in this repository. */
    public enum TargetedVoltageCurrentLevel {
        ;

        public final byte mValue;

        TargetedVoltageCurrentLevel(byte value) {
            this.mValue = value;
        }
    }

    /** An in-rush target of the GPIO and its code: the targets are not in this repository. */
    public enum InRushTarget {
        ;

        public final byte mValue;

        InRushTarget(byte value) {
            this.mValue = value;
        }
    }

    /**
     * Until package code assigns them, object fields read null and byte fields 0, and the getters
     * pass those values on as they are.
     */
    IMifareDUOX.GPIOMode gpio1Mode;
    byte gpio1Config;
    GPIOPadCtrl gpio1PadCtrl;
    IMifareDUOX.GPIONotif gpio1NotificationOnAuthentication;
    TargetedVoltageCurrentLevel targetedVoltageCurrentLevel;
    InRushTarget inRushTarget;
    /**
     * getInRushDuration hands out this array itself, not a copy.
     */
    byte[] inRushDuration;
    byte additionalCurrent;

    public IMifareDUOX.GPIOMode getGpio1Mode() {
        return gpio1Mode;
    }

    public byte getGpio1Config() {
        return gpio1Config;
    }

    public GPIOPadCtrl getGpio1PadCtrl() {
        return gpio1PadCtrl;
    }

    public IMifareDUOX.GPIONotif getGpio1NotificationOnAuthentication() {
        return gpio1NotificationOnAuthentication;
    }

    public TargetedVoltageCurrentLevel getTargetedVoltageCurrentLevel() {
        return targetedVoltageCurrentLevel;
    }

    public InRushTarget getInRushTarget() {
        return inRushTarget;
    }

    public byte[] getInRushDuration() {
        return inRushDuration;
    }

    public byte getAdditionalCurrent() {
        return additionalCurrent;
    }
}
