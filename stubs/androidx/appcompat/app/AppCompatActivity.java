// Stands in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat library): a FragmentActivity on the
// framework android.app.Activity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public AppCompatActivity() {
        super();
    }
}
