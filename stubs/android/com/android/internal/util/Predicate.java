package com.android.internal.util;

/** Stand-in for the hidden platform interface that Fresco 1.5.0 needs (gone from newer Android). */
public interface Predicate<T> {
    boolean apply(T t);
}
