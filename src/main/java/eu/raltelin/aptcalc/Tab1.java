/*
 * Shows sun, twilight and moon times for one chosen night. The user can step a day back or
 * forward, pick a date, jump to today, and switch the dark-time rows between DSD and NB figures.
 * Every date change goes through FillValues, which asks the hosting MainActivity to compute values
 * for that day and then reads its text getters into the views. The shared state is the selected
 * year, month and day fields, with months 0-based as in Calendar. These fields are saved in the
 * instance state bundle and compared with today in onPause and onResume, and the host must
 * implement OnFragmentInteractionListener.
 */
package eu.raltelin.aptcalc;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Tab1 extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is set.
     */
    private OnFragmentInteractionListener mListener;

    private TextView mDate;
    private TextView mSunRize;
    private TextView mSunSet;
    private TextView mCurrentAge;
    private TextView mCurrentIllu;
    private TextView mMoomRize;
    private TextView mMoonSet;
    private TextView mIlluRange;
    private TextView mAgeRange;
    private TextView mNautTwEnd;
    private TextView mAstroTwEnd;
    private TextView mNautTwStart;
    private TextView mAstroTwStart;
    private TextView mMoonSize;
    private TextView mSelectedDate;
    private TextView mDSDTime;
    /**
     * Value views for the dark-time rows. Together with the three label views below, they hold
     * either DSD or NB figures depending on mShowNBTime.
     */
    private TextView DSDStart;
    private TextView DSDEnd;
    private TextView mDSDLabel;
    private TextView mDSDStartLabel;
    private TextView mDSDEndLabel;

    /**
     * True when the dark-time rows show NB figures. It is saved in onSaveInstanceState, restored
     * in onCreateView, and read by FillValues to choose which getters to use.
     */
    private boolean mShowNBTime = false;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments.
     */
    public static Tab1 newInstance() {
        Tab1 fragment = new Tab1();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Date currently shown, with a 0-based month where January is 0. FillValues overwrites all
     * three fields after each change, and they also preset the date picker.
     */
    public int selected_year = 0;
    public int selected_month = 0;
    public int selected_day = 0;
    /**
     * Set in onPause when the shown date was that day's date, so onResume can move on to the new
     * today. For example, a fragment paused on 10 May and resumed on 11 May shows 11 May.
     */
    public boolean is_today=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Today's date is used only when there is no saved state; a restored fragment goes back to
        // the saved date instead.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if(savedInstanceState!=null) {
            selected_year = savedInstanceState.getInt("selected_year");
            selected_month= savedInstanceState.getInt("selected_month");
            selected_day= savedInstanceState.getInt("selected_day");
            mShowNBTime = savedInstanceState.getBoolean("show_nb_time");
        }
        else{
            selected_year = year;
            selected_month= month;
            selected_day= day;
        }


        View v = inflater.inflate(R.layout.fragment_tab1, container, false);

        mDSDLabel = v.findViewById(R.id.lbDSDTime);
        mDSDStartLabel = v.findViewById(R.id.lbDSDStart);
        mDSDEndLabel = v.findViewById(R.id.lbDSDEnd);
        mDSDTime = v.findViewById(R.id.tvDSDTime);
        DSDStart = v.findViewById(R.id.tvDSDStart);
        DSDEnd = v.findViewById(R.id.tvDSDEnd);
        mDate = v.findViewById(R.id.tvDate);
        mSelectedDate = v.findViewById(R.id.tvSelectedDate);
        mSunSet = v.findViewById(R.id.tvSunSet);
        mNautTwEnd = v.findViewById(R.id.tvNautTwEnd);
        mAstroTwEnd = v.findViewById(R.id.tvAstroTwEnd);
        mAstroTwStart = v.findViewById(R.id.tvAstroTwStart);
        mNautTwStart = v.findViewById(R.id.tvNautTwStart);
        mSunRize = v.findViewById(R.id.tvSunRize);
        mMoonSet = v.findViewById(R.id.tvMoonSet);
        mMoomRize = v.findViewById(R.id.tvMoomRize);
        mIlluRange = v.findViewById(R.id.tvIlluRange);
        mAgeRange = v.findViewById(R.id.tvAgeRange);
        mCurrentIllu = v.findViewById(R.id.tvCurrentIllu);
        mCurrentAge = v.findViewById(R.id.tvCurrentAge);
        mMoonSize = v.findViewById(R.id.tvMoonSize);

        final Button PrevButton = v.findViewById(R.id.btnPrev);
        final Button NextButton = v.findViewById(R.id.btnNext);
        final Button CurrentBtn = v.findViewById(R.id.btnCurrent);
        final CheckBox mchNBText = v.findViewById(R.id.chNBTime);

        // Tapping the date text opens the date picker, preset to the selected date.
        mSelectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        // Jumps to today. Passing isCurrent as true routes FillValues to GetFirstValues, the same
        // path onResume takes for today.
        CurrentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                FillValues(day, month, year, false, true);
            }
        });

        NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDay(1);
            }
        });

        PrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDay(-1);
            }
        });

        // Switches the dark-time rows by reading the activity's getters only, without calling a
        // compute method. NB start and end reuse AstrTwib and AstrTwia, the same getters
        // FillValues puts in the Astro Tw End and Start rows. FillValues repeats this branch, so
        // labels and getters must be changed in both places.
        mchNBText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mchNBText.isChecked()) {
                    mDSDTime.setText(((MainActivity) getActivity()).NBTime().trim());
                    DSDStart.setText(((MainActivity) getActivity()).AstrTwib().trim());
                    DSDEnd.setText(((MainActivity) getActivity()).AstrTwia().trim());

                    mDSDLabel.setText("NB Time:");
                    mDSDStartLabel.setText("NB Start:");
                    mDSDEndLabel.setText("NB End:");
                    mShowNBTime=true;
                } else{
                    mDSDTime.setText(((MainActivity) getActivity()).Darkness().trim());
                    DSDStart.setText(((MainActivity) getActivity()).DarknessStart().trim());
                    DSDEnd.setText(((MainActivity) getActivity()).DarknessEnd().trim());

                    mDSDLabel.setText("DSD Time:");
                    mDSDStartLabel.setText("DSD Start:");
                    mDSDEndLabel.setText("DSD End:");
                    mShowNBTime=false;
                }

            }
        });

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Shows today when the stored selection equals today or was today when paused. For
        // example, paused on 10 May with 10 May selected and resumed on 11 May, is_today is true,
        // so 11 May is filled through GetFirstValues. Any other stored date is shown again through
        // the GetValues path.
        if(selected_year==year && selected_month==month && selected_day==day || is_today){
            FillValues(day, month, year, true, false);
        }
        else{
            FillValues(selected_day, selected_month, selected_year, false, false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Recorded at pause because onResume compares against the date at resume time, which may
        // have moved on.
        is_today = selected_year==year && selected_month==month && selected_day==day;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the reads in onCreateView.
        outState.putInt("selected_year", selected_year);
        outState.putInt("selected_month", selected_month);
        outState.putInt("selected_day", selected_day);
        outState.putBoolean("show_nb_time", mShowNBTime);
    }

    /**
     * Shifts the shown date by the given number of days, reading it back from the date text rather
     * than from the fields. The yyyy/MM/dd pattern also parses the unpadded text FillValues
     * writes, such as 2024/2/28.
     */
    private void addDay(int days) {
        String dte = mSelectedDate.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dte));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar.add rolls over month and year ends: 2024/2/28 plus 1 gives 29 Feb 2024, and
        // 2024/1/1 minus 1 gives 31 Dec 2023.
        calendar.add(Calendar.DAY_OF_MONTH, days);

        int d =  Integer.parseInt(dateFormat.format(calendar.getTime()));
        // The MM format yields 1 to 12, so 1 is subtracted to get the 0-based month FillValues
        // expects; for 29 Feb 2024 this gives d=29, m=1, y=2024.
        int m =  Integer.parseInt(monthFormat.format(calendar.getTime()))-1;
        int y =  Integer.parseInt(yearFormat.format(calendar.getTime()));

        FillValues(d, m, y, false, false);
    }

    /**
     * DatePickerDialog reports a 0-based month, so onDateSet passes its values to FillValues
     * unchanged.
     */
    private void showDatePickerDialog() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                FillValues(day, month, year, false, false);
            }
        };

        // No dialog is shown while the fragment has no activity.
        if(getActivity() != null) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, selected_year, selected_month, selected_day);
            datePickerDialog.show();
        }
    }

    /**
     * When isToday or isCurrent is set, GetFirstValues is called; otherwise GetValues is called.
     * Both get the 0-based month and the year as an offset from 1900, so 2024 becomes 124. The
     * result mi gates the display: views are updated only when it is positive, and -1 is used when
     * no activity is attached.
     */
    public void FillValues(int day, int month, int year, boolean isToday, boolean isCurrent) {
        int mi;
        if (isToday || isCurrent) {
            if(getActivity() != null) {
                mi = ((MainActivity)getActivity()).GetFirstValues(day, month, year - 1900);
            } else{
                mi = -1;
            }
        } else {
            if(getActivity() != null) {
                mi = ((MainActivity)getActivity()).GetValues(day, month, year - 1900);
            } else{
                mi = -1;
            }
        }

        // The text getters are read only after the compute call returned a positive value for this
        // date; trim strips surrounding spaces from each string.
        if (mi > 0) {
            mSunSet.setText(((MainActivity)getActivity()).SunRSb().trim());
            mNautTwEnd.setText(((MainActivity) getActivity()).Nauticalb().trim());
            mAstroTwEnd.setText(((MainActivity) getActivity()).AstrTwib().trim());
            mAstroTwStart.setText(((MainActivity) getActivity()).AstrTwia().trim());
            mNautTwStart.setText(((MainActivity) getActivity()).Nauticala().trim());
            mSunRize.setText(((MainActivity) getActivity()).SunRSa().trim());
            mMoomRize.setText(((MainActivity) getActivity()).MoonRSa().trim());
            mMoonSet.setText(((MainActivity) getActivity()).MoonRSb().trim());

            mIlluRange.setText(((MainActivity) getActivity()).MoonIlluRange().trim());
            mCurrentIllu.setText(((MainActivity) getActivity()).MoonIlluCurr().trim());
            mCurrentAge.setText(((MainActivity) getActivity()).MoonAgeCurr().trim());
            mAgeRange.setText(((MainActivity) getActivity()).MoonAgeRange().trim());
            mDate.setText(((MainActivity) getActivity()).Title().trim());
            String s="";
            if (mShowNBTime) {
                mDSDTime.setText(((MainActivity) getActivity()).NBTime().trim());
                DSDStart.setText(((MainActivity) getActivity()).AstrTwib().trim());
                DSDEnd.setText(((MainActivity) getActivity()).AstrTwia().trim());

                mDSDLabel.setText("NB Time:");
                mDSDStartLabel.setText("NB Start:");
                mDSDEndLabel.setText("NB End:");
            } else{
                mDSDTime.setText(((MainActivity) getActivity()).Darkness().trim());
                DSDStart.setText(((MainActivity) getActivity()).DarknessStart().trim());
                DSDEnd.setText(((MainActivity) getActivity()).DarknessEnd().trim());

                mDSDLabel.setText("DSD Time:");
                mDSDStartLabel.setText("DSD Start:");
                mDSDEndLabel.setText("DSD End:");
            }

            // Moon phase glyph in the moon_phases font: '*' new moon, '+' full moon, letters in between
            int m_size = ((MainActivity) getActivity()).MoonSize();
            // Values 0 and 29 give the new moon glyph in the my_new_moon colour, and 14 gives full
            // moon. From 1 to 13 the glyph is 96 plus the value, so 1 gives 'a' and 13 gives 'm'.
            // Above 14 the value drops by 2 and is capped at 25 before adding 97, so 15 gives 'n',
            // and 27 or 28 give 'z'.
            if (m_size != 0 && m_size != 29) {
                if (m_size == 14) {
                    mMoonSize.setTextColor(getResources()
                            .getColor(android.R.color.darker_gray));
                    s = "+";
                } else {
                    mMoonSize.setTextColor(getResources()
                            .getColor(android.R.color.darker_gray));
                    if (m_size > 14) {
                        m_size = m_size - 2;
                        m_size = m_size > 25 ? 25 : m_size;
                        s = String.valueOf((char) (97 + m_size));
                    } else {
                        s = String.valueOf((char) (96 + m_size));
                    }
                }
            } else {
                mMoonSize.setTextColor(getResources()
                        .getColor(R.color.my_new_moon));
                s = "*";
            }
            mMoonSize.setText(s);

            // The font is loaded from assets on each successful update and applied to the glyph
            // text, so the letter renders as a phase symbol.
            Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "Font/moon_phases.ttf");
            mMoonSize.setTypeface(myCustomFont);
        }

        // The compute result, not the day argument, becomes selected_day. The date text is then
        // built from these fields with month plus 1, so a result of 5 with month 2 and year 2024
        // gives 2024/3/5.
        selected_day = mi;
        selected_month = month ;
        selected_year = year;

        String t = selected_year + "/" + (selected_month+1) + "/" + selected_day;
        mSelectedDate.setText(t);
    }

    /**
     * Notifies the host only while attached.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this class's listener; any other context makes attaching throw a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener{
        void onFragmentInteraction();
    }
}
