/*
 * Result callbacks for the login and registration screens; a loginSuccess type of 0 means the user
 * has no tags.
 */
package com.dorlebex.msdx.module.account;

import com.dorlebex.msdx.base.mvp.BaseView;

public interface LoginView extends BaseView {
    void registerSuccess();

    void registerFail(String desc);

    void loginSuccess(int type,String data);

    void loginFail(String desc);
}
