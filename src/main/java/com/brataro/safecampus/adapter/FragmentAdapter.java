/*
 * Pages CalendarFragment instances through a ViewPager, creating a fresh fragment for a position
 * and handing each one the same click listener.
 */
package com.brataro.safecampus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.brataro.safecampus.ui.fragment.CalendarFragment;

public class FragmentAdapter extends FragmentPagerAdapter {

	View.OnClickListener click;
    
    public FragmentAdapter(FragmentManager fm,View.OnClickListener click) {
        super(fm);
        this.click=click;
    }

	@Override
	public Fragment getItem(int position) {
		return CalendarFragment.create(position,click);
	}

	@Override
	public int getCount() {
		// The pager has a fixed 1000 positions, and each position number is passed to
		// CalendarFragment.create.
		return 1000;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager discard and recreate every page when notifyDataSetChanged
	    // is called.
	    return POSITION_NONE;
	}

}
