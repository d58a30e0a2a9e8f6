// Stand-in for the outside library's android.base.adapter.FragmentPagerModel: one pager page (title and fragment).
package android.base.adapter;

import androidx.fragment.app.Fragment;

public class FragmentPagerModel {
    private final String title;
    private final Fragment fragment;

    public FragmentPagerModel(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
