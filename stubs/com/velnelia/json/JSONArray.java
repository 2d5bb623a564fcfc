package com.velnelia.json;

/**
 * Stand-in for the maker's JSON library: an array that hands each call on to Android's org.json.
 * join quotes strings as org.json does, so ["1","3"] joined by "" gives "1""3" with the quotes.
 */
public class JSONArray {
    private final org.json.JSONArray array;

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String join(String separator) {
        try {
            return array.join(separator);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
