package app.analytics.sdk;

/**
 * Stand-in for the usage-analytics SDK the app starts with its app key: it keeps the key and
 * sends nothing.
 */
public class AnalyticsAgent {

    public static String appKey;

    public static void init(String key) {
        appKey = key;
    }
}
