/*
 * Feeds the ViewPager ControlFragments, choosing each position's button row from the layout name
 * given with setViewSelection, while the number of pages is kept apart and changed through
 * setCount.
 */
package com.tallerel.maxcoil.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallerel.maxcoil.fragment.ControlFragment;

public class BaseFragmentAdapter extends FragmentPagerAdapter {
	// One page, the "others" page, unless MainActivity sets another count.
	private int count = 1;
	/**
	 * Must be set before the first getItem, since equals is called on it.
	 */
	private String viewSelection;

	public BaseFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	// Each layout's pages, as rows of ControlFragment.PAGES.
	@Override
	public Fragment getItem(int position) {
		int[] pages = { 5 };
		if (viewSelection.equals("bedding2")) {
			pages = new int[] { 0, 2, 3, 4 };
		} else if (viewSelection.equals("bedding3")) {
			pages = new int[] { 0, 1, 3, 4 };
		} else if (viewSelection.equals("bedding4")) {
			pages = new int[] { 0, 1, 2, 3, 4 };
		}
		// E.g. bedding3 at position 1 gives row 1, the tilt and lumbar buttons; count must not
		// pass the list's length.
		return ControlFragment.newInstance(pages[position]);
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setViewSelection(String viewSelection) {
		this.viewSelection = viewSelection;
	}
}
