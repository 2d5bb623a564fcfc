/*
 * Shared constants: the refresh throttle for the feeds, the lookup URL for each dictionary
 * setting, and the URL patterns for the ruby content servers.
 */
package com.velnelia.app.nhknewsreader2.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Constants {
    /**
     * The feeds are fetched again only this long after the last refresh, in milliseconds.
     */
    public static final long REFRESH_TIME_INTERVAL = 15 * 60 * 1000;

    /**
     * Dictionary language (a value of pref_dictionary_language other than "0", none) to the URL
     * that a word is appended to.
     */
    public static final HashMap<String, String> DICTIONARIES = new HashMap<>();
    static {
        DICTIONARIES.put("1", "https://jisho.org/search/");
        DICTIONARIES.put("2", "https://www.weblio.jp/content/");
    }

    /**
     * Ruby content servers, asked in order; each pattern takes id, checksum and timestamp.
     */
    public static final List<String> API_SERVERS_GET_RUBY_CONTENT = Arrays.asList(
            "http://ruby-api.example/news/%s.json?checksum=%s&timestamp=%s");
}
