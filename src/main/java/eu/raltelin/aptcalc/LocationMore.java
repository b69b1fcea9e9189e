/*
 * Shows details for the shared current location. On each resume it reads the coordinates held
 * statically by CurrentLocation and reverse-geocodes them on a background thread. It then fills
 * labelled text views with city, country, country code, admin area, postal code, street address,
 * altitude and whether DST is in effect. The OK button only finishes the screen with RESULT_OK.
 */
package eu.raltelin.aptcalc;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationMore extends AppCompatActivity {

    /**
     * Each view is looked up once in onCreate and later written by the UI-thread callback started
     * in onResume.
     */
    private TextView mtvCity;
    private TextView mtvCountry;
    private TextView mtvCountryCode;
    private TextView mtvAdmArea;
    private TextView mtvPostCode;
    private TextView mtvAddress;
    private TextView mtvAltitude;
    private TextView mtvIsDST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_more);

        mtvCity = findViewById(R.id.tvCity);
        mtvCountry = findViewById(R.id.tvCountry);
        mtvCountryCode = findViewById(R.id.tvCountryCode);
        mtvAdmArea = findViewById(R.id.tvAdmArea);
        mtvPostCode = findViewById(R.id.tvPostCode);
        mtvAddress = findViewById(R.id.tvAddress);
        mtvIsDST = findViewById(R.id.tvIsDST);
        mtvAltitude = findViewById(R.id.tvAltitude);
        Button btnok = findViewById(R.id.btnOK);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result intent carries no data; the caller only learns that the screen was
                // closed with OK.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new instance still sees the values last set by MainActivity because the location
        // fields are static; values that were never set read 0.0.
        final CurrentLocation cloc = new CurrentLocation();
        final double dRLongitude = cloc.getLongitude();
        final double dRLatitude = cloc.getLatitude();
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // The lookup may wait on the network, so it runs off the UI thread and the views are
        // filled on the UI thread when it returns.
        new Thread(new Runnable() {
            public void run() {
                List<Address> found = null;
                try {
                    // At most one address is asked for; on IOException found stays null and all
                    // views keep their previous text.
                    found = geocoder.getFromLocation(dRLatitude, dRLongitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final List<Address> addresses = found;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A null or empty result leaves every view unchanged, including altitude
                        // and DST, even though those two do not depend on the geocoder.
                        if (addresses != null && addresses.size() > 0) {
                            mtvCity.setText("City:    " + ((addresses.get(0).getLocality() != null) ? addresses.get(0).getLocality() : ""));
                            mtvCountry.setText("Country:    " + ((addresses.get(0).getCountryName() != null) ? addresses.get(0).getCountryName() : ""));
                            mtvCountryCode.setText("Country Code:    " + ((addresses.get(0).getCountryCode() != null) ? addresses.get(0).getCountryCode() : ""));
                            mtvAdmArea.setText("Admin Area:    " + ((addresses.get(0).getAdminArea() != null) ? addresses.get(0).getAdminArea() : ""));
                            mtvPostCode.setText("Postal Code:    " + ((addresses.get(0).getPostalCode() != null) ? addresses.get(0).getPostalCode() : ""));
                            // 0.0 is treated as no altitude and leaves only the label; any other
                            // value is appended as a double, e.g. "Altitude:    215.0".
                            mtvAltitude.setText("Altitude:    " + ((cloc.getAltitude() != 0.0) ? cloc.getAltitude() : ""));

                            // Street and number are joined with " / ", e.g. thoroughfare "Main St"
                            // and sub-thoroughfare "12" give "Address:    Main St / 12". A number
                            // alone gives just the number, and neither leaves the bare label.
                            String mAddress = "Address:    ";
                            if (addresses.get(0).getThoroughfare() != null) {
                                mAddress = mAddress + addresses.get(0).getThoroughfare();
                                if (addresses.get(0).getSubThoroughfare() != null) {
                                    mAddress = mAddress + " / " + addresses.get(0).getSubThoroughfare();
                                }
                            } else if (addresses.get(0).getSubThoroughfare() != null) {
                                mAddress = "Address:    " + addresses.get(0).getSubThoroughfare();
                            }
                            mtvAddress.setText(mAddress);
                            // The DST flag is the one MainActivity computes from the device time
                            // zone, not anything taken from the geocoded address.
                            if (cloc.getIsDST()){
                                mtvIsDST.setText("Is DST in effect:     " + "YES");
                            }else{
                                mtvIsDST.setText("Is DST in effect:     " + "NO");
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
