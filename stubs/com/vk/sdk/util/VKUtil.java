// Stand-in for the VK SDK's VKUtil: SHA-1 fingerprints of a package's signing certificates.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class VKUtil {
    private VKUtil() {
    }

    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return new String[0];
            String[] result = new String[info.signatures.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = toHex(MessageDigest.getInstance("SHA-1").digest(info.signatures[i].toByteArray()));
            }
            return result;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return new String[0];
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
