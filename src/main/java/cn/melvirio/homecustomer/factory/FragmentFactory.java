/*
 * Turns an index from 1 to 5 into a newly created fragment: home page, store, chat, shopping cart
 * or my center. Each call builds a fresh instance, so a caller that wants to reuse a fragment must
 * keep it itself.
 */
package cn.melvirio.homecustomer.factory;

import android.support.v4.app.Fragment;

import cn.melvirio.homecustomer.fragment.ChatFragment;
import cn.melvirio.homecustomer.fragment.HomePageFragment;
import cn.melvirio.homecustomer.fragment.MyCenterFragment;
import cn.melvirio.homecustomer.fragment.ShoppingCartFragment;
import cn.melvirio.homecustomer.fragment.StoreFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentFactory {
	private static Map<Integer, Fragment> fragments = new LinkedHashMap<Integer, Fragment>();

	/** 采用工厂模式 */
	public static Fragment createFragment(int index) {
		Fragment fragment = null;
		if (null == fragment) {
			// An index outside 1 to 5 matches no case, so the method returns null; for example,
			// createFragment(0) or createFragment(6) gives null, and the caller must check for it.
			switch (index) {
			case 1:
				fragment = new HomePageFragment();
				break;
			case 2:
				fragment = new StoreFragment();
				break;
			case 3:
				fragment = new ChatFragment();
				break;
			case 4:
				fragment = new ShoppingCartFragment();
				break;
			case 5:
				fragment = new MyCenterFragment();
				break;
			}
		}
		return fragment;
	}

}
