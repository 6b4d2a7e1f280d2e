// Stand-in for the platform's com.android.internal.util.Predicate (test scope only): Fresco 1.3.0
// loads it, and Robolectric's android-all 15 lacks it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
