/*
 * Shows a themed waiting screen made of the app name, a progress text, the app icon and a progress
 * bar. When Function reports the PRO edition, the regular icon is replaced by the PRO one; it
 * holds no state and no listeners.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentProgress extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);

        Function func = new Function(getContext());

        // theme
        Theme appTheme = new Theme(container.getContext(), view);

        // layout
        appTheme.setLayoutMain(R.id.layoutMain);

        // textview
        appTheme.setTextView(R.id.textApp);
        appTheme.setTextView(R.id.textProgress);

        // app icon
        ImageView icon = (ImageView) view.findViewById(R.id.imageApp);

        // The icon from the layout stays unless the PRO check passes, in which case the large PRO
        // drawable replaces it.
        if(func.isPRO()) {
            icon.setImageResource(R.drawable.daily_expenses_big_pro);
        }

        // progressbar
        view.findViewById(R.id.progress);

        return view;
    }
}
