/*
 * Exception for a failed API call that carries, besides its message, a separate error code string
 * returned unchanged by getErrorCode.
 */
package com.sysabex.connected.camera.api;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private String errorCode;

    public ApiException(String errorMsg, String errorCode) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }
}
