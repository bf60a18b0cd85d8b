/*
 * View contract extending BaseView without declaring any methods of its own.
 */
package com.dorlebex.msdx.module.multimedia;

import com.dorlebex.msdx.base.mvp.BaseView;

public interface MultimediaDetailsView extends BaseView {

}
