/*
 * Feeds a ViewPager from a list of fragments supplied by the caller, through a
 * FragmentStatePagerAdapter. Every page reports the same settable position value, and each
 * primary-item call is passed on to an optional listener.
 */
package transformer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment页面加载适配器
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter {

	/**
	 * The constructor replaces this list with the caller's list without copying it, so getCount
	 * and getItem(int) follow later changes to that list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Stays null until setListener is called; while it is null, primary-item calls only reach the
	 * superclass.
	 */
	private PrimaryItemListener listener;
	// 主项位置，getItemPosition 返回该值
	private int primaryPosition = -1;

	// 建立一个fragment数组页面传递
	public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// List.get throws for an index outside 0..size-1, and getCount keeps the pager within that
		// range.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page gets the same answer. The initial -1 equals PagerAdapter.POSITION_UNCHANGED,
		// so notifyDataSetChanged keeps existing pages unless another value is set.
		return getPrimaryPosition();
	}

	public int getPrimaryPosition() {
		return primaryPosition;
	}

	// 改变页码
	public void setPrimaryPosition(int primaryPosition) {
		this.primaryPosition = primaryPosition;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The superclass runs first, so the fragment is already primary when the listener hears of
		// it.
		super.setPrimaryItem(container, position, object);
		if (listener != null) {
			// Nothing filters out repeats, so the listener can be told about the same position
			// several times.
			listener.onPrimaryItemChanged(container, position);
		}
	}

	public void setListener(PrimaryItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 主项变化监听
	 */
	public interface PrimaryItemListener {
		void onPrimaryItemChanged(ViewGroup containers, int primaryPosition);
	}
}
