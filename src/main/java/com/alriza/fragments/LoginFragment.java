package com.alriza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The account binding page as a fragment of the old MainActivity (its addLoginFragment): the
 * LoginActivity layout.
 */
public class LoginFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.alriza.bus.R.layout.login_fragment, container, false);
	}
}
