// Stand-in for the outside library's android.base.adapter.BaseFragmentPagerAdapter: pages from a list of FragmentPagerModel.
package android.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<FragmentPagerModel> list = new ArrayList<>();
    private final SparseArray<Fragment> created = new SparseArray<>();

    public BaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void setList(List<FragmentPagerModel> list) {
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getTitle();
    }

    /** Remembers the fragment the pager really uses at each position (also one the FragmentManager restored). */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        created.put(position, fragment);
        return fragment;
    }

    /** The fragment shown at this position, or null while the pager has not created it. */
    public Fragment getFragment(int position) {
        return created.get(position);
    }
}
