package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The password screen. It keeps a reference to its running instance so that ActivityMain, once
 * the app is open, can finish it.
 */
public class ActivityPassword extends AppCompatActivity {

    private static ActivityPassword instance;

    public static ActivityPassword getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
