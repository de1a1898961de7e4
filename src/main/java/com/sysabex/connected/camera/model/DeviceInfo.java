/*
 * Carries the outcome of a device request: an error code and message, a success message, and a raw
 * JSON details object kept unparsed. It sets no field itself and does not decide which outcome
 * applies; callers read whichever fields were filled.
 */
package com.sysabex.connected.camera.model;

import org.json.JSONObject;

public class DeviceInfo {
	String errorCode, errorMessage, successMessage;
    JSONObject details;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }
}
