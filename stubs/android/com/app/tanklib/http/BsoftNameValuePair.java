/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): one request
 * parameter, ordered by name. Written from the app's callers.
 */
package com.app.tanklib.http;

public class BsoftNameValuePair implements Comparable<BsoftNameValuePair> {
    private final String name;
    private final String value;

    public BsoftNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(BsoftNameValuePair other) {
        return name.compareTo(other.name);
    }
}
