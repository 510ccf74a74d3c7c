package com.privolor.libs.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Subclasses build views in initFragment, once the view exists, and load data in initialize, once
 * the activity is created.
 */
public abstract class ZFragment extends Fragment {

	/**
	 * The <b>mInflater</b> create component by java-code.
	 */
	public LayoutInflater mInflater;

	private View mView;

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The inflater and view are cached before initFragment runs, so subclasses can call
		// findViewById from inside it.
		mInflater = getActivity().getLayoutInflater();
		mView = view;
		initFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialize(savedInstanceState);
	}

	/**
	 * The method for initialize hole components in this Fragment.
	 */
	public abstract void initFragment();

	/**
	 * The method for initialize data and view.
	 * 
	 * @param savedInstanceState
	 */
	public abstract void initialize(Bundle savedInstanceState);

	/**
	 * The method for get current Activity manager.
	 * 
	 * @return <b>FragmentActivity</b>
	 */
	public ZFragmentActivity getZFragmentActivity() {
		return (ZFragmentActivity) getActivity();
	}

	/**
	 * Valid only from onViewCreated on; before that mView is null.
	 */
	protected View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * The method for get current ZFragment
	 * 
	 * @return <b>Fragment</b>
	 */
	public Fragment getParent() {
		return this;
	}

}
