/*
 * Static helper that forwards a runtime permission request to the given activity's
 * requestPermissions.
 */
package eu.raltelin.aptcalc;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
    public static void requestPermission(MainActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
