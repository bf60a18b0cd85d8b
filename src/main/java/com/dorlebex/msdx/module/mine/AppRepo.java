/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.dorlebex.msdx.module.mine;

public class AppRepo {

}
