/*
 * Shows a static about page for the new version from a layout, and logs an analytics event with
 * the host activity each time the page resumes.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Analytics;

public class FragmentAboutNewVersion extends Fragment {

    private Activity activityFragment;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activityFragment = getActivity();
    }

    /**
     * The lifecycle runs onCreateView before onResume, so context has already been taken from the
     * container when the analytics object is built here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activityFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        return inflater.inflate(R.layout.fragment_about_new_version, container, false);
    }
}
