package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does and prints what its first screen shows: the texts of the
 * views on screen, one line a list row or card, and the app's own views by class name.
 * Robolectric needs a test runner as host, so main runs this class through JUnit; its name keeps
 * it out of mvn test. Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals("launcher activities in the manifest", 1, launchers.size());
        String name = launchers.get(0).activityInfo.name;
        intent.setClassName(context, name);

        // The start's background work runs at once, and its results are posted to the main
        // looper, which idle() then runs, as a device does in the first moments.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + name);
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // A closed drawer is hidden; it is opened at once (Robolectric draws no animation) and
        // printed on its own.
        for (DrawerLayout drawerLayout : drawerLayouts(root, new ArrayList<DrawerLayout>())) {
            for (int i = 0; i < drawerLayout.getChildCount(); i++) {
                View child = drawerLayout.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    drawerLayout.openDrawer(child, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("Drawer, opened:");
                    print(child, "  ");
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static List<DrawerLayout> drawerLayouts(View view, List<DrawerLayout> found) {
        if (view instanceof DrawerLayout && view.isShown()) {
            found.add((DrawerLayout) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawerLayouts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Prints the shown views under view; a row of a list or a card is one line. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view.getParent() instanceof AbsListView || view.getParent() instanceof RecyclerView) {
            List<String> parts = new ArrayList<>();
            collect(view, parts);
            if (!parts.isEmpty()) {
                System.out.println(indent + "- " + String.join(" | ", parts));
            }
            return;
        }
        String label = label(view);
        if (label != null) {
            System.out.println(indent + label);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = indent;
            if (group.getId() != View.NO_ID && group.getId() > 0x7f000000) {
                System.out.println(indent + view.getResources().getResourceEntryName(group.getId()) + ":");
                inner = indent + "  ";
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), inner);
            }
        }
    }

    private static void collect(View view, List<String> parts) {
        if (!view.isShown()) {
            return;
        }
        String label = label(view);
        if (label != null) {
            parts.add(label);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), parts);
            }
        }
    }

    /** The text a view shows, or the class name of a view of the app itself. */
    private static String label(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text.toString() : null;
        }
        String name = view.getClass().getName();
        if (!name.startsWith("android.") && !name.startsWith("com.android.")) {
            return "[" + view.getClass().getSimpleName() + "]";
        }
        return null;
    }
}
