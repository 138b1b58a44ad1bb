/*
 * Inflates the guide_01_fragment layout and returns it as this fragment's view, with no other
 * state or logic.
 */
package com.quavolio.evsato.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavolio.unicor.R;

public class Guide01Fragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.guide_01_fragment, container, false);
        return root;
    }

}
