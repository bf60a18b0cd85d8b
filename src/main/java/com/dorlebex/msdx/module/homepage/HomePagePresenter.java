/*
 * Requests home-page courses and banners through HomeRepo. Each result goes straight to the
 * HomePageFragment passed into that call rather than to the attached view.
 */
package com.dorlebex.msdx.module.homepage;

import com.dorlebex.msdx.base.mvp.BasePresenter;
import com.dorlebex.msdx.entity.BannerInfo;
import com.dorlebex.msdx.entity.HomeBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;

import java.util.ArrayList;
import java.util.HashMap;

class HomePagePresenter extends BasePresenter<HomePageView> {
    HomeRepo mHomeRepo = new HomeRepo();


    public void homeCourses(String tag,HomePageFragment fragment,HashMap<String,Object> params) {
        // Forwards both outcomes; on failure the fragment receives the server message.
        mHomeRepo.homeCourses(tag,params, new ResultCallback<HomeBean>(HomeBean.class) {
            @Override
            public void onSuccess(HomeBean homeBean) {
                fragment.homeCoursesSuccess(homeBean);
            }

            @Override
            public void onError(int code, String message) {
                fragment.homeCoursesFail(message);
            }
        });

    }

    public void bannerList(String tag,HomePageFragment fragment,HashMap<String,Object> params) {
        // Only success is forwarded. Failures follow ResultListCallback's own handling and never
        // reach the fragment from here.
        mHomeRepo.bannerList(tag,params, new ResultListCallback<BannerInfo>(BannerInfo.class) {
            @Override
            public void onSuccess(ArrayList<BannerInfo> mArrayList) {

                fragment.homeBannerSuccess(mArrayList);
            }


        });

    }

}
