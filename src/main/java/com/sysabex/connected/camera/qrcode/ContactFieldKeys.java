/*
 * Key arrays for up to three phones and three emails; index i of each value array pairs with index
 * i of its type array, e.g. secondary_phone with secondary_phone_type.
 */
package com.sysabex.connected.camera.qrcode;

public final class ContactFieldKeys {
    public static final String[] phoneKeys = { "phone", "secondary_phone",
            "tertiary_phone" };

    public static final String[] phoneTypeKeys = { "phone_type", "secondary_phone_type",
            "tertiary_phone_type" };

    public static final String[] emailKeys = { "email", "secondary_email",
            "tertiary_email" };

    public static final String[] emailTypeKeys = { "email_type", "secondary_email_type",
            "tertiary_email_type" };
}
