/*
 * Exercises the fragment helpers of ZFragmentActivity and the hooks of ZFragment with a minimal
 * host whose content is a single FrameLayout. Tests add, replace, pop, find and remove fragments
 * of three PageA-derived classes, then read back through shown which ones are attached and how
 * deep the back stack is. PageA records the order of its two hooks so the last test can check it.
 */
package com.privolor.libs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZFragmentActivityTest {

	/**
	 * Fixed ids assigned in code with setId, so no layout resources are needed for the container
	 * or the label.
	 */
	static final int CONTAINER = 0x7f0f0001, LABEL = 0x7f0f0002;

	public static class Host extends ZFragmentActivity {
		/**
		 * Set at the end of onCreate, after any fragment was added, so PageA's initialize can tell
		 * whether the host had finished creating.
		 */
		boolean created;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(CONTAINER);
			setContentView(container);
			// Only an "add" extra adds a page here; host() passes none, so the other tests begin
			// with an empty container.
			if (getIntent().hasExtra("add")) addFragment(CONTAINER, new PageA());
			created = true;
		}
	}

	public static class PageA extends ZFragment {
		final List<String> events = new ArrayList<>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout root = new FrameLayout(getActivity());
			TextView label = new TextView(getActivity());
			label.setId(LABEL);
			// The label holds the runtime class name, so a PageB instance reads "PageB".
			label.setText(getClass().getSimpleName());
			root.addView(label);
			return root;
		}

		@Override
		public void initFragment() {
			// Reading the label proves the fragment's view already exists when initFragment runs.
			events.add("initFragment " + ((TextView) findViewById(LABEL)).getText());
		}

		@Override
		public void initialize(Bundle savedInstanceState) {
			events.add("initialize, activity created: " + ((Host) getZFragmentActivity()).created);
		}
	}

	/**
	 * Subclasses exist only so class-keyed lookups can tell three fragments apart.
	 */
	public static class PageB extends PageA {
	}

	public static class PageC extends PageA {
	}

	static Host host() {
		return Robolectric.buildActivity(Host.class).setup().get();
	}

	/** The fragments in the container, by class, after the transactions ran. */
	static String shown(Host h) {
		// Transactions are committed asynchronously; running pending ones and idling the main
		// looper makes isAdded reflect every call made so far.
		h.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		StringBuilder b = new StringBuilder();
		for (Class<?> c : new Class<?>[] {PageA.class, PageB.class, PageC.class})
			if (h.getFragment(c) != null && h.getFragment(c).isAdded()) b.append(c.getSimpleName()).append(' ');
		// With nothing attached the trimmed list is empty, giving " / back stack 0".
		return b.toString().trim() + " / back stack " + h.getSupportFragmentManager().getBackStackEntryCount();
	}

	@Test
	public void addReplaceWithAndWithoutBackStackAndPop() {
		Host h = host();
		h.addFragment(CONTAINER, new PageA());
		assertEquals("PageA / back stack 0", shown(h));
		h.addFragmentToBackStack(CONTAINER, new PageB());
		// Adding to the back stack keeps PageA attached next to PageB and records one entry.
		assertEquals("PageA PageB / back stack 1", shown(h));
		h.popBackStack();
		assertEquals("PageA / back stack 0", shown(h));
		h.replaceFragmentToBackStack(CONTAINER, new PageB());
		h.replaceFragmentToBackStack(CONTAINER, new PageC());
		// Each replace with back stack adds an entry, so two give depth 2 with only PageC
		// attached; popping all of them brings PageA back.
		assertEquals("PageC / back stack 2", shown(h));
		h.popAllBackStack();
		assertEquals("PageA / back stack 0", shown(h));
		h.replaceFragment(CONTAINER, new PageC());
		assertEquals("PageC / back stack 0", shown(h));
		// A replace without back stack leaves the depth at 0 and exactly one child view in the
		// container.
		assertEquals(1, ((ViewGroup) h.findViewById(CONTAINER)).getChildCount());
	}

	@Test
	public void findAndRemoveByClassOrTag() {
		Host h = host();
		PageA a = new PageA();
		PageB b = new PageB();
		h.addFragment(CONTAINER, a);
		h.addFragment(CONTAINER, b);
		shown(h);
		assertSame(a, h.getFragment(PageA.class));
		// Lookup works by class and by the class name used as tag, returning the very instance
		// added.
		assertSame(b, h.getFragment(PageB.class.getName()));
		h.removeFragment(PageA.class);
		assertEquals("PageB / back stack 0", shown(h));
		h.removeFragment(PageB.class.getName());
		assertEquals(" / back stack 0", shown(h));
		assertNull(h.getFragment(PageB.class));
	}

	@Test
	public void initFragmentFindsItsViewAndInitializeRunsOnceTheActivityIsCreated() {
		Host h = Robolectric.buildActivity(Host.class, new Intent().putExtra("add", true)).setup().get();
		// initFragment must come before initialize, and initialize must see created true, meaning
		// it runs after the host's onCreate has returned.
		assertEquals(Arrays.asList("initFragment PageA", "initialize, activity created: true"), ((PageA) h.getFragment(PageA.class)).events);
	}
}
