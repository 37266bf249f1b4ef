/*
 * Pages a fixed set of fragments: getItem returns the first, second or third fragment given to the
 * constructor for positions 0, 1 and 2, and null for any other position. getCount returns the page
 * count passed in, independent of how many fragments were supplied.
 */
package norsavio.hym3.stresst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MenuAdapter extends FragmentPagerAdapter {
	int pagerCount;
	Fragment fragment1;
	Fragment fragment2;
	Fragment fragment3;
	Fragment fragment4;
	
	public MenuAdapter(FragmentManager fm, int p_pagerCount, Fragment p_fragment1, Fragment p_fragment2, Fragment p_fragment3) {
		super(fm);
		
		pagerCount = p_pagerCount;
		fragment1 = p_fragment1;
		fragment2 = p_fragment2;
		fragment3 = p_fragment3;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment tmp_fragment = null;
		
		if(position == 0) {
			tmp_fragment = fragment1;
		}
		
		else if(position == 1) {
			tmp_fragment = fragment2;
		}
		
		else if(position == 2) {
			tmp_fragment = fragment3;
		}
		
		return tmp_fragment;
	}

	@Override
	public int getCount() {
		return pagerCount;
	}
}
