// Stand-in for ShareSDK's OnekeyShare (not served): show() opens no share sheet. It builds the share params,
// lets the customize callback edit them and shares them on the chosen platform, whose outcome reaches the
// callback; with no platform chosen the callback gets onCancel.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String platform;
    private String title;
    private String text;
    private String imageUrl;
    private Bitmap imageData;
    private String url;
    private String videoUrl;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setImageData(Bitmap imageData) { this.imageData = imageData; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public PlatformActionListener getCallback() { return callback; }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { customizeCallback = callback; }

    /**
     * The context goes unused because no share screen is shown; ShareSDK's OnekeyShare needs it to
     * open its platform grid or editor.
     */
    public void show(Context context) {
        if (platform == null) {
            final PlatformActionListener l = callback;
            if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onCancel(null, Platform.ACTION_SHARE));
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setImageData(imageData);
        params.setUrl(url);
        params.setVideoUrl(videoUrl);
        params.setShareType(videoUrl != null ? Platform.SHARE_VIDEO : url != null ? Platform.SHARE_WEBPAGE
                : imageUrl != null || imageData != null ? Platform.SHARE_IMAGE : Platform.SHARE_TEXT);
        Platform target = ShareSDK.getPlatform(platform);
        if (customizeCallback != null) customizeCallback.onShare(target, params);
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
