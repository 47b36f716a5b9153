/*
 * Wraps an optional org.json JSONObject and reads fields from it without letting parse or lookup
 * exceptions escape. Failures become a default value, null, or an onError call on one of the
 * callback interfaces. Every reader first checks the wrapped object, which is null after a failed
 * parse, after the no-argument constructor, or inside a wrapper returned for a missing nested key.
 * Once the object is null, every later read on that wrapper falls back.
 */
package com.fenvono.api.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {
    /**
     * Null means there is no data to read. Each getter checks it before touching the object.
     */
    private JSONObject jObject;

    public JSON() {

    }

    public JSON(String json_string) {
        try{
            jObject = new JSONObject(json_string);
        } catch (JSONException e) {jObject = null;}
    }

    public JSON(JSONObject jObj) {
        jObject = jObj;
    }

    /**
     * The callback runs before the constructor returns, so onSuccess receives this wrapper already
     * holding the parsed object. On failure onError gets the parser message, and the wrapper stays
     * usable with fallback reads.
     */
    public JSON(String json_string, JCallback call) {
        try{
            jObject = new JSONObject(json_string);
            if(call != null) call.onSuccess(this);
        } catch (JSONException e) {
            jObject = null;
            if(call != null) call.onError(e.getMessage());
        }
    }

    public void setJObject(JSONObject jObj){this.jObject = jObj;}

    public void getString(String var, JSONCallback call) {
        if(jObject == null) {
            if(call != null) call.onError("jObject is null");
        } else
            try {
                String tmp = jObject.getString(var);
                if(call != null) call.onSuccess(tmp);
            } catch (JSONException e) {
                // The "" + prefix turns a null exception message into the text "null" instead of
                // passing null through.
                if(call != null) call.onError("" + e.getMessage());
            }
    }

    /**
     * Returns defaultString when the object is null, the key is missing, or the value comes back
     * null.
     */
    public String getString(String var, String defaultString) {
        String returns = defaultString;
        if(jObject != null)
            try {
                String tmp = jObject.getString(var);
                if (tmp != null)
                    returns = tmp;
            } catch (JSONException e) {}
        return returns;
    }
    public String getString(String var) {
        // Missing data reads as the empty string.
        return getString(var, "");
    }

    /**
     * The value is read as text and parsed as a decimal int. For example, "42" gives 42, while
     * "4.2", "abc" or a missing key all give 0. This means a stored 0 can't be told apart from a
     * failure.
     */
    public int getInt(String var) {
        int returns = 0;
        if(jObject != null)
            try {
                String tmp = jObject.getString(var);
                if(tmp != null)
                    returns = Integer.parseInt(tmp);
            } catch (JSONException | NumberFormatException e) {}
        return returns;
    }

    /**
     * Works like getInt but parses as a long, so text such as "3000000000" that overflows int
     * still parses here.
     */
    public long getLong(String var) {
        long returns = 0;
        if(jObject != null)
            try {
                String tmp = jObject.getString(var);
                if(tmp != null)
                    returns = Long.parseLong(tmp);
            } catch (JSONException | NumberFormatException e) {}
        return returns;
    }

    /**
     * Returns null when the object is null, or when the key is missing or doesn't hold an array.
     */
    public JSONArray getArray(String var) {
        JSONArray returns = null;
        if(jObject == null) return returns;
        try {
            returns = jObject.getJSONArray(var);
        } catch (JSONException e) {}
        return returns;
    }

    public void getArray(String var, JArrCallback call) {
        if(jObject == null) {
            if(call != null) call.onError("jObject is null");
        } else
            try {
                JSONArray tmp = jObject.getJSONArray(var);
                if(call != null) call.onSuccess(tmp);
            } catch (JSONException e) {
                if(call != null) call.onError(e.getMessage());
            }
    }

    /**
     * Returns null only when this wrapper is empty. For a missing or non-object key it returns a
     * non-null wrapper with a null inner object, so that wrapper's getters return their defaults.
     */
    public JSON getJsonObject(String var){
        if(jObject == null){ return null;}
        JSON returns = new JSON();
        try {
            returns.setJObject(jObject.getJSONObject(var));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returns;
    }

    public JSONObject getJObject() {
        return jObject;
    }

    /**
     * Static helper that uses no wrapper state. An out-of-range index or a non-object element is
     * reported through onError.
     */
    public static void getJObjectFromArray(JSONArray jArray, int var, JObjCallback jcall) {
        try {
            JSONObject tmp = jArray.getJSONObject(var);
            if(jcall != null) jcall.onSuccess(tmp);
        } catch(JSONException e) {
            if(jcall != null) jcall.onError(e.getMessage());
        }
    }
}
