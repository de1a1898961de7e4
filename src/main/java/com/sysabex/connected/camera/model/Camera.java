/*
 * Holds one camera's settings and state as a Parcelable value object, filled through setters and
 * passed between Android components in a Parcel. Several setters turn integer flags into booleans,
 * setStatus can raise the activated flag, and setSnapshot builds a full snapshot URL from a server
 * base. writeToParcel and readFromParcel must use the same field order and types. The Offer object
 * is not parceled itself; it travels as offerJson and is parsed again on read through
 * setOfferJson.
 */
package com.sysabex.connected.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The class Camera to represent a camera device.
 */
public class Camera implements Parcelable {
    /**
     * These fields are package-private, so classes in this package can set them directly, skipping
     * the setters and their int-to-boolean rules.
     */
    String name, id, snapshotUrl, serial, encoding, model, detailedModel, status, statusDescription,
            modelDescription, recordMode;
    int enabled, quality, nightVision, flipMode, motionSensitivity;
    boolean recordEnabled, closed, firmwareUpdate, smsInfo;
    boolean setUp;
    /**
     * Within this class, activated changes only in setStatus and readFromParcel; it has no setter
     * of its own.
     */
    boolean online, activated, pushInfo, mailInfo;
    float latitude, longitude;
    Offer offer;
    /**
     * Raw JSON text kept next to offer so the offer can cross a Parcel as a plain string.
     */
    private String offerJson;

    public boolean isSetUp() {
        return setUp;
    }

    /**
     * Only exactly 1 means set up; 0, 2 and negative values all give false.
     */
    public void setSetUp(int setUp) {
        this.setUp = setUp == 1;
    }

    // "pushInfo" => [true, false]
    public boolean isPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(boolean pushInfo) {
        this.pushInfo = pushInfo;
    }

    // "mailInfo" => [true, false]
    public void setMailInfo(boolean mailInfo) {
        this.mailInfo = mailInfo;
    }


    // "smsInfo" => [true, false]
    public void setSmsInfo(boolean smsInfo) {
        this.smsInfo = smsInfo;
    }

