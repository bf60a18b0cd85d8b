package com.dorlebex.msdx.base.ui;

/**
 * 注册与反注册
 */
public interface IRegister {

    /**
     * 注册
     */
    void register();

    /**
     * 反注册
     */
    void unRegister();
}
