/*
 * Builds requests to the app's endpoints; every call ends in the six-argument helperFunc, which
 * assembles a form body describing the app and device, then runs an HTTP object with that body,
 * URL and user agent. The shorter overloads fill in link and user agent index 0 from ApiHelper, an
 * internet check and a post body by default. The caller's HTTPListener is wrapped so that null
 * results are dropped and error texts are blanked before reaching it.
 */
package com.fenvono.api.curl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.fenvono.api.ApiHelper;
import com.fenvono.api.screen.Screen;

import java.util.Locale;
import java.util.UUID;

public class HTTPHelper {

    private boolean debug = false;
	private Context context;
    private ApiHelper apiHelper;

    public HTTPHelper(Context context) {
		this.context = context;
        this.apiHelper = new ApiHelper();
    }

    public void setDebug(boolean debug) { this.debug = debug; }

    public String getL(int l) { return apiHelper.getLink(l); }

    public String getU(int u) { return apiHelper.getUa(u); }

    public void checkInternetConnection(InternetListener lst) {
        InetConnection INET = new InetConnection(lst);
        INET.execute();
    }

    public void helperFunc(final HTTPListener lst, String url, String params, String UA, boolean withInetCheck, boolean withoutPost) {
	    // Stays 0 when the package manager cannot find this package, and the request is still
	    // sent.
	    int version = 0;  
	    try {  
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        version = pInfo.versionCode;  
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    // For example, language en, version 5 and params "a=1" give
	    // "lang=en&package=<package>&version=5&deviceID=<id>&density=<density>&a=1"; the pieces
	    // are concatenated as they are.
	    String post = 	"lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()) + 
	    		"&package=" + context.getPackageName() + "&version=" + version + 
    			"&deviceID=" + getDeviceID() + "&density=" + Screen.getInstance().getDensity();
	    if(params != null && !params.isEmpty()) post = post + "&" + params;

	    // With withoutPost the whole body is dropped, which makes newCurl send a GET carrying none
	    // of these fields.
	    if(withoutPost) post = null;

        // Without a listener no one would hear of a failed check, so the request is sent straight
        // away.
        if(lst == null) {
            withInetCheck = false;
        }
	    HTTP http = new HTTP(new HTTPListener() {

			@Override
			public void onSuccess(String value) {
				if(lst != null) {
                    // A null value gets no callback at all.
                    if (value != null) {
                        lst.onSuccess(value);
                    }
				}
			}

			@Override
			public void onError(String value) {
                if(lst != null) {
                    // The error text is replaced with an empty string before reaching the caller.
                    lst.onError("");
                }
			}

			@Override
			public void onInetConnectionFailed() {
				if(lst != null) {
					lst.onInetConnectionFailed();
				}
			}
        	
        }, url, post, UA);
        http.setDebug(debug);
        http.execute(withInetCheck);
    }

    public void helperFunc(final HTTPListener lst, String url, String params, String UA) {
        helperFunc(lst, url, params, UA, true, false);
    }

    public void helperFunc(final HTTPListener lst, String url, String params, boolean withInetCheck) {
        helperFunc(lst, url, params, this.apiHelper.getUa(0), withInetCheck, false);
    }

    public void helperFunc(final HTTPListener lst, String url, String params, boolean withInetCheck, boolean withoutPost) {
        helperFunc(lst, url, params, this.apiHelper.getUa(0), withInetCheck, withoutPost);
    }

    public void helperFunc(final HTTPListener lst, String url, String params) {
        helperFunc(lst, url, params, true);
    }

    public void helperFunc(final HTTPListener lst, String params, boolean withInetCheck) {
        helperFunc(lst, this.apiHelper.getLink(0), params, this.apiHelper.getUa(0), withInetCheck, false);
    }

    public void helperFunc(final HTTPListener lst, String params) {
        helperFunc(lst, this.apiHelper.getLink(0), params, this.apiHelper.getUa(0), true, false);
    }

    public void helperFunc(String params) {
        helperFunc(null, this.apiHelper.getLink(0), params, this.apiHelper.getUa(0));
    }

    public void helperFunc() {
        helperFunc(null, this.apiHelper.getLink(0), null, this.apiHelper.getUa(0));
    }

	private String getDeviceID() {
		String tmDevice = "";
	    String tmSerial = "";
	    String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
	                          Settings.Secure.ANDROID_ID);
	    Log.d("DeviceID", "tmDevice:" + tmDevice + "; tmSerial:" + tmSerial + "; andoridID:" + androidId);
	    // Builds a UUID from the ANDROID_ID string's hash code in the high half and the other two
	    // strings' hash codes in the low half; a null from Settings becomes the text "null"
	    // through the string concatenation.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String deviceId = deviceUuid.toString();
	    return deviceId;
	}
}
