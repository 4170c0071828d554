// Stand-in for ShareSDK's Platform (a third-party sharing service, not served): share() sends nothing; it
// records the params (getShared(), for a test to read) and reports to the listener on the main looper the outcome
// the run chooses in the system property "sharesdk.outcome": complete (the default), error or cancel.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;
    public static final int SHARE_WXMINIPROGRAM = 11;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final List<ShareParams> shared = new ArrayList<>();
    private PlatformActionListener listener;
    private boolean authValid;

    Platform(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public List<ShareParams> getShared() { return shared; }

    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }

    /** No account is ever authorised through the stand-in. */
    public boolean isAuthValid() { return authValid; }

    /**
     * The stub ignores removeCookie and has no stored account to drop; in ShareSDK, passing true
     * also clears the platform's web login cookies.
     */
    public void removeAccount(boolean removeCookie) { authValid = false; }

    public void share(ShareParams params) {
        shared.add(params);
        final PlatformActionListener l = listener;
        if (l == null) return;
        String outcome = System.getProperty("sharesdk.outcome", "complete");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (outcome.equals("error")) l.onError(this, ACTION_SHARE, new IllegalStateException("分享失败"));
            else if (outcome.equals("cancel")) l.onCancel(this, ACTION_SHARE);
            else l.onComplete(this, ACTION_SHARE, new HashMap<>());
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private Bitmap imageData;
        private String videoUrl;
        private int shareType;
        private String wxUserName;
        private String wxPath;
        private int wxMiniProgramType;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public String getVideoUrl() { return videoUrl; }
        public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getWxUserName() { return wxUserName; }
        public void setWxUserName(String wxUserName) { this.wxUserName = wxUserName; }
        public String getWxPath() { return wxPath; }
        public void setWxPath(String wxPath) { this.wxPath = wxPath; }
        public int getWxMiniProgramType() { return wxMiniProgramType; }
        public void setWxMiniProgramType(int wxMiniProgramType) { this.wxMiniProgramType = wxMiniProgramType; }
    }
}
