/*
 * Callbacks a home-page view implements to receive course data, a course load error message and
 * the banner list.
 */
package com.dorlebex.msdx.module.homepage;

import com.dorlebex.msdx.base.mvp.BaseView;
import com.dorlebex.msdx.entity.BannerInfo;
import com.dorlebex.msdx.entity.HomeBean;

import java.util.List;

interface  HomePageView extends BaseView {
    void homeCoursesSuccess(HomeBean homeBean);
    void homeCoursesFail(String msg);
    void homeBannerSuccess(List<BannerInfo> mBannerInfos);
}
