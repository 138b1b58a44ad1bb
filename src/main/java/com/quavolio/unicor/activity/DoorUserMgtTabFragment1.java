/*
 * Supplies the first tab's view by inflating door_user_mgt_tab1_fragment. Passing false for
 * attachToRoot leaves adding the view to the container to the fragment manager, and the fragment
 * holds no state or listeners.
 */
package com.quavolio.unicor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavolio.unicor.R;

public class DoorUserMgtTabFragment1 extends Fragment {

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rtn = inflater.inflate(R.layout.door_user_mgt_tab1_fragment, container, false);
        return rtn;
    }

}
