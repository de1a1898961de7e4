package com.sysabex.connected.camera.model;

import org.json.JSONObject;

/**
 * Plain holder. details is kept by reference, so a change to the caller's JSONObject shows through
 * here.
 */
public class DeviceInfo {
	String name, model, firmware;
    JSONObject details;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }
}
