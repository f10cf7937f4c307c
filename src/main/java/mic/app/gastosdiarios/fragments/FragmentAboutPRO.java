/*
 * Shows the page that describes the PRO version, styled through Theme, and opens the store listing
 * when the buy button is tapped. The activity is captured on attach. The context and the Function
 * helper are taken in onCreateView. onResume logs an analytics event with the context and the
 * activity.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAboutPRO extends Fragment {

    private Context context;
    private Function func;
    private Activity activityFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activityFragment = getActivity();
    }

    /**
     * Relies on context having been set in onCreateView, which the lifecycle runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activityFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_pro, container, false);

        context = container.getContext();
        func = new Function(context);
        Theme theme = new Theme(context, rootView);
        theme.setScrollMain(R.id.scrollMain);

        // The first text is styled like the others and then hidden, so only texts 2 to 19 show.
        theme.setTextView(R.id.text1).setVisibility(View.GONE);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        theme.setTextView(R.id.text4);
        theme.setTextView(R.id.text5);
        theme.setTextView(R.id.text6);
        theme.setTextView(R.id.text7);
        theme.setTextView(R.id.text8);
        theme.setTextView(R.id.text9);
        theme.setTextView(R.id.text10);
        theme.setTextView(R.id.text11);
        theme.setTextView(R.id.text12);
        theme.setTextView(R.id.text13);
        theme.setTextView(R.id.text14);
        theme.setTextView(R.id.text15);
        theme.setTextView(R.id.text16);
        theme.setTextView(R.id.text17);
        theme.setTextView(R.id.text18);
        theme.setTextView(R.id.text19);

        // The click handler uses func and activityFragment. Both are set before any click can
        // arrive: func in this method, and the activity on attach.
        Button buttonBuy = theme.setButton(R.id.buttonBuy);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store-app link and the web fallback both end with the same
                    // func.getPackageLicense() value, so changing it moves both targets. The
                    // market scheme throws ActivityNotFoundException when no installed app handles
                    // it.
                    activityFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://" + func.getPackageLicense())));
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed: fall back to the web store
                    activityFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/"
                                    + func.getPackageLicense())));
                }
            }
        });

        return rootView;
    }
}
