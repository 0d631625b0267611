/*
 * A support fragment that keeps itself, and whatever it holds, alive across activity re-creation
 * such as rotation.
 */
package com.fentanex.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class RetainObjectFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
