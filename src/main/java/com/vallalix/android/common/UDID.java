package com.vallalix.android.common;

/**
 * The device's UDIDs, taken from {@link Identifiers}.
 */
public class UDID {
    private final Identifiers identifiers;

    public UDID(Identifiers identifiers) {
        this.identifiers = identifiers;
    }

    /** The saved generated UDID, or a newly generated one when none was saved. */
    public String getID() {
        String udid = identifiers.getSavedUDID();
        return udid != null ? udid : identifiers.getGeneratedUDID();
    }

    /** The first available device id: IMEI, MAC address, Android serial, then Android ID. */
    public String getHardwareID() {
        String id = identifiers.getIMEI();
        if (id == null) id = identifiers.getMacAddress();
        if (id == null) id = identifiers.getAndroidSerial();
        if (id == null) id = identifiers.getAndroidID();
        return id;
    }
}
