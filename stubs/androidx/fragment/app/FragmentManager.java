// Stands in for androidx.fragment.app.FragmentManager (AndroidX Fragment library): hands each call on to the
// framework android.app.FragmentManager, which holds the hosts of the fragments.
package androidx.fragment.app;

public class FragmentManager {

    final android.app.FragmentManager real;

    FragmentManager(android.app.FragmentManager real) {
        this.real = real;
    }

    static FragmentManager of(android.app.FragmentManager real) {
        return new FragmentManager(real);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(real.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.ownerOf(real.findFragmentByTag(tag));
    }

    public Fragment findFragmentById(int id) {
        return Fragment.ownerOf(real.findFragmentById(id));
    }
}
