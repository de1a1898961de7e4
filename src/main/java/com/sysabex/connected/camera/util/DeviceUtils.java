/*
 * Device identity and environment helpers. getDeviceId returns the platform ANDROID_ID, and falls
 * back to a random UUID written once to a file in the app's files directory and then cached in a
 * static field. isWifiConnected reports the Wi-Fi network state, and md5 produces the unpadded hex
 * hash that push handling compares against the user name.
 */
package com.sysabex.connected.camera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtils {

	/**
	 * Null until the first successful read; getInstallationId is synchronized so only one caller
	 * can create the file.
	 */
	private static String installationId = null;

	public static String getDeviceId(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(androidId))
        {
            androidId = getInstallationId(context);
        }
		return androidId;
	}

	/**
	 * Returns a unique installation id, stored in the app's files directory and created on first use.
     */
    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "installation_id");
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                installationId = readInstallationFile(installation);
            } catch (Exception e) {
                // I/O failures are rethrown unchecked, so a getDeviceId call that falls back to
                // the file can throw without declaring it.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read as the id, and decoded with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } catch (IOException e) {
            // a partial file would be read back as the id from then on
            installation.delete();
            throw e;
        } finally {
            out.close();
        }
    }

	public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The Wi-Fi NetworkInfo can be null, which counts as not connected.
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        return isWifiConnected;
    }

	/**
	 * Hashes the given string with MD5 and returns the bytes as hex digits without zero padding.
	 */
	public static String md5(String data) throws NoSuchAlgorithmException{
		StringBuffer sb = new StringBuffer();
	   	MessageDigest algorithm = MessageDigest.getInstance("MD5");
	    algorithm.reset();
	    algorithm.update(data.getBytes());
	    byte[] messageDigest = algorithm.digest();
	    for (int i = 0; i < messageDigest.length; i++) { 	 
	    	// Each byte is written without a leading zero. Example: bytes 0x0A, 0xFF give "aff"
	    	// rather than "0aff", so results range from 16 to 32 characters, and anything compared
	    	// against them must use the same form.
	    	sb.append(Integer.toHexString(0xFF & messageDigest[i])); 
	    }   
	  return sb.toString();
	}

}
