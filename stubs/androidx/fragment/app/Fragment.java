// Stands in for androidx.fragment.app.Fragment (AndroidX Fragment library): each fragment is hosted by a framework
// android.app.Fragment (Host), which the framework FragmentManager drives through the real lifecycle and which hands
// each callback on to this fragment.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    final android.app.Fragment host;

    public Fragment() {
        host = createHost();
    }

    android.app.Fragment createHost() {
        Host h = new Host();
        h.owner = this;
        return h;
    }

    /** The androidx fragment a framework fragment hosts, or null when it hosts none. */
    static Fragment ownerOf(android.app.Fragment f) {
        if (f instanceof Host) return ((Host) f).owner;
        if (f instanceof DialogFragment.DialogHost) return ((DialogFragment.DialogHost) f).owner;
        return null;
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public Context getContext() {
        return host.getContext();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public View getView() {
        return host.getView();
    }

    public final View requireView() {
        View v = host.getView();
        if (v == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return v;
    }

    public final boolean isResumed() {
        return host.isResumed();
    }

    public final boolean isAdded() {
        return host.isAdded();
    }

    public final FragmentManager getChildFragmentManager() {
        return FragmentManager.of(host.getChildFragmentManager());
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        host.requestPermissions(permissions, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    // Lifecycle callbacks, called by the host after the framework's own work.

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The framework fragment that carries a Fragment through the framework FragmentManager. */
    public static class Host extends android.app.Fragment {
        Fragment owner;

        /**
         * A host the framework recreates from saved state is built through this constructor, so
         * owner stays null, every callback below does nothing and no view is made; androidx would
         * recreate the app's own Fragment subclass instead.
         */
        public Host() {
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
