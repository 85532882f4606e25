// Stands in for androidx.fragment.app.DialogFragment (AndroidX Fragment library): a Fragment hosted by a framework
// android.app.DialogFragment, so its view is shown in the framework's dialog with the real lifecycle.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {

    public DialogFragment() {
        super();
    }

    @Override
    android.app.Fragment createHost() {
        DialogHost h = new DialogHost();
        h.owner = this;
        return h;
    }

    public void show(FragmentManager manager, String tag) {
        ((android.app.DialogFragment) host).show(manager.real, tag);
    }

    public Dialog getDialog() {
        return ((android.app.DialogFragment) host).getDialog();
    }

    /** Closes the dialog and removes the fragment. */
    public void dismiss() {
        ((android.app.DialogFragment) host).dismiss();
    }

    /** As in androidx, stopping hides the dialog (it stays attached until dismissed). */
    @Override
    public void onStop() {
        super.onStop();
        Dialog d = getDialog();
        if (d != null) d.hide();
    }

    /** The framework dialog fragment that carries a DialogFragment. */
    public static class DialogHost extends android.app.DialogFragment {
        Fragment owner;

        /**
         * A host the framework recreates from saved state is built through this constructor, so
         * owner stays null, every callback below does nothing and no view is shown; androidx would
         * recreate the app's own DialogFragment subclass instead.
         */
        public DialogHost() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner != null) owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner != null ? owner.onCreateView(inflater, container, savedInstanceState) : null;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (owner != null) owner.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (owner != null) owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (owner != null) owner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (owner != null) owner.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (owner != null) owner.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (owner != null) owner.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (owner != null) owner.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (owner != null) owner.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (owner != null) owner.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