    public String getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public Offer getOffer() {
        return offer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;

        // Once true, activated stays true: a later status other than "activated", or a null
        // status, does not clear it.
        if ("activated".equals(this.status)) {
            this.activated = true;
        }
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Returns the same field as getSerial; there is no separate address field.
     */
    public String getAddress() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    // [0,1]
    public void setRecordEnabled(int recordEnabled) {
        // As with setSetUp, only exactly 1 gives true.
        this.recordEnabled = recordEnabled == 1;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public boolean isClosed() {
        return closed;
    }

    // [0,1]
    public void setClosed(int closed) {
        this.closed = closed == 1;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDetailedModel() {
        return detailedModel;
    }

    public void setDetailedModel(String detailedModel) {
        this.detailedModel = detailedModel;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getNightVision() {
        return nightVision;
    }

    public void setNightVision(int nightVision) {
        this.nightVision = nightVision;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    /**
     * Only 1 marks a firmware update; any other int gives false.
     */
    public void setFirmwareUpdate(int firmwareUpdate) {
        this.firmwareUpdate = firmwareUpdate == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Kept as the raw int, unlike the flag setters, and parceled as an int.
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public boolean isOnline() {
        return online;
    }

    // [0,1]
    public void setOnline(int online) {
        this.online = online == 1;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshot(String snapshot) {
        // The base comes from the camera.server system property, else a built-in default; for
        // snapshot "abc" the result is base + "vms/abc?size=SMALL".
        snapshotUrl = System.getProperty("camera.server", "https://media.example/") + "vms/" + snapshot;

        // The check scans the whole URL, base included, so a snapshot such as "abc?t=1" ends as
        // ".../vms/abc?t=1&size=SMALL" rather than gaining a second "?".
        if (snapshotUrl.contains("?")) {
            snapshotUrl += "&size=SMALL";
        } else {
            snapshotUrl += "?size=SMALL";
        }
    }
    

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramDest, int paramFlags) {
        // This order and these types form the parcel layout; readFromParcel must read the same
        // sequence, so a new field has to go in at the same position in both methods.
        paramDest.writeString(name);
        paramDest.writeString(id);
        paramDest.writeString(snapshotUrl);
        paramDest.writeString(serial);
        paramDest.writeString(encoding);
        paramDest.writeString(model);
        paramDest.writeString(detailedModel);

        paramDest.writeInt(enabled);
        paramDest.writeInt(quality);
        paramDest.writeInt(nightVision);
        paramDest.writeInt(flipMode);
        paramDest.writeInt(motionSensitivity);

        // Booleans travel as single bytes, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        paramDest.writeByte((byte) (online ? 1 : 0));
        paramDest.writeByte((byte) (recordEnabled ? 1 : 0));
        paramDest.writeByte((byte) (closed ? 1 : 0));
        paramDest.writeByte((byte) (firmwareUpdate ? 1 : 0));
        
        paramDest.writeFloat(latitude);
        paramDest.writeFloat(longitude);

        paramDest.writeString(status);
        paramDest.writeByte((byte) (activated ? 1 : 0));
        // The JSON string is written instead of the Offer object, and it may be null.
        paramDest.writeString(offerJson);
        paramDest.writeString(statusDescription);
        paramDest.writeString(modelDescription);
        paramDest.writeString(recordMode);
        paramDest.writeByte((byte) (pushInfo ? 1 : 0));
        paramDest.writeByte((byte) (mailInfo ? 1 : 0));
        paramDest.writeByte((byte) (smsInfo ? 1 : 0));
        paramDest.writeByte((byte) (setUp ? 1 : 0));
    }


    /**
     * The Android framework uses this to rebuild Camera objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator() {
        @Override
        public Camera createFromParcel(Parcel paramParcel) {
            return new Camera(paramParcel);
        }

        @Override
        public Camera[] newArray(int paramInt) {
            return new Camera[paramInt];
        }
    };

    /**
     * Fills every field from the parcel in the order readFromParcel defines.
     */
    public Camera(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every field at its default; callers fill them through the setters.
     */
    public Camera() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The offer is not written; it is rebuilt from
     * offerJson, as setOfferJson does.
     */
    private void readFromParcel(Parcel read) {
        name = read.readString();
        id = read.readString();
        snapshotUrl = read.readString();
        serial = read.readString();
        encoding = read.readString();
        model = read.readString();
        detailedModel = read.readString();

        enabled = read.readInt();
        quality = read.readInt();
        nightVision = read.readInt();
        flipMode = read.readInt();
        motionSensitivity = read.readInt();

        online = read.readByte() == 1;
        recordEnabled = read.readByte() == 1;
        closed = read.readByte() == 1;
        firmwareUpdate = read.readByte() == 1;

        latitude = read.readFloat();
        longitude = read.readFloat();

        status = read.readString();
        activated = read.readByte() == 1;
        // Going through setOfferJson parses the offer again; on a new object, offer stays null if
        // the text is null or fails to parse.
        setOfferJson(read.readString());
        statusDescription = read.readString();
        modelDescription =  read.readString();
        recordMode = read.readString();
        pushInfo = read.readByte() == 1;
        mailInfo = read.readByte() == 1;
        smsInfo = read.readByte() == 1;
        setUp = read.readByte() == 1;
    }

    @Override
    public String toString() {
        // Returns only the name, which is null until setName is called.
        return name;
    }

    /**
     * offerJson is stored even when parsing fails. If the text is not valid JSON (or is null), the
     * exception is swallowed and offer keeps its previous value.
     */
    public void setOfferJson(String offerJson) {
        this.offerJson = offerJson;

        try {
            // Valid JSON that lacks required keys still replaces offer, since Offer.parse catches
            // its own JSONException and returns a partly filled Offer.
            offer = Offer.parse(new JSONObject(offerJson));
        } catch (Exception ex) {
        }
    }
}
