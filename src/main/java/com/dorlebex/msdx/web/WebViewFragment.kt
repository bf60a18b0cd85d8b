/*
 * Holds only two private argument-key constants, visible within this file.
 */
package com.dorlebex.msdx.web

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
