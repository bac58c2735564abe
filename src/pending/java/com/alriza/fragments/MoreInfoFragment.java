package com.alriza.fragments;

/*
 * Placeholder until its issue brings the real file of the same name into the build (see pom.xml,
 * execution "pending"): only the members the old MainActivity and MenuFragment name. Delete it then.
 */
public class MoreInfoFragment extends android.support.v4.app.Fragment {
}
