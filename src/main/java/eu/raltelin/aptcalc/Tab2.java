/*
 * Lets the user keep three named manual locations next to the device's current location, and pick
 * which one is in use. Stored values live in the default shared preferences as decimal-degree
 * strings with eight decimals. setLocationRB loads them into two parallel sets of fields, one
 * decimal and one in degrees, minutes and seconds, and the checkbox decides which set is visible.
 * Every preference write in this class goes through SaveRecalc, which reads the set matching the
 * checkbox, normalizes it, writes both sets back and applies only when the selected location
 * passes validation. The current location comes from MainActivity into the shared result object
 * and is shown in labels, from which copyLocation can fill a manual slot.
 */
package eu.raltelin.aptcalc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class Tab2 extends Fragment
{
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Four choices: the device's current location or one of three manual slots. The click handlers
     * keep exactly one of them checked.
     */
    private RadioButton mrbCurrent, mrbLocation1, mrbLocation2, mrbLocation3;

    private CheckBox mchFormatCoord;
    /**
     * Labels showing the current location, in whichever coordinate format the checkbox selects.
     */
    private TextView mtvLatitude, mtvLongitude, mtvTimeZone;

    /**
     * Decimal-degree input fields for the three slots, plus name and time zone fields. They are
     * visible while the checkbox is unchecked.
     */
    private EditText metLocation1, metLatitudeL1, metLongitudeL1, metTimeZoneL1;
    private EditText metLocation2, metLatitudeL2, metLongitudeL2, metTimeZoneL2;
    private EditText metLocation3, metLatitudeL3, metLongitudeL3, metTimeZoneL3;

    /**
     * Degrees-minutes-seconds fields such as "45 45 45.000", visible while the checkbox is
     * checked. SaveRecalc keeps them in step with the decimal fields.
     */
    private EditText metLatitudeGeoL1, metLongitudeGeoL1, metLatitudeGeoL2, metLongitudeGeoL2, metLatitudeGeoL3, metLongitudeGeoL3;

    /**
     * Kept as a field because both its own click handler and onResume change whether it is
     * enabled.
     */
    private Button mbtnMore;

    /**
     * One object reused for the fragment's whole life. onRefresh hands it to MainActivity, and
     * setLocationRB reads it again later without asking for a new location.
     */
    private final CurrentLocation result = new CurrentLocation();

    /**
     * Returns a new fragment with an empty arguments Bundle attached.
     */
    public static Tab2 newInstance(String param1, String param2)
    {
        Tab2 fragment = new Tab2();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A public no-argument constructor is required because the Android framework re-creates
     * fragments through it.
     */
    public Tab2()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tab2, container, false);

        // Every view must be looked up before setLocationRB runs below. It fills all the fields
        // and, through FormatCoordinates, calls onRefresh and SaveRecalc, which read them.
        mrbCurrent = view.findViewById(R.id.rbCurrent);
        mrbLocation1 = view.findViewById(R.id.rbLocation1);
        mrbLocation2 = view.findViewById(R.id.rbLocation2);
        mrbLocation3 = view.findViewById(R.id.rbLocation3);

        metLocation1 = view.findViewById(R.id.etLocation1);
        metLocation2 = view.findViewById(R.id.etLocation2);
        metLocation3 = view.findViewById(R.id.etLocation3);

        mtvLatitude = view.findViewById(R.id.tvLatitude);
        metLatitudeL1 = view.findViewById(R.id.etLatitudeL1);
        metLatitudeL2 = view.findViewById(R.id.etLatitudeL2);
        metLatitudeL3 = view.findViewById(R.id.etLatitudeL3);
        metLatitudeGeoL1 = view.findViewById(R.id.etLatitudeGeoL1);
        metLatitudeGeoL2 = view.findViewById(R.id.etLatitudeGeoL2);
        metLatitudeGeoL3 = view.findViewById(R.id.etLatitudeGeoL3);

        mtvLongitude = view.findViewById(R.id.tvLongitude);
        metLongitudeGeoL1 = view.findViewById(R.id.etLongitudeGeoL1);
        metLongitudeGeoL2 = view.findViewById(R.id.etLongitudeGeoL2);
        metLongitudeGeoL3 = view.findViewById(R.id.etLongitudeGeoL3);
        metLongitudeL1 = view.findViewById(R.id.etLongitudeL1);
        metLongitudeL2 = view.findViewById(R.id.etLongitudeL2);
        metLongitudeL3 = view.findViewById(R.id.etLongitudeL3);

        mtvTimeZone = view.findViewById(R.id.tvTimeZone);
        metTimeZoneL1 = view.findViewById(R.id.etTimeZoneL1);
        metTimeZoneL2 = view.findViewById(R.id.etTimeZoneL2);
        metTimeZoneL3 = view.findViewById(R.id.etTimeZoneL3);

        // These buttons are only needed for their listeners, so they stay local.
        Button mbtnSave = view.findViewById(R.id.btnSave);
        Button mbtnRefresh = view.findViewById(R.id.btnRefresh);
        Button mbtnGetCurr1 = view.findViewById(R.id.btnGetCurr1);
        Button mbtnGetCurr2 = view.findViewById(R.id.btnGetCurr2);
        Button mbtnGetCurr3 = view.findViewById(R.id.btnGetCurr3);

        mchFormatCoord = view.findViewById(R.id.chFormatCoord);

        mbtnMore = view.findViewById(R.id.btnMore);

        // set rbChecked with Location
        setLocationRB();

        // Keep only one radio button checked
        mrbCurrent.setOnClickListener(new OnClickListener() {
            // A click has already checked this button; the handler only clears the other three.
            public void onClick(View v) {
                SetSelectedCurrent();
            }
        });
        mrbLocation1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SetSelectedLocation1();
            }
        });
        mrbLocation2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SetSelectedLocation2();
            }
        });
        mrbLocation3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SetSelectedLocation3();
            }
        });

        mbtnSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { SaveRecalc(); }
        });

        mbtnRefresh.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The refreshed labels are saved only when the current location is selected. For a
                // manual slot the labels are display only until copied.
                onRefresh();
                // if new Current Location selected save values
                if (mrbCurrent.isChecked())
                    SaveRecalc();
            }
        });

        mbtnGetCurr1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The same resource integers identify slots here and in the stored
                // "selected_radio" value.
                copyLocation(getResources().getInteger(R.integer.location1));
                // Saving right after the copy turns the raw label text into the normalized decimal
                // and DMS forms for that slot.
                SaveRecalc();
            }
        });

        mbtnGetCurr2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                copyLocation(getResources().getInteger(R.integer.location2));
                SaveRecalc();
            }
        });

        mbtnGetCurr3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                copyLocation(getResources().getInteger(R.integer.location3));
                SaveRecalc();
            }
        });

        mbtnMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // The button stays disabled until onResume, so repeated taps cannot start
                // LocationMore more than once.
                mbtnMore.setEnabled(false);
                Intent intent= new Intent(getActivity(), LocationMore.class);
                startActivity(intent);
            }
        });

        mchFormatCoord.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The click has already switched the checkbox; it is switched back while saving,
                // so that SaveRecalc reads the fields the user saw and edited.
                mchFormatCoord.toggle();
                SaveRecalc();
                mchFormatCoord.toggle();
                // With the checkbox back at its new state, FormatCoordinates saves again so
                // "formatCoord" holds the new value. If the selected location fails validation,
                // neither save is applied and the stored format stays as it was.
                FormatCoordinates();
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        // setLocationRB runs on every resume, so the fields are reloaded from preferences each
        // time the fragment returns, for example after LocationMore closes.
        super.onResume();
        setLocationRB();
        mbtnMore.setEnabled(true);
    }

    /**
     * Loads the selected radio button, the names and coordinates of all three slots, and the
     * format flag from preferences. It then shows the current location in the labels. The call to
     * FormatCoordinates means that each load also refreshes the location and saves the preferences
     * back.
     */
    public void setLocationRB()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // A missing key gives -1, and any value that matches no manual slot, including
        // R.integer.current, selects the current location.
        int selected_radio = prefs.getInt("selected_radio", -1);
        if (selected_radio == getResources().getInteger(R.integer.location3))
        {
            mrbLocation3.setChecked(true);
            UnSelectedLocations(mrbCurrent, mrbLocation1, mrbLocation2);
        } else if (selected_radio == getResources().getInteger(R.integer.location2))
        {
            mrbLocation2.setChecked(true);
            UnSelectedLocations(mrbCurrent, mrbLocation1, mrbLocation3);
        } else if (selected_radio == getResources().getInteger(R.integer.location1))
        {
            mrbLocation1.setChecked(true);
            UnSelectedLocations(mrbCurrent, mrbLocation2, mrbLocation3);
        } else
        {
            UnSelectedLocations(mrbLocation1, mrbLocation2, mrbLocation3);
            mrbCurrent.setChecked(true);
        }

        // An empty string stands for a field that was never saved.
        metLocation1.setText(prefs.getString("location1", ""));
        metLocation2.setText(prefs.getString("location2", ""));
        metLocation3.setText(prefs.getString("location3", ""));

        metLatitudeL1.setText(prefs.getString("latitudeL1", ""));
        metLatitudeL2.setText(prefs.getString("latitudeL2", ""));
        metLatitudeL3.setText(prefs.getString("latitudeL3", ""));

        metLongitudeL1.setText(prefs.getString("longitudeL1", ""));
        metLongitudeL2.setText(prefs.getString("longitudeL2", ""));
        metLongitudeL3.setText(prefs.getString("longitudeL3", ""));

        // The DMS fields are always rebuilt from the stored decimal strings, so both sets agree
        // right after a load.
        metLatitudeGeoL1.setText(BuildGeo(prefs.getString("latitudeL1", "")));
        metLatitudeGeoL2.setText(BuildGeo(prefs.getString("latitudeL2", "")));
        metLatitudeGeoL3.setText(BuildGeo(prefs.getString("latitudeL3", "")));
        metLongitudeGeoL1.setText(BuildGeo(prefs.getString("longitudeL1", "")));
        metLongitudeGeoL2.setText(BuildGeo(prefs.getString("longitudeL2", "")));
        metLongitudeGeoL3.setText(BuildGeo(prefs.getString("longitudeL3", "")));

        metTimeZoneL1.setText(prefs.getString("timeZoneL1", ""));
        metTimeZoneL2.setText(prefs.getString("timeZoneL2", ""));
        metTimeZoneL3.setText(prefs.getString("timeZoneL3", ""));

        // setChecked does not fire the checkbox's OnClickListener, so loading the flag does not
        // start the toggle-and-save sequence.
        mchFormatCoord.setChecked(prefs.getBoolean("formatCoord", false));
        FormatCoordinates();

        // getActivity is null when the fragment is not attached to an activity, and then the
        // labels are left untouched.
        if (getActivity() != null)
        {
            String vLongitude = String.valueOf(result.getLongitude());
            String vLatitude = String.valueOf(result.getLatitude());

            // no current value, fall back to the last stored one
            if (vLongitude.equals("0.0"))
                vLongitude = prefs.getString("longitudeLast", "");

            if (vLatitude.equals("0.0"))
                vLatitude = prefs.getString("latitudeLast", "");

            // BuildGeo turns the string into "dd mm ss.sss". An empty fallback stays empty.
            if (mchFormatCoord.isChecked())
            {
                mtvLongitude.setText(BuildGeo(vLongitude));
                mtvLatitude.setText(BuildGeo(vLatitude));
            } else
            {
                mtvLongitude.setText(vLongitude);
                mtvLatitude.setText(vLatitude);
            }

            // The time zone has no stored fallback and is shown exactly as result reports it.
            mtvTimeZone.setText(String.valueOf(result.getTimeZone()));
        }

    }

    /**
     * Passes the shared result object to MainActivity.getLocation, then shows its longitude,
     * latitude and time zone in the chosen format. It assumes the host activity is a MainActivity.
     */
    private void onRefresh()
    {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getLocation(result);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String vLongitude = String.valueOf(result.getLongitude());
            String vLatitude = String.valueOf(result.getLatitude());

            // no current value, fall back to the last stored one
            if (vLongitude.equals("0.0"))
                vLongitude = prefs.getString("longitudeLast", "");

            if (vLatitude.equals("0.0"))
                vLatitude = prefs.getString("latitudeLast", "");

            if (mchFormatCoord.isChecked()) {
                mtvLongitude.setText(BuildGeo(vLongitude));
                mtvLatitude.setText(BuildGeo(vLatitude));
            } else {
                mtvLongitude.setText(vLongitude);
                mtvLatitude.setText(vLatitude);
            }

            mtvTimeZone.setText(String.valueOf(result.getTimeZone()));
        }
    }

    /**
     * Public entry point for pushing new coordinates into the labels in the current format.
     * Neither result nor the preferences are changed here.
     */
    public void SetNewCoordinates(double latitude, double longitude)
    {
        if (mchFormatCoord.isChecked())
        {
            mtvLongitude.setText(BuildGeo(String.valueOf(longitude)));
            mtvLatitude.setText(BuildGeo(String.valueOf(latitude)));
        } else
        {
            mtvLongitude.setText(String.valueOf(longitude));
            mtvLatitude.setText(String.valueOf(latitude));
        }
    }

    /**
     * The checkbox already holds its new state when this runs. SaveRecalc reads the fields of
     * that format, which the click listener has just filled from the fields shown before, and
     * only then is the visible set of fields swapped. This also re-reads the current location and
     * saves all preferences.
     */
    private void FormatCoordinates()
    {
        // The refresh comes before the save so that the labels, which copyLocation reads, match
        // the new format.
        onRefresh();
        SaveRecalc();

        // INVISIBLE rather than GONE keeps each hidden field's layout space, so switching formats
        // does not shift the rows.
        if (mchFormatCoord.isChecked())
        {
            metLatitudeL1.setVisibility(View.INVISIBLE);
            metLatitudeL2.setVisibility(View.INVISIBLE);
            metLatitudeL3.setVisibility(View.INVISIBLE);
            metLongitudeL1.setVisibility(View.INVISIBLE);
            metLongitudeL2.setVisibility(View.INVISIBLE);
            metLongitudeL3.setVisibility(View.INVISIBLE);

            metLatitudeGeoL1.setVisibility(View.VISIBLE);
            metLatitudeGeoL2.setVisibility(View.VISIBLE);
            metLatitudeGeoL3.setVisibility(View.VISIBLE);
            metLongitudeGeoL1.setVisibility(View.VISIBLE);
            metLongitudeGeoL2.setVisibility(View.VISIBLE);
            metLongitudeGeoL3.setVisibility(View.VISIBLE);
        } else
        {
            metLatitudeGeoL1.setVisibility(View.INVISIBLE);
            metLatitudeGeoL2.setVisibility(View.INVISIBLE);
            metLatitudeGeoL3.setVisibility(View.INVISIBLE);
            metLongitudeGeoL1.setVisibility(View.INVISIBLE);
            metLongitudeGeoL2.setVisibility(View.INVISIBLE);
            metLongitudeGeoL3.setVisibility(View.INVISIBLE);

            metLatitudeL1.setVisibility(View.VISIBLE);
            metLatitudeL2.setVisibility(View.VISIBLE);
            metLatitudeL3.setVisibility(View.VISIBLE);
            metLongitudeL1.setVisibility(View.VISIBLE);
            metLongitudeL2.setVisibility(View.VISIBLE);
            metLongitudeL3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts a decimal-degree string into "dd mm ss.sss". The sign is kept on the degrees, and
     * minutes and seconds are computed from the absolute value. For example, -73.25 gives "-73 15
     * 00.000".
     */
    private String BuildGeo(String tmp)
    {
        // An empty string stays empty, so a slot with no value shows nothing in its DMS field.
        if (!tmp.equals(""))
        {
            double dDegree = 0;
            try {
                // Unparseable text leaves dDegree at 0 and comes out as "00 00 00.000".
                dDegree = Double.parseDouble(tmp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            double dMin = 0;
            double dSec = 0;
            double dOrWest = 1;

            // Working on the positive value makes Math.floor take the whole degrees toward zero.
            // Flooring -73.25 directly would give -74.
            if (dDegree < 0)
            {
                dOrWest = -1;
                dDegree = dOrWest * dDegree;
            }

            // dMin holds the whole and fractional minutes of the positive value, for example 0.25
            // degrees gives 15.0.
            dMin = (dDegree - Math.floor(dDegree)) * 60;
            // Worked example: 45.7625 gives 45 degrees, 0.7625 * 60 = 45.75 minutes, and 0.75 * 60
            // = 45.0 seconds, so "45 45 45.000". When seconds come out above 59.9991 through
            // floating-point error, they are reset to 0 and the minute is raised by one, carrying
            // into the degree at 60.
            dSec = (dMin - Math.floor(dMin)) * 60;

            // Fix for rounding error
            if (dSec - 59.999 > 0.0001)
            {
                // The carry resets seconds to 0 and adds a minute. For example, 10 degrees 59
                // minutes 59.9995 seconds becomes 11 degrees 0 minutes 0 seconds.
                dMin = dMin + 1;
                dSec = 0;
                if (dMin >= 60) {
                    dMin = dMin - 60;
                    dDegree = dDegree + 1;
                }
            }
            // %02d pads degrees and minutes to two digits, and %06.3f pads seconds to six
            // characters, so 5.5 becomes "05.500". The default locale may print a comma in the
            // seconds, which CalcGeo accepts when reading it back.
            String txtTmp = String.format("%02d %02d %06.3f", (int) (dOrWest * Math.floor(dDegree)), (int) Math.floor(dMin), dSec);
            // A whole degree of 0 carries no sign, so a value between -1 and 0 gets its minus here.
            if (dOrWest < 0 && Math.floor(dDegree) == 0) {
                txtTmp = "-" + txtTmp;
            }
            return txtTmp;
        }
        return "";
    }

    /**
     * Parses a "degrees minutes seconds" string into a decimal-degree string with eight decimals.
     * For example, "45 45 45.000" gives 45 + 45/60 + 45/3600 = "45.76250000", and "-73 15 00.000"
     * gives "-73.25000000". Degrees and minutes are floored, so only the seconds keep a fraction.
     * Blank input returns "", and a part that fails to parse counts as 0.
     */
    private String CalcGeo(String tmp)
    {
        // Trim string
        tmp = tmp.trim();
        // Returning "" here lets SaveRecalc turn an empty DMS field into an empty stored value,
        // because ParseCoordinate also gives "" for it.
        if (tmp.equals(""))
            return "";

        // Replace comma with point
        tmp = tmp.replaceAll(",", "\\.");

        // Replace double space with single space
        tmp = tmp.replaceAll("  ", " ");

        // Parts that are absent, such as the seconds in "45 30", stay 0.
        double fDegree = 0;
        double fMin = 0;
        double fSec = 0;

        // Determine if it is negative
        int fOrWest = 1;
        // Only a minus in the first position sets the sign. A minus found later is removed without
        // changing the sign.
        int vIndex = tmp.indexOf("-");
        if (vIndex == 0)
        {
            tmp = tmp.replaceAll("-", "");
            fOrWest = -1;
        } else if (vIndex > 0)
        {
            tmp = tmp.replaceAll("-", "");

        }

        // Find last point position and drop all points before it
        vIndex = tmp.lastIndexOf(".");
        // Only the last point is kept as the decimal mark. For example, "1.234.5" becomes
        // "1234.5", and a single point is left as it is.
        if (vIndex > 0)
        {
            String txtTmp = tmp.substring(0, vIndex);
            String txtTmp2 = tmp.substring(vIndex);
            if (txtTmp.lastIndexOf(".") > 0)
            {
                txtTmp = txtTmp.replaceAll("\\.", "");
                tmp = txtTmp + txtTmp2;
            }
        }

        //-----
        // 1st parameter Degree
        //-----
        vIndex = tmp.indexOf(" ");
        // With no space, the whole string is the degree part. For example, "45" gives 45 degrees
        // and no minutes or seconds.
        String txtTmp = tmp.trim();
        if (vIndex > 0)
        {
            txtTmp = tmp.substring(0, vIndex);
        }

        // Flooring drops any fraction written in the degree part, so "45.5 30" gives 45 degrees
        // and 30 minutes.
        try {
            fDegree = Math.floor(Double.parseDouble(txtTmp));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        //-----
        // 2nd parameter Minutes
        //-----
        if (vIndex != -1)
        {
            // A second space separates minutes from seconds. Without one, all text after the first
            // space is read as minutes.
            int vNextIndex = tmp.indexOf(" ", vIndex + 1);
            if (vNextIndex != -1)
            {
                txtTmp = tmp.substring(vIndex + 1, vNextIndex);
                try {
                    fMin = Math.floor(Double.parseDouble(txtTmp));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                //-----
                // 3rd parameter Seconds
                //-----
                txtTmp = tmp.substring(vNextIndex + 1);
                // Remove spaces
                txtTmp = txtTmp.replaceAll(" ", "");
                try {
                    fSec = Double.parseDouble(txtTmp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            } else
            {
                // For example, "45 30" reaches here and gives 45.5 degrees.
                txtTmp = tmp.substring(vIndex + 1);
                try {
                    fMin = Math.floor(Double.parseDouble(txtTmp));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // The sign is applied to the sum of all three parts, so minutes and seconds move the value
        // away from zero in both hemispheres.
        double result = fOrWest * (fDegree + (fMin / 60) + (fSec / 3600));
        // The comma-to-point swap keeps the result readable by Double.parseDouble under locales
        // that print a decimal comma.
        return String.format("%.8f", result).replace(',', '.');
    }

    /**
     * Reads every slot's name, latitude, longitude and time zone from the set of fields matching
     * the checkbox. It normalizes them and writes both the decimal and DMS fields back before
     * staging them in the editor. Then it checks the selected manual slot in a fixed order: empty
     * latitude, empty longitude, empty time zone, then the ranges of each. The first failure shows
     * a toast, focuses that field and returns before apply, so none of the staged values are
     * saved. The current location needs no check.
     */
    private void SaveRecalc()
    {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("location1", metLocation1.getText().toString());
        editor.putString("location2", metLocation2.getText().toString());
        editor.putString("location3", metLocation3.getText().toString());

        String vLatitudeL1, vLatitudeL2, vLatitudeL3, vLongitudeL1, vLongitudeL2, vLongitudeL3;

        // The flag is staged before validation, so it is saved only when the whole save succeeds.
        editor.putBoolean("formatCoord", mchFormatCoord.isChecked());

        if (mchFormatCoord.isChecked())
        {
            // A DMS field goes through CalcGeo to decimal degrees, then ParseCoordinate fixes it
            // at eight decimals. Blank or unparseable text ends up as "".
            String txtTmp = CalcGeo(metLatitudeGeoL1.getText().toString());
            vLatitudeL1 = ParseCoordinate(txtTmp);

            txtTmp = CalcGeo(metLatitudeGeoL2.getText().toString());
            vLatitudeL2 = ParseCoordinate(txtTmp);

            txtTmp = CalcGeo(metLatitudeGeoL3.getText().toString());
            vLatitudeL3 = ParseCoordinate(txtTmp);

            // Both field sets are written from the normalized value, so whichever set is shown
            // next matches what will be stored.
            metLatitudeL1.setText(vLatitudeL1);
            metLatitudeL2.setText(vLatitudeL2);
            metLatitudeL3.setText(vLatitudeL3);

            metLatitudeGeoL1.setText(BuildGeo(vLatitudeL1));
            metLatitudeGeoL2.setText(BuildGeo(vLatitudeL2));
            metLatitudeGeoL3.setText(BuildGeo(vLatitudeL3));
        } else
        {
            // In decimal mode the text is parsed directly by Double.parseDouble. Text with a
            // decimal comma, such as "12,5", fails to parse and becomes "".
            String txtTmp = metLatitudeL1.getText().toString();
            vLatitudeL1 = ParseCoordinate(txtTmp);

            txtTmp = metLatitudeL2.getText().toString();
            vLatitudeL2 = ParseCoordinate(txtTmp);

            txtTmp = metLatitudeL3.getText().toString();
            vLatitudeL3 = ParseCoordinate(txtTmp);

            metLatitudeL1.setText(vLatitudeL1);
            metLatitudeL2.setText(vLatitudeL2);
            metLatitudeL3.setText(vLatitudeL3);

            metLatitudeGeoL1.setText(BuildGeo(vLatitudeL1));
            metLatitudeGeoL2.setText(BuildGeo(vLatitudeL2));
            metLatitudeGeoL3.setText(BuildGeo(vLatitudeL3));
        }

        // These are staged for all three slots regardless of which slot is selected, but are saved
        // only if validation passes.
        editor.putString("latitudeL1", vLatitudeL1);
        editor.putString("latitudeL2", vLatitudeL2);
        editor.putString("latitudeL3", vLatitudeL3);

        if (mchFormatCoord.isChecked())
        {
            String txtTmp = CalcGeo(metLongitudeGeoL1.getText().toString());
            vLongitudeL1 = ParseCoordinate(txtTmp);

            txtTmp = CalcGeo(metLongitudeGeoL2.getText().toString());
            vLongitudeL2 = ParseCoordinate(txtTmp);

            txtTmp = CalcGeo(metLongitudeGeoL3.getText().toString());
            vLongitudeL3 = ParseCoordinate(txtTmp);

            metLongitudeL1.setText(vLongitudeL1);
            metLongitudeL2.setText(vLongitudeL2);
            metLongitudeL3.setText(vLongitudeL3);

            metLongitudeGeoL1.setText(BuildGeo(vLongitudeL1));
            metLongitudeGeoL2.setText(BuildGeo(vLongitudeL2));
            metLongitudeGeoL3.setText(BuildGeo(vLongitudeL3));
        } else
        {
            String txtTmp = metLongitudeL1.getText().toString();
            vLongitudeL1 = ParseCoordinate(txtTmp);

            txtTmp = metLongitudeL2.getText().toString();
            vLongitudeL2 = ParseCoordinate(txtTmp);

            txtTmp = metLongitudeL3.getText().toString();
            vLongitudeL3 = ParseCoordinate(txtTmp);

            metLongitudeGeoL1.setText(BuildGeo(vLongitudeL1));
            metLongitudeGeoL2.setText(BuildGeo(vLongitudeL2));
            metLongitudeGeoL3.setText(BuildGeo(vLongitudeL3));

            metLongitudeL1.setText(vLongitudeL1);
            metLongitudeL2.setText(vLongitudeL2);
            metLongitudeL3.setText(vLongitudeL3);
        }

        editor.putString("longitudeL1", vLongitudeL1);
        editor.putString("longitudeL2", vLongitudeL2);
        editor.putString("longitudeL3", vLongitudeL3);

        // ParseTimezone rounds to one decimal, and unparseable text becomes "", which the empty
        // checks below catch for the selected slot.
        String txtTimeZonel1 = ParseTimezone(metTimeZoneL1.getText().toString());
        metTimeZoneL1.setText(txtTimeZonel1);

        String txtTimeZonel2 = ParseTimezone(metTimeZoneL2.getText().toString());
        metTimeZoneL2.setText(txtTimeZonel2);

        String txtTimeZonel3 = ParseTimezone(metTimeZoneL3.getText().toString());
        metTimeZoneL3.setText(txtTimeZonel3);

        editor.putString("timeZoneL1", txtTimeZonel1);
        editor.putString("timeZoneL2", txtTimeZonel2);
        editor.putString("timeZoneL3", txtTimeZonel3);

        // Empty names are replaced by default labels only inside the toast messages, and the
        // stored name stays empty.
        String location1 = (metLocation1.getText().toString().equals("")) ? "Location1" : metLocation1.getText().toString();
        String location2 = (metLocation2.getText().toString().equals("")) ? "Location2" : metLocation2.getText().toString();
        String location3 = (metLocation3.getText().toString().equals("")) ? "Location3" : metLocation3.getText().toString();

        // The range checks come after the empty checks, so Double.parseDouble only ever sees
        // strings that ParseCoordinate or ParseTimezone produced.
        if (mrbLocation3.isChecked())
        {
            // If Manual location 3 is selected then save preferences
            if (vLatitudeL3.equals(""))
            {
                // Focus moves to the decimal field even while the DMS fields are the ones shown.
                ShowToast("Please enter Latitude for " + location3);
                metLatitudeL3.requestFocus();

                return;
            } else if (vLongitudeL3.equals(""))
            {
                ShowToast("Please enter Longitude for " + location3);
                metLongitudeL3.requestFocus();

                return;
            } else if (txtTimeZonel3.equals(""))
            {
                ShowToast("Please enter Time Zone for " + location3);
                metTimeZoneL3.requestFocus();

                return;
            } else if (Double.parseDouble(vLatitudeL3) < -90 || Double.parseDouble(vLatitudeL3) > 90)
            {
                ShowToast("Please enter Latitude between -90 and 90 degrees for " + location3);
                metLatitudeL3.requestFocus();

                return;
            } else if (Double.parseDouble(vLongitudeL3) < -180 || Double.parseDouble(vLongitudeL3) > 180)
            {
                ShowToast("Please enter Longitude between -180 and 180 degrees for " + location3);
                metLongitudeL3.requestFocus();

                return;
            } else if (Double.parseDouble(txtTimeZonel3) < -12 || Double.parseDouble(txtTimeZonel3) > 14)
            {
                ShowToast("Please enter Time Zone between -12 and 14 for " + location3);
                metTimeZoneL3.requestFocus();

                return;
            }

            // The slot is recorded as selected only after all six checks pass.
            editor.putInt("selected_radio", getResources().getInteger(R.integer.location3));
        } else if (mrbLocation2.isChecked())
        {
            // If Manual location 2 is selected then save preferences
            if (vLatitudeL2.equals(""))
            {
                ShowToast("Please enter Latitude for " + location2);
                metLatitudeL2.requestFocus();

                return;
            } else if (vLongitudeL2.equals(""))
            {
                ShowToast("Please enter Longitude for " + location2);
                metLongitudeL2.requestFocus();

                return;
            } else if (txtTimeZonel2.equals(""))
            {
                ShowToast("Please enter Time Zone for " + location2);
                metTimeZoneL2.requestFocus();

                return;
            } else if (Double.parseDouble(vLatitudeL2) < -90 || Double.parseDouble(vLatitudeL2) > 90)
            {
                ShowToast("Please enter Latitude between -90 and 90 degrees for " + location2);
                metLatitudeL2.requestFocus();

                return;
            } else if (Double.parseDouble(vLongitudeL2) < -180 || Double.parseDouble(vLongitudeL2) > 180)
            {
                ShowToast("Please enter Longitude between -180 and 180 degrees for " + location2);
                metLongitudeL2.requestFocus();

                return;
            } else if (Double.parseDouble(txtTimeZonel2) < -12 || Double.parseDouble(txtTimeZonel2) > 14)
            {
                ShowToast("Please enter Time Zone between -12 and 14 for " + location2);
                metTimeZoneL2.requestFocus();

                return;
            }

            editor.putInt("selected_radio", getResources().getInteger(R.integer.location2));
        } else if (mrbLocation1.isChecked())
        {
            if (vLatitudeL1.equals(""))
            {
                ShowToast("Please enter Latitude for " + location1);
                metLatitudeL1.requestFocus();

                return;
            } else if (vLongitudeL1.equals(""))
            {
                ShowToast("Please enter Longitude for " + location1);
                metLongitudeL1.requestFocus();

                return;
            } else if (txtTimeZonel1.equals(""))
            {
                ShowToast("Please enter Time Zone for " + location1);
                metTimeZoneL1.requestFocus();

                return;
            } else if (Double.parseDouble(vLatitudeL1) < -90 || Double.parseDouble(vLatitudeL1) > 90)
            {
                ShowToast("Please enter Latitude between -90 and 90 degrees for " + location1);
                metLatitudeL1.requestFocus();

                return;
            } else if (Double.parseDouble(vLongitudeL1) < -180 || Double.parseDouble(vLongitudeL1) > 180)
            {
                ShowToast("Please enter Longitude between -180 and 180 degrees for " + location1);
                metLongitudeL1.requestFocus();

                return;
            } else if (Double.parseDouble(txtTimeZonel1) < -12 || Double.parseDouble(txtTimeZonel1) > 14)
            {
                ShowToast("Please enter Time Zone between -12 and 14 for " + location1);
                metTimeZoneL1.requestFocus();

                return;
            }

            editor.putInt("selected_radio", getResources().getInteger(R.integer.location1));
        } else
        {
            // If Current location is selected then save in preference
            editor.putInt("selected_radio", getResources().getInteger(R.integer.current));
        }

        // apply writes the staged values asynchronously. It is reached only when the current
        // location is selected or the selected slot passed validation.
        editor.apply();
    }

    private void ShowToast(String message)
    {
        // Shown centered for the long duration so the validation message is hard to miss.
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Normalizes a decimal-degree string to eight decimals with a point, for example "12.5" gives
     * "12.50000000". Any parse failure, including empty or null input, gives "".
     */
    private String ParseCoordinate(String param)
    {
        String vResult = "";

        try {
            // The default locale may format with a comma, which the next line turns into a point
            // so the stored string parses again later.
            vResult = String.format("%.8f", Double.parseDouble(param));
            vResult = vResult.replace(',', '.');
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vResult;
    }

    /**
     * Normalizes a time zone offset to one decimal with a point, for example "2" gives "2.0" and
     * "5.75" gives "5.8". Any parse failure gives "".
     */
    private String ParseTimezone(String param)
    {
        String vResult = "";

        try {
            vResult = String.format("%.1f", Double.parseDouble(param));
            vResult = vResult.replace(',', '.');
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vResult;
    }

    /**
     * Each SetSelected method clears the other three buttons. The clicked button is already
     * checked by the click itself.
     */
    private void SetSelectedCurrent()
    {
        UnSelectedLocations(mrbLocation1, mrbLocation3, mrbLocation2);
    }

    private void SetSelectedLocation1()
    {
        UnSelectedLocations(mrbCurrent, mrbLocation3, mrbLocation2);
    }

    private void SetSelectedLocation2()
    {
        UnSelectedLocations(mrbCurrent, mrbLocation3, mrbLocation1);
    }

    private void SetSelectedLocation3()
    {
        UnSelectedLocations(mrbCurrent, mrbLocation2, mrbLocation1);
    }

    /**
     * Unchecks the three buttons passed in. Callers pass every button except the one that should
     * stay checked.
     */
    private void UnSelectedLocations(RadioButton param1, RadioButton param2, RadioButton param3)
    {
        param1.setChecked(false);
        param2.setChecked(false);
        param3.setChecked(false);
    }

    /**
     * Copies the label text into the chosen slot's fields of the format that is currently shown,
     * since SaveRecalc reads only those. A slot id that matches no slot changes nothing. The text
     * is copied as displayed and left for SaveRecalc to normalize.
     */
    private void copyLocation(int param)
    {
        if (mchFormatCoord.isChecked())
        {
            if (param == getResources().getInteger(R.integer.location1))
            {
                metLatitudeGeoL1.setText(mtvLatitude.getText());
                metLongitudeGeoL1.setText(mtvLongitude.getText());
                metTimeZoneL1.setText(mtvTimeZone.getText());
            } else if (param == getResources().getInteger(R.integer.location2))
            {
                metLatitudeGeoL2.setText(mtvLatitude.getText());
                metLongitudeGeoL2.setText(mtvLongitude.getText());
                metTimeZoneL2.setText(mtvTimeZone.getText());
            } else if (param == getResources().getInteger(R.integer.location3))
            {
                metLatitudeGeoL3.setText(mtvLatitude.getText());
                metLongitudeGeoL3.setText(mtvLongitude.getText());
                metTimeZoneL3.setText(mtvTimeZone.getText());
            }
        } else
        {
            if (param == getResources().getInteger(R.integer.location1))
            {
                metLatitudeL1.setText(mtvLatitude.getText());
                metLongitudeL1.setText(mtvLongitude.getText());
                metTimeZoneL1.setText(mtvTimeZone.getText());
            } else if (param == getResources().getInteger(R.integer.location2))
            {
                metLatitudeL2.setText(mtvLatitude.getText());
                metLongitudeL2.setText(mtvLongitude.getText());
                metTimeZoneL2.setText(mtvTimeZone.getText());
            } else if (param == getResources().getInteger(R.integer.location3))
            {
                metLatitudeL3.setText(mtvLatitude.getText());
                metLongitudeL3.setText(mtvLongitude.getText());
                metTimeZoneL3.setText(mtvTimeZone.getText());
            }
        }
    }


    /**
     * Forwards to the host activity only while it is attached, because mListener is null
     * otherwise.
     */
    public void onButtonPressed()
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction();
        }
    }

    /**
     * Attaching fails at once with a RuntimeException unless the host activity implements
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        } else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Called with no arguments, so the host learns only that an interaction happened.
         */
        void onFragmentInteraction();
    }
}
