/*
 * Gets the Firebase Analytics instance for the given context and reports activities as
 * select-content events.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private FirebaseAnalytics mFirebaseAnalytics;

    public Analytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Sends SELECT_CONTENT with the activity's simple class name as the item name and "activity"
     * as the content type. For example, a class Foo is logged as "Foo".
     */
    public void logEvent(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
