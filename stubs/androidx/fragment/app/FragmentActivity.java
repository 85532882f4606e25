// Stands in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library): a framework android.app.Activity
// whose support fragment manager hands on to the activity's framework FragmentManager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentActivity() {
        super();
    }

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) supportFragmentManager = FragmentManager.of(getFragmentManager());
        return supportFragmentManager;
    }
}
