/*
 * Stand-in for the ad module that CabbageAD reaches by reflection; an ad service that is not
 * rebuilt here. It keeps and prints the events it gets.
 */
package cabbage.ad.module;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CabbageADModule {

    public static final List<String> events = new ArrayList<>();

    private static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
        System.out.println("[CabbageADModule] " + event);
    }

    public static List<String> received() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void onApplication(Context context) { record("onApplication"); }

    public void setUserId(int userId) { record("setUserId " + userId); }

    public void onHasPermission(Context context) { record("onHasPermission"); }
}
