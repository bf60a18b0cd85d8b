/*
 * Stand-in for the "lewis" status view library's Status (not served anywhere known): what a
 * StatusView shows.
 */
package com.lewis.widget.ui;

public enum Status {
    LOADING,
    NORMAL,
    ERROR,
    EMPTY
}
