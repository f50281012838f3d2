/*
 * Stand-in for the ad-reporting ("toufang") module that AdvertisingPlacement reaches by
 * reflection; an ad service that is not rebuilt here. It keeps and prints the events it gets.
 */
package toufang.sdk.module;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TouFangModule {

    /** Every event received, as "name" or "name {key=value, …}", in order. */
    public static final List<String> events = new ArrayList<>();

    private static void record(String name, Bundle args) {
        String event = name;
        if (args != null) {
            java.util.TreeMap<String, Object> values = new java.util.TreeMap<>();
            for (String key : args.keySet()) {
                values.put(key, args.get(key));
            }
            event += " " + values;
        }
        synchronized (events) {
            events.add(event);
        }
        System.out.println("[TouFangModule] " + event);
    }

    public static List<String> received() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void onApplicationCreat(Context context) { record("onApplicationCreat", null); }

    public void onCreat(Context context) { record("onCreat", null); }

    public void onResume(Context context) { record("onResume", null); }

    public void onPause(Context context) { record("onPause", null); }

    public void onDestory(Context context) { record("onDestory", null); }

    public void onRegistEvent(Bundle args) { record("onRegistEvent", args); }

    public void onLoginEvent(Bundle args) { record("onLoginEvent", args); }

    public void onPurchaseEvent(Bundle args) { record("onPurchaseEvent", args); }

    public void onSubmitData(Bundle args) { record("onSubmitData", args); }
}
