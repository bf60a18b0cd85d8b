package com.dorlebex.msdx.utils;

import java.util.Collection;

/**
 * Collection checks that accept null.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }
}
