/*
 * Returns the inflated guide_04_fragment layout as the view of this stateless fragment.
 */
package com.quavolio.evsato.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavolio.unicor.R;

public class Guide04Fragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the view to it
        // after onCreateView returns.
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.guide_04_fragment, container, false);
        return root;
    }

}
