/*
 * Holds one tab's description: a name, a class and a Bundle of arguments, each set once in the
 * constructor.
 */
package com.bellenix.app.fragment;

import android.os.Bundle;

final class FragmentTab {

	private final String name;

	final Class fragmentClass;

	final Bundle args;

	FragmentTab (String tabName, Class fragmentClass, Bundle args) {
		this.name = tabName;
		this.fragmentClass = fragmentClass;
		this.args = args;
	}

}
