package com.alriza.bus.fragment;

/**
 * Lets a fragment pass an argument of type T to its host and get back an R.
 */
public interface FragmentInteractionListener<T, R> {

    /**
     * 传输参数的方法
     */
    R onFragmentInteraction(T args);

    R onFragmentResult(T args);
}
