package com.privolor.libs.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Each fragment is tagged with its class name, so getFragment and removeFragment can find it by
 * Class. Two fragments of one class share a tag, and a lookup returns only one of them.
 */
public class ZFragmentActivity extends FragmentActivity {

	/**
	 * The method for add View use {@link Fragment} to
	 * {@link ZFragmentActivity}.
	 * 
	 * @param id
	 *            (<b>view.findByViewId()</b>).
	 * @param view
	 *            (<b>{@link Fragment}</b>).
	 */
	public void addFragmentToBackStack(int id, Fragment view) {
		FragmentTransaction m_fmTransaction = getSupportFragmentManager().beginTransaction();
		// Adds on top of what the container already holds. The back stack entry lets Back undo the
		// add.
		m_fmTransaction.add(id, view, view.getClass().getName());
		m_fmTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		m_fmTransaction.addToBackStack(null);
		m_fmTransaction.commit();
	}

	/**
	 * The method for add View use {@link Fragment} to .
	 * 
	 * @param id
	 *            (<b>view.findByViewId()</b>).
	 * @param view
	 *            (<b>{@link Fragment}</b>).
	 */
	public void addFragment(int id, Fragment view) {
		// No back stack entry is made, so Back does not undo this add.
		FragmentTransaction m_fmTransaction = getSupportFragmentManager().beginTransaction();
		m_fmTransaction.add(id, view, view.getClass().getName());
		m_fmTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		m_fmTransaction.commit();
	}

	/**
	 * The method for Replace View use {@link Fragment} to .
	 * 
	 * @param id
	 *            (<b>view.findByViewId()</b>).
	 * @param view
	 *            (<b>{@link Fragment}</b>).
	 */
	public void replaceFragment(int id, Fragment view) {
		FragmentTransaction m_fmTransaction = getSupportFragmentManager().beginTransaction();
		// replace removes every fragment in container id before adding the new one.
		m_fmTransaction.replace(id, view, view.getClass().getName());
		m_fmTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		m_fmTransaction.commit();
	}


	/**
	 * 
	 * @param id
	 *            (<b>view.findByViewId()</b>).
	 * @param view
	 *            (<b>{@link Fragment}</b>).
	 */
	public void replaceFragmentToBackStack(int id, Fragment view) {
		FragmentTransaction m_fmTransaction = getSupportFragmentManager().beginTransaction();
		m_fmTransaction.replace(id, view, view.getClass().getName());
		m_fmTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		m_fmTransaction.addToBackStack(null);
		m_fmTransaction.commit();
	}

	/**
	 * Expects a fragment tagged with classT's name to be added; findFragmentByTag returns null
	 * otherwise.
	 */
	public void removeFragment(Class<?> classT) {
		FragmentManager m_fmManager;
		m_fmManager = getSupportFragmentManager();
		m_fmManager
				.beginTransaction()
				.remove(m_fmManager.findFragmentByTag(classT.getName()))
				.commit();
	}

	public void removeFragment(String classTag) {
		FragmentManager m_fmManager;
		m_fmManager = getSupportFragmentManager();
		m_fmManager.beginTransaction()
				.remove(m_fmManager.findFragmentByTag(classTag)).commit();
	}

	/**
	 * The method for get manager of {@link Fragment}.
	 */
	public Fragment getFragment(Class<?> classT) {
		FragmentManager m_fmManager;
		m_fmManager = getSupportFragmentManager();
		return m_fmManager.findFragmentByTag(classT.getName());
	}

	/**
	 * The method for get manager of {@link Fragment}.
	 */
	public Fragment getFragment(String classTag) {
		FragmentManager m_fmManager;
		m_fmManager = getSupportFragmentManager();
		return m_fmManager.findFragmentByTag(classTag);
	}
	
	
	/**
	 * The method for popBackStack {@link Fragment} form Activity.
	 */
	public void popBackStack() {
		// The pop is queued and runs when the fragment manager next executes pending transactions.
		getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * The method for popAllBackStack {@link Fragment} form Activity.
	 */
	public void popAllBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
		getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
