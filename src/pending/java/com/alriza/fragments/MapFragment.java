package com.alriza.fragments;

import android.os.Handler;

/*
 * Placeholder until its issue brings the real file of the same name into the build (see pom.xml,
 * execution "pending"): only the members the old MainActivity and MenuFragment name. Delete it then.
 */
public class MapFragment extends android.support.v4.app.Fragment {
	public enum TransState { main }
	public static TransState transState = TransState.main;
	public static MapFragment mstaticMapfragment;
	public Handler differentViewHandler;
}
