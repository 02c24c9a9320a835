/*
 * Supplies the activity's initial fragment: onCreateView inflates fragment_main into the given
 * container without attaching it, since MainActivity.onCreate adds the fragment through the
 * fragment manager, which attaches the returned view.
 */
package com.bellenix.app.noneui.RTV;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellenix.app.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class MainActivity$PlaceholderFragment extends Fragment {

    public MainActivity$PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }
}
