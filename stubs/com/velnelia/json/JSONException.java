package com.velnelia.json;

/**
 * Stand-in for the maker's JSON library: its exception is unchecked and wraps org.json's.
 */
public class JSONException extends RuntimeException {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
