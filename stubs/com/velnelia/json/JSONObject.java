/*
 * Only parsing from text and the object, array and string getters exist; each turns org.json's
 * checked failure into an unchecked one.
 */
package com.velnelia.json;

/**
 * Stand-in for the maker's JSON library: an object that hands each call on to Android's org.json.
 */
public class JSONObject {
    private final org.json.JSONObject object;

    public JSONObject(String source) {
        try {
            object = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject(String name) {
        try {
            return new JSONObject(object.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String name) {
        try {
            return new JSONArray(object.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String name) {
        try {
            return object.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
