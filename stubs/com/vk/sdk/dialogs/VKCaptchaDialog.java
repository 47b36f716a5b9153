// Stand-in for the VK SDK's VKCaptchaDialog: shows the error's message in an AlertDialog.
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError error;

    public VKCaptchaDialog(VKError error) {
        this.error = error;
    }

    public void show(Activity activity) {
        // Shows no captcha image or answer field.
        new AlertDialog.Builder(activity)
                .setTitle("Captcha")
                .setMessage(error.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
