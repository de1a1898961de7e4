/*
 * Holds a user's login values (username, password, token and secret) plus a remember flag, as a
 * plain mutable bean with no checks. Each string stays null and remember stays false until set.
 */
package com.sysabex.connected.camera.model;

public class Credentials {
    private String username, password, token, secret;
    private boolean remember;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
