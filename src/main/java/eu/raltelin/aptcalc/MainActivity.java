/*
 * Main screen. It hosts three tab fragments in a swipeable pager, works out which coordinates and
 * time zone to use, and hands them to the native library through InitPosition. setLocate picks the
 * source from the "selected_radio" preference: one of three user-saved locations, or the current
 * location, which falls back to the last stored fix while the shared coordinates are both 0.0.
 * getLocation computes the device time zone and DST, then asks for one location update at most
 * once a minute. Its listener stores the fix in the shared CurrentLocation, saves it as the last
 * fix and refreshes the tabs. onResume, selecting the first tab and a granted permission each
 * rerun setLocate.
 */
package eu.raltelin.aptcalc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Receives interaction callbacks from all three tabs; onFragmentInteraction does nothing.
 */
public class MainActivity extends AppCompatActivity implements Tab1.OnFragmentInteractionListener,
        Tab2.OnFragmentInteractionListener,
        Tab3.OnFragmentInteractionListener {
    /**
     * Taken from fragments the manager already holds, else created in onCreate. The location
     * listener and the tab handler use them, checking for null first.
     */
    private Tab1 tab1 = null;
    private Tab2 tab2 = null;
    private Tab3 tab3 = null;

    private static final int PERMISSION_REQUEST = 100;
    /**
     * Serves as both the minimum gap between location requests and the time an unanswered request
     * keeps its listener: 60000 ms.
     */
    private static final int MY_TIMEOUT_IN_MS = 1000 * 60 * 1;          // 1 minute
    /**
     * Starts true so the first setLocate calls getLocation; a denial sets it false and setLocate
     * then skips getLocation until the permission is granted, e.g. in the app settings.
     */
    private boolean m_locationAccess = true;                            // is location permission granted
    /**
     * Raised on each denial in onRequestPermissionsResult; getLocation asks for the permission
     * again only while this is 5 or less.
     */
    private int m_locationDeniedCount = 0;
    /**
     * Its request time is per instance, so it is saved in onSaveInstanceState and restored in
     * onCreate; its coordinates are static and shared with every other CurrentLocation.
     */
    private final CurrentLocation result = new CurrentLocation();       // current location

    static {                                                            // jni libraries
        // Loaded once when the class is initialized, before any native method below can be called.
        System.loadLibrary("native-lib");
    }
    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so every start or return to the screen re-resolves the
        // location and calls InitPosition.
        setLocate();                                                     // get location and set location values
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restoring the request time keeps a recreated activity, e.g. after rotation, from sending
        // a new location request inside the one-minute window.
        if (savedInstanceState != null) {
            result.setRequestTime(savedInstanceState.getLong("request_time"));
        }
        FragmentManager fm = getSupportFragmentManager();                     // find fragment if exists (like after screen rotation)
        // Each fragment is cast to all three types. A failed cast throws ClassCastException, which
        // is caught and leaves that field unchanged, so afterwards each field holds the matching
        // fragment if the manager has one.
        for (int i = 0; i < fm.getFragments().size(); i++) {
            try {
                tab1 = (Tab1) fm.getFragments().get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tab2 = (Tab2) fm.getFragments().get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tab3 = (Tab3) fm.getFragments().get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tab1 == null) {
            tab1 = new Tab1();                       // if fragment does not exists
        }
        if (tab2 == null) {
            tab2 = new Tab2();                       // if fragment does not exists
        }
        if (tab3 == null) {
            tab3 = new Tab3();                       // if fragment does not exists
        }
        TabLayout tabLayout = findViewById(R.id.tablayout);
        // Tab positions 0 to 2 match the order of fr_list below, which onTabSelected relies on
        // when it maps a position to a fragment type.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_calc), 0);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_location), 1);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_apt1), 2);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewpager = findViewById(R.id.pager);
        ArrayList<Fragment> fr_list = new ArrayList<>();
        fr_list.add(tab1);
        fr_list.add(tab2);
        fr_list.add(tab3);
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fr_list);        // pages for the three tabs
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));          // keep selected tab in sync with swiping
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Moves the pager, then walks every fragment the manager holds and acts
                        // only on those whose type matches the selected position.
                        viewpager.setCurrentItem(tab.getPosition());
                        FragmentManager Fm = getSupportFragmentManager();
                        for (int i = 0; i < Fm.getFragments().size(); i++) {
                            switch (tab.getPosition()) {
                                case 0:
                                    try {
                                        // The cast runs first, so for any fragment that is not a
                                        // Tab1 it throws and setLocate is skipped; setLocate
                                        // therefore runs once per Tab1 found.
                                        Tab1 tab_1 = (Tab1) Fm.getFragments().get(i);
                                            setLocate();                                    // set location(coordinates) values
                                            Calendar cal = Calendar.getInstance();
                                            int year = cal.get(Calendar.YEAR);
                                            int month = cal.get(Calendar.MONTH);
                                            int day = cal.get(Calendar.DAY_OF_MONTH);
                                            // Calendar.MONTH is 0-based (March gives 2), and
                                            // selected_month is compared directly with it. A
                                            // selected date equal to today, or the is_today flag,
                                            // redraws today with location values; otherwise the
                                            // selected date is redrawn without them.
                                            if ((tab_1.selected_year == year && tab_1.selected_month == month && tab_1.selected_day == day) || tab_1.is_today) {
                                                tab_1.FillValues(day, month, year, true, true);     // True - today, True - add Location Values
                                            } else {
                                                tab_1.FillValues(tab_1.selected_day, tab_1.selected_month, tab_1.selected_year, false, false);   // False - not mark today, False - do not add Location Values
                                            }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;
                                // Selecting the second tab calls setLocationRB on each Tab2 found;
                                // position 2 has no case, so it only moves the pager.
                                case 1:
                                    try {
                                        Tab2 tab_2 = (Tab2) Fm.getFragments().get(i);
                                        if (tab_2 != null) {
                                            tab_2.setLocationRB();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;
                            }

                        }

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );

    }
    /**
     * Resolves longitude, latitude and time zone and passes them to InitPosition. It first starts
     * a new fix while access has not been marked denied or a permission is held. The fix arrives
     * asynchronously, so this call uses what the shared CurrentLocation holds now; in
     * current-location mode the listener calls InitPosition again once the fix comes.
     */
    private void setLocate() {
        if (m_locationAccess || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation(result);
        }
        // These are the current-location values; each user-location branch overwrites them.
        double longit = result.getLongitude();
        double latit = result.getLatitude();
        double timezone = result.getTimeZone();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when never saved; any value not equal to location1, location2 or location3 takes the
        // current-location branch.
        final int selected_radio = sp.getInt("selected_radio", -1);
        if (selected_radio == getResources().getInteger(R.integer.location3)) {                // USER LOCATION 3
            try {
                // A missing value reads as "" and Double.parseDouble throws NumberFormatException.
                // The catch switches the preference back to current for later calls, while this
                // call keeps whatever values were assigned before the throw.
                longit = Double.parseDouble(sp.getString("longitudeL3", ""));
                latit = Double.parseDouble(sp.getString("latitudeL3", ""));
                timezone = Double.parseDouble(sp.getString("timeZoneL3", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("selected_radio", getResources().getInteger(R.integer.current));        // If user coordinates are not defined go out to Current coordinates radiobutton
                ed.apply();
            }
        } else if (selected_radio == getResources().getInteger(R.integer.location2)) {          // USER LOCATION 2
            try {
                longit = Double.parseDouble(sp.getString("longitudeL2", ""));
                latit = Double.parseDouble(sp.getString("latitudeL2", ""));
                timezone = Double.parseDouble(sp.getString("timeZoneL2", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("selected_radio", getResources().getInteger(R.integer.current));        // If user coordinates are not defined go out to Current coordinates radiobutton
                ed.apply();
            }
        } else if (selected_radio == getResources().getInteger(R.integer.location1)) {           // USER LOCATION 1
            try {
                longit = Double.parseDouble(sp.getString("longitudeL1", ""));
                latit = Double.parseDouble(sp.getString("latitudeL1", ""));
                timezone = Double.parseDouble(sp.getString("timeZoneL1", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("selected_radio", getResources().getInteger(R.integer.current));        // If user coordinates are not defined go out to Current coordinates radiobutton
                ed.apply();
            }
        } else {                                                                                 // CURRENT LOCATION
            // Both 0.0 means the shared object holds no fix yet, so the last saved fix is used
            // instead; the time zone still comes from result.
            if (longit == 0.0 && latit == 0.0) {
                try {
                    longit = Double.parseDouble(sp.getString("longitudeLast", ""));
                    latit = Double.parseDouble(sp.getString("latitudeLast", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putInt("selected_radio", getResources().getInteger(R.integer.current));        // If last coordinates are not stored go out to Current coordinates radiobutton
                    ed.apply();
                }
            }
        }
        // Reached on every path, including after a failed parse.
        InitPosition(longit, latit, timezone);                                      // jni begin
    }
    /**
     * Sets the device time zone and DST on result at once. If a provider is on and a location
     * permission is held, it then requests a single update unless one was made in the last minute.
     * Without permission it asks for one, or shows a settings dialog below API level M; with both
     * providers off it shows the location-settings dialog. Both prompts appear only in
     * current-location mode.
     */
    public void getLocation(final CurrentLocation result) {                          // here is provided what to do when receive proper location
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here and captured by the listener, so a mode change after the request does not
        // alter how this fix is handled.
        final int selected_radio = sp.getInt("selected_radio", -1);
        final LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        final LocationListener myListener = new LocationListener() {
            public void onLocationChanged(Location location) {                  // here is received proper location and proceed with data
                // Every fix updates the shared coordinates and the stored last fix whatever mode
                // is selected, so current-location mode later has a fallback.
                if (location != null) {
                    result.setLatitude(location.getLatitude());
                    result.setLongitude(location.getLongitude());
                    result.setAltitude(location.getAltitude());

                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("latitudeLast", Double.toString(location.getLatitude()));
                    ed.putString("longitudeLast", Double.toString(location.getLongitude()));
                    ed.apply();
                    // Only in current-location mode does the fix reach InitPosition and Tab1; with
                    // a user location selected, the native side keeps the user's values.
                    if (selected_radio == getResources().getInteger(R.integer.current)) {              // CURRENT LOCATION
                        InitPosition(location.getLongitude(), location.getLatitude(), result.getTimeZone());
                        try {
                            if (tab1 != null) {
                                Calendar cal = Calendar.getInstance();
                                int year = cal.get(Calendar.YEAR);
                                int month = cal.get(Calendar.MONTH);
                                int day = cal.get(Calendar.DAY_OF_MONTH);
                                if ((tab1.selected_year == year && tab1.selected_month == month && tab1.selected_day == day) || tab1.is_today) {
                                    tab1.FillValues(day, month, year, true, true);     // True -  today, True - add Location Values
                                } else {
                                    tab1.FillValues(tab1.selected_day, tab1.selected_month, tab1.selected_year, false, false);   // False - not mark today, False - do not add Location Values
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Tab2 receives the new coordinates in every mode.
                        if (tab2 != null) {
                            tab2.SetNewCoordinates(location.getLatitude(), location.getLongitude());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        try {
            // Time Zone  --------------------------------------------------------------------------
            boolean mIsDst;
            TimeZone tz = TimeZone.getDefault();
            Date date = new Date();
            // getOffset includes DST and is converted from ms to hours, e.g. 7200000
            // ms gives 2.0. During DST one hour is subtracted, so a +2.0 summer offset
            // is stored as 1.0. It is set before the permission and provider checks, so
            // current-location mode has the device time zone even without a fix.
            double timeZone = tz.getOffset(date.getTime()) / 3600000d;
            mIsDst = tz.inDaylightTime(date);
            if (mIsDst) {
                timeZone--;
            }
            result.setTimeZone(timeZone);
            result.setIsDST(mIsDst);
            // --------------------------------------------------------------------------------------
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (locationManager != null) {
            // Either provider being enabled is enough; requestSingleUpdate with these criteria
            // leaves the choice of provider to the LocationManager.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Marks access as granted again after a grant made elsewhere, e.g. in the app
                    // settings, so setLocate keeps calling this method.
                    m_locationAccess = true;
                    Criteria criteria = new Criteria();
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setSpeedRequired(true);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);

                    // With a request at t = 0 ms, further calls before t = 60000 ms request
                    // nothing. The initial request time of 0 lets the first call through.
                    if (System.currentTimeMillis() - result.getRequestTime() >= MY_TIMEOUT_IN_MS) {
                        // The listener is called back on the calling thread's looper.
                        Looper looper = Looper.myLooper();
                        locationManager.requestSingleUpdate(criteria, myListener, looper);
                        result.setRequestTime(System.currentTimeMillis());
                        // If no fix arrives within a minute, the listener is removed, which ends
                        // the pending single request.
                        if (looper != null) {
                            new Handler(looper).postDelayed(new Runnable() {
                                public void run() {
                                    locationManager.removeUpdates(myListener);
                                }
                            }, MY_TIMEOUT_IN_MS);
                        }
                    }

                } else {
                    if (selected_radio == getResources().getInteger(R.integer.current)) {
                        if (m_locationDeniedCount <= 5) {               // stop asking after repeated denials
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                        , PERMISSION_REQUEST);

                            } else {
                                showApplicationAlert();           // call send dialog to user to set permission to application
                            }
                        }
                    }
                }

            } else {
                if (selected_radio == getResources().getInteger(R.integer.current)) {
                    showLocationAlert();     //  send dialog to user about location off and how to make it on
                }
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the throttle time so the restored activity respects the one-minute gap.
        savedInstanceState.putLong("request_time", result.getRequestTime());
    }
    private void showLocationAlert() {          // Location is not enabled - Warning user
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // "Yes" opens the system location settings. Because the dialog is not cancelable, back and
        // outside taps do not close it, only its buttons do.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    private void showApplicationAlert() {    // Location Permission for Application is not granted - Warning user
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Enable Location about APT DC application")
                .setMessage("You have to add permission Location determining about APT DC")
                .setPositiveButton("Applications Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, as when the request is interrupted, goes to the default handling.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case PERMISSION_REQUEST:
                    // Only the first result is checked, matching the single fine-location
                    // permission that getLocation requests.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast toast = Toast.makeText(this, "Location permission Denied", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        m_locationAccess = false;
                        m_locationDeniedCount++;

                    } else {
                        Toast toast = Toast.makeText(this, "Location permission Granted", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // setLocate runs before the flag is set back to true, but passes its check
                        // because the permission is now held.
                        setLocate();
                        m_locationAccess = true;
                    }
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFragmentInteraction() {

    }
    /**
     * Implemented in the native library loaded by the static block; of these, this class itself
     * calls only InitPosition, from setLocate and the location listener.
     */
    public native int GetFirstValues(int year, int month, int day);
    public native int GetValues(int year, int month, int day);
    public native void InitPosition(double longit, double latit, double timezone);
    public native String AstrTwib();
    public native String AstrTwia();
    public native String Title();
    public native String Nauticalb();
    public native String Nauticala();
    public native String Darkness();
    public native String DarknessStart();
    public native String DarknessEnd();
    public native String MoonRSb();
    public native String MoonRSa();
    public native int MoonSize();
    public native String MoonAgeCurr();
    public native String MoonAgeRange();
    public native String MoonIlluCurr();
    public native String MoonIlluRange();
    public native String SunRSb();
    public native String SunRSa();
    public native String NBTime();
}
