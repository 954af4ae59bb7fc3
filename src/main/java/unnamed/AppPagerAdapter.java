/*
 * Backs a two-page pager: page i shows layout LAYOUTS[i] under the title TITLES[i]. Each page is a
 * PageFragment that inflates the layout id carried in its arguments.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendaren.cndradar.R;

/**
 * The main screen's pages: Situation, whose buttons MainActivity.onClickSituation serves, and
 * About, whose buttons MainActivity.onClickCNDAbout serves.
 */
public class AppPagerAdapter extends FragmentPagerAdapter {

    /**
     * These are parallel arrays, with index 0 for the situation page and index 1 for the about
     * page. getCount reads only LAYOUTS' length, so both arrays must keep the same length.
     */
    private static final int[] LAYOUTS = { R.layout.situation, R.layout.about };
    private static final int[] TITLES = { R.string.situation_title, R.string.about_title };

    private final Context context;

    public AppPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The layout travels in the arguments Bundle, not a constructor, so the fragment manager
        // can recreate the page with its layout after a restore.
        Fragment page = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PageFragment.LAYOUT, LAYOUTS[position]);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return LAYOUTS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes TITLES directly, so a position outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return context.getString(TITLES[position]);
    }

    /**
     * A page showing one layout, given in its arguments.
     */
    public static class PageFragment extends Fragment {
        static final String LAYOUT = "layout";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view to the container
            // itself.
            return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
        }
    }
}
