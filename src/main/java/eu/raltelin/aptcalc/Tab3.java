/*
 * Builds a fixed about page with two clickable HTML anchors, a legend that explains each row shown
 * in Tab1, and a button that opens a reward web page. All content comes from constant strings.
 * Nothing here depends on saved state, and the host is used only for the listener check in
 * onAttach.
 */
package eu.raltelin.aptcalc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class Tab3 extends Fragment {

    /**
     * Declared here, but mListener and onAttach use Tab2's listener type instead.
     */
    public interface OnFragmentInteractionListener{
        void onFragmentInteraction();
    }
    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private Tab2.OnFragmentInteractionListener mListener;

    public static Tab3 newInstance() {
        Tab3 fragment = new Tab3();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tab3, container,
                false);

        TextView textApt = v.findViewById(R.id.text_apt);
        TextView linkForum = v.findViewById(R.id.link_forum);
        TextView textLegend = v.findViewById(R.id.text_legend);
        // define your HTML link
        String myLink = "<a href='https://www.vendor.example//'>www.site.example</a>";
        String myLink1 = "<a href='http://forum.example/phpbb/viewforum.php?f=26//'>www.forum.example</a>";


        String s = "DSD Time - Deep Sky Darkness. It is the time suitable for imaging or " +
                "observing  deep sky objects, for the selected night/location. No Moon and no twilights.";

        String s1 = "NB Time – Narrow Band Time. It is the time suitable for imaging with narrow band filters – this is the time between the " +
                "evening and morning astronomical twilights, for the selected night/location.";

        String s2 = "DSD / NB Start - The time when DSD / NB Starts.";

        String s3 = "DSD / NB End - The time when DSD / NB Ends.";

        String s4 = "Sun Set/Rise - The time when Sun sets or rises.";

        String s5 = "Naut Tw End/Start - The time when the nautical twilight ends/starts.";

        String s6 = "Astro Tw End/Start - The time when the astronomical twilight ends/starts.";

        String s7 = "Illu Range - The Moon illumination change range for the selected night.";

        String s8 = "Age Range - The Moon age change range for the selected night.";

        String s9 = "Current Illu/Age - The Moon illumination/age in the current moment.";


        // Html.fromHtml turns each anchor into a link span, and LinkMovementMethod makes taps on
        // that span open the link. Without the movement method, the text would look like a link
        // but not respond to taps.
        Spanned htmlText = Html.fromHtml(myLink);
        textApt.setMovementMethod(LinkMovementMethod.getInstance());
        textApt.setText(htmlText);

        Spanned htmlText1 = Html.fromHtml(myLink1);
        linkForum.setMovementMethod(LinkMovementMethod.getInstance());
        linkForum.setText(htmlText1);

        // Each <br/><br/> becomes two line breaks, leaving an empty line between legend entries;
        // the order of concatenation is the order on screen.
        Spanned htmlText2 = Html.fromHtml(s + "<br/><br/>" + s1 + "<br/><br/>" + s2 + "<br/><br/>" +
                s3 + "<br/><br/>" + s4 + "<br/><br/>" + s5 + "<br/><br/>" + s6 + "<br/><br/>"
                + s7 + "<br/><br/>" + s8 + "<br/><br/>" + s9);
        textLegend.setMovementMethod(LinkMovementMethod.getInstance());
        textLegend.setText(htmlText2);

        Button btnReward = v.findViewById(R.id.btnReward);
        btnReward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An ACTION_VIEW intent with a web URI is handled by whichever app opens web
                // links; if no such app is installed, startActivity throws
                // ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.vendor.example/astro/Reward.aspx"));
                startActivity(i);
            }
        });

        return v;
    }

    /**
     * Forwards to the host only while attached.
     */
    public void onButtonPressed(){
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Tab2.OnFragmentInteractionListener; any other context
        // makes attaching fail with a RuntimeException.
        if (context instanceof Tab2.OnFragmentInteractionListener) {
            mListener = (Tab2.OnFragmentInteractionListener) context;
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
}
