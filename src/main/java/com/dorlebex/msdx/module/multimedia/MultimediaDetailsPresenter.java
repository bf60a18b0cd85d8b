/*
 * Presenter for MultimediaDetailsView that adds nothing to BasePresenter's behaviour.
 */
package com.dorlebex.msdx.module.multimedia;

import com.dorlebex.msdx.base.mvp.BasePresenter;

public class MultimediaDetailsPresenter extends BasePresenter<MultimediaDetailsView> {


}
