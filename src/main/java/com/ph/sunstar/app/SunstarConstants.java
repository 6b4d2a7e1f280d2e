/*
 * API base URL, taken from a system property with a default.
 */
package com.ph.sunstar.app;

public class SunstarConstants {

    public static final String URL = System.getProperty("sunstar.url", "https://www.newsdesk.example/");

    public static final String API_URL = URL + "api";
}
