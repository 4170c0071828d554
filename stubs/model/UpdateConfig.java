// Stand-in for UpdateAppUtils' UpdateConfig (not served): the update options. Written in Java so that Kotlin
// callers can use both property forms the app uses (force / isForce, checkWifi / isCheckWifi, ...).
package model;

/**
 * This stub keeps only some of the library's update options, and the UpdateAppUtils stub reads
 * only force among them, so checkWifi, showNotification, alwaysShowDownLoadDialog, notifyImgRes
 * and the apk path and name have no effect.
 */
public class UpdateConfig {
    private boolean force;
    private boolean checkWifi;
    private boolean showNotification = true;
    private boolean alwaysShowDownLoadDialog;
    private int notifyImgRes;
    private String apkSavePath = "";
    private String apkSaveName = "";

    public boolean getForce() { return force; }
    public boolean isForce() { return force; }
    public void setForce(boolean force) { this.force = force; }

    public boolean getCheckWifi() { return checkWifi; }
    public boolean isCheckWifi() { return checkWifi; }
    public void setCheckWifi(boolean checkWifi) { this.checkWifi = checkWifi; }

    public boolean getShowNotification() { return showNotification; }
    public boolean isShowNotification() { return showNotification; }
    public void setShowNotification(boolean showNotification) { this.showNotification = showNotification; }

    public boolean isAlwaysShowDownLoadDialog() { return alwaysShowDownLoadDialog; }
    public void setAlwaysShowDownLoadDialog(boolean alwaysShow) { this.alwaysShowDownLoadDialog = alwaysShow; }

    public int getNotifyImgRes() { return notifyImgRes; }
    public void setNotifyImgRes(int notifyImgRes) { this.notifyImgRes = notifyImgRes; }

    public String getApkSavePath() { return apkSavePath; }
    public void setApkSavePath(String apkSavePath) { this.apkSavePath = apkSavePath; }

    public String getApkSaveName() { return apkSaveName; }
    public void setApkSaveName(String apkSaveName) { this.apkSaveName = apkSaveName; }
}
