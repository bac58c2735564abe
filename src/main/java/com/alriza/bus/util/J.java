/*
 * Declares a public class with no fields or methods.
 */
package com.alriza.bus.util;

public class J {
}
