/*
 * Stand-in for UpdateAppUtils' UpdateConfig (teprinciple updateapputils, not served): how an
 * update runs. The app's screens spell the flags two ways from Kotlin (force / isForce,
 * checkWifi / isCheckWifi, needCheckMd5 / isNeedCheckMd5, showNotification / isShowNotification,
 * showDownloadingToast / isShowDownloadingToast), so each flag has both getForce() and isForce()
 * over one setter. Only force, showDownloadingToast, apkSavePath and apkSaveName change what the
 * stand-in does; there is no wifi check, md5 check or notification here.
 */
package model;

public class UpdateConfig {
    private boolean force;
    private boolean checkWifi;
    private boolean needCheckMd5;
    private boolean showNotification;
    private int notifyImgRes;
    private boolean showDownloadingToast;
    private String apkSavePath;
    private String apkSaveName;

    public boolean getForce() {
        return force;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean getCheckWifi() {
        return checkWifi;
    }

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public boolean getNeedCheckMd5() {
        return needCheckMd5;
    }

    public boolean isNeedCheckMd5() {
        return needCheckMd5;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public int getNotifyImgRes() {
        return notifyImgRes;
    }

    public void setNotifyImgRes(int notifyImgRes) {
        this.notifyImgRes = notifyImgRes;
    }

    public boolean getShowDownloadingToast() {
        return showDownloadingToast;
    }

    public boolean isShowDownloadingToast() {
        return showDownloadingToast;
    }

    public void setShowDownloadingToast(boolean showDownloadingToast) {
        this.showDownloadingToast = showDownloadingToast;
    }

    public String getApkSavePath() {
        return apkSavePath;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public String getApkSaveName() {
        return apkSaveName;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }
}
