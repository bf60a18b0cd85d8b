/*
 * Combines a list of BannerInfo with a PagerListBean of CourseCatalogs into one value.
 */
package com.dorlebex.msdx.entity

data class HomeBean(
    val bannerInfos: List<BannerInfo>,
    val courseCatalogs: PagerListBean<CourseCatalogs>
)
