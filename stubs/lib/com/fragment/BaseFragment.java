// Stand-in for the outside library's com.fragment.BaseFragment: the base of the pager's fragments.
package com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** The fragment's view is the one initUI builds. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initUI(inflater, container);
    }

    public abstract View initUI(LayoutInflater inflater, ViewGroup container);

    /** The pager moved to this fragment's page. */
    public void onPageSelected(int position) {
    }

    /** The host activity passes Back on to the fragment. */
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
    }
}
