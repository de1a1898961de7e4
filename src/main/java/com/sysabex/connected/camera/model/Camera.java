package com.sysabex.connected.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The class Camera to represent a camera device.
 */
public class Camera implements Parcelable {
    /**
     * Fields are package-private, so classes in this package can set them directly without going
     * through the setters.
     */
    String name, model, streamUrl, location, zone, firmware, serial, status, ownerId, region, group;
    int index, width, height, fps, bitrate;
    boolean motionDetection, audio, secure, hidden;
    boolean enabled;
    boolean online, activated, favorite, recordable;
    float brightness, volume;
    Offer offer;
    private String rawJson;

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Only exactly 1 means enabled; 0, 2 and negative values all give false.
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled == 1;
    }

    // "favorite" => [true, false]
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    // "recordable" => [true, false]
    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }


    // "hidden" => [true, false]
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Offer getOffer() {
        return offer;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Once "activated" is seen, activated stays true; a later status of any other value never
     * clears it.
     */
    public void setStatus(String status) {
        this.status = status;

        if ("activated".equals(this.status)) {
            this.activated = true;
        }
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns the same field as getLocation; there is no separate address field.
     */
    public String getAddress() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    // [0,1]
    public void setMotionDetection(int motionDetection) {
        this.motionDetection = motionDetection == 1;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isAudio() {
        return audio;
    }

    // [0,1]
    public void setAudio(int audio) {
        this.audio = audio == 1;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setSecure(int secureStreaming) {
        this.secure = secureStreaming == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isOnline() {
        return online;
    }

    // [0,1]
    public void setOnline(int online) {
        this.online = online == 1;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * The id is appended as is, so an id like "abc?x=1" gives "...abc?x=1&size=SMALL" and "abc"
     * gives "...abc?size=SMALL". A null id becomes the text "null".
     */
    public void setStreamId(String localStreamId) {
        streamUrl = System.getProperty("camera.server", "https://media.example/") + "vms/" + localStreamId;

        if (streamUrl.contains("?")) {
            streamUrl += "&size=SMALL";
        } else {
            streamUrl += "?size=SMALL";
        }
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readFromParcel field for field. Adding, removing or
     * reordering one write shifts every later read. Booleans travel as one byte each, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel paramDest, int paramFlags) {
        paramDest.writeString(name);
        paramDest.writeString(model);
        paramDest.writeString(streamUrl);
        paramDest.writeString(location);
        paramDest.writeString(zone);
        paramDest.writeString(firmware);
        paramDest.writeString(serial);

        paramDest.writeInt(index);
        paramDest.writeInt(width);
        paramDest.writeInt(height);
        paramDest.writeInt(fps);
        paramDest.writeInt(bitrate);

        paramDest.writeByte((byte) (online ? 1 : 0));
        paramDest.writeByte((byte) (motionDetection ? 1 : 0));
        paramDest.writeByte((byte) (audio ? 1 : 0));
        paramDest.writeByte((byte) (secure ? 1 : 0));
        
        paramDest.writeFloat(brightness);
        paramDest.writeFloat(volume);

        paramDest.writeString(status);
        paramDest.writeByte((byte) (activated ? 1 : 0));
        paramDest.writeString(rawJson);
        paramDest.writeString(ownerId);
        paramDest.writeString(region);
        paramDest.writeString(group);
        paramDest.writeByte((byte) (favorite ? 1 : 0));
        paramDest.writeByte((byte) (recordable ? 1 : 0));
        paramDest.writeByte((byte) (hidden ? 1 : 0));
        paramDest.writeByte((byte) (enabled ? 1 : 0));
    }


    /**
     * Raw Creator type; the overridden methods still return Camera.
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

    public Camera(Parcel in) {
        readFromParcel(in);
    }

    public Camera() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The offer is not written; it is rebuilt from
     * rawJson, as setRawJson does.
     */
    private void readFromParcel(Parcel read) {
        name = read.readString();
        model = read.readString();
        streamUrl = read.readString();
        location = read.readString();
        zone = read.readString();
        firmware = read.readString();
        serial = read.readString();

        index = read.readInt();
        width = read.readInt();
        height = read.readInt();
        fps = read.readInt();
        bitrate = read.readInt();

        online = read.readByte() == 1;
        motionDetection = read.readByte() == 1;
        audio = read.readByte() == 1;
        secure = read.readByte() == 1;

        brightness = read.readFloat();
        volume = read.readFloat();

        status = read.readString();
        activated = read.readByte() == 1;
        setRawJson(read.readString());
        ownerId = read.readString();
        region =  read.readString();
        group = read.readString();
        favorite = read.readByte() == 1;
        recordable = read.readByte() == 1;
        hidden = read.readByte() == 1;
        enabled = read.readByte() == 1;
    }

    /**
     * Returns name, which may be null.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * rawJson is stored even when parsing fails. If the text is not valid JSON (or is null), the
     * exception is swallowed and offer keeps its previous value.
     */
    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;

        try {
            offer = Offer.parse(new JSONObject(rawJson));
        } catch (Exception ex) {
        }
    }
}
