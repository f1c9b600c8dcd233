/*
 * Collects per-response settings as mutable fields written by setters and read by getters: two
 * strings, a banner, a brightness override, two screen flags, a share URL and a context menu.
 * There is no validation or synchronization. hasActionHeaders reports whether any action-related
 * value differs from its default. authReason and authScope take no part in that check.
 */
package org.valrivik.platform.android.auth;

import org.valrivik.platform.android.tuple.GenericBanner;
import org.valrivik.platform.android.tuple.RichContextMenu;

public class ServerHeaderCapturer {

    private String authReason;
    private String authScope;
    private GenericBanner genericBanner;
    /**
     * Boxed so that null can mean "no override", which hasActionHeaders relies on.
     */
    private Float overrideBrightness;

    /**
     * Both flags start false, so a flag that is never set never makes hasActionHeaders true.
     */
    private boolean keepScreenOn = false;
    private boolean preventScreenshot = false;

    private String shareUrl;
    private RichContextMenu richContextMenu;

    public void setAuthReason(String reason) {
        this.authReason = reason;
    }

    public String getAuthReason() {
        return authReason;
    }

    public void setAuthScope(String scope) {
        this.authScope = scope;
    }

    public String getAuthScope() {
        return authScope;
    }

    public void setGenericBanner(GenericBanner genericBanner) {
        this.genericBanner = genericBanner;
    }

    public GenericBanner getGenericBanner() {
        return genericBanner;
    }

    public void setOverrideBrightness(Float overrideBrightness) {
        this.overrideBrightness = overrideBrightness;
    }

    public Float getOverrideBrightness() {
        return overrideBrightness;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setPreventScreenshot(boolean preventScreenshot) {
        this.preventScreenshot = preventScreenshot;
    }

    /**
     * Reads the flag stored by setPreventScreenshot.
     */
    public boolean isScreenshotPrevented() {
        return preventScreenshot;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setRichContextMenu(RichContextMenu richContextMenu) {
        this.richContextMenu = richContextMenu;
    }

    public RichContextMenu getRichContextMenu() {
        return richContextMenu;
    }

    /**
     * True if either screen flag is set or any of brightness, banner, share URL or context menu is
     * non-null. Setting only authScope gives false, while an empty shareUrl string still gives
     * true.
     */
    public boolean hasActionHeaders() {
        return keepScreenOn ||
                preventScreenshot ||
                overrideBrightness != null ||
                genericBanner != null ||
                shareUrl != null ||
                richContextMenu != null;
    }
}
