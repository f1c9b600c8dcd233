/*
 * Holds a response of type T together with an optional state of type S and optional UI directives.
 * The directives are a banner, a screen brightness override, keep-screen-on and
 * screenshot-blocking flags, a share URL and a context menu. Only the wrapped-response, banner and
 * state setters return this for chaining; the rest return void.
 */
package org.valrivik.platform.android.io;

import androidx.annotation.Nullable;

import org.valrivik.platform.android.tuple.GenericBanner;
import org.valrivik.platform.android.tuple.RichContextMenu;

public class ServerResponseWrapper<T, S> {
    @Nullable
    private GenericBanner genericBanner;
    @Nullable
    private S state;
    /**
     * Null means no brightness override is requested.
     */
    @Nullable
    private Float overrideBrightness;
    /**
     * Both flags start false until set.
     */
    private boolean keepScreenOn = false;
    private boolean preventScreenshot = false;
    /**
     * Null means there is nothing to share.
     */
    @Nullable
    private String shareUrl;
    @Nullable
    private RichContextMenu richContextMenu;

    private T wrappedResponse;
    public ServerResponseWrapper(T wrappedResponse) {
        this.wrappedResponse = wrappedResponse;
    }

    /**
     * Replaces the wrapped response in place and returns this same wrapper.
     */
    public ServerResponseWrapper<T, S> setWrappedResponse(T wrappedResponse) {
        this.wrappedResponse = wrappedResponse;
        return this;
    }

    public T getWrappedResponse() {
        return wrappedResponse;
    }

    public ServerResponseWrapper<T, S> setGenericBanner(@Nullable GenericBanner genericBanner) {
        this.genericBanner = genericBanner;
        return this;
    }

    public @Nullable GenericBanner getGenericBanner() {
        return genericBanner;
    }

    public ServerResponseWrapper<T, S> setState(@Nullable S state) {
        this.state = state;
        return this;
    }

    public @Nullable S getState() {
        return state;
    }

    /**
     * Returns void, unlike the chainable setters, so it cannot continue a setter chain.
     */
    public void setOverrideBrightness(@Nullable Float brightness) {
        overrideBrightness = brightness;
    }

    public @Nullable Float getOverrideBrightness() {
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

    public boolean isScreenshotPrevented() {
        return preventScreenshot;
    }

    public void setShareUrl(@Nullable String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public @Nullable String getShareUrl() {
        return shareUrl;
    }

    public void setRichContextMenu(@Nullable RichContextMenu richContextMenu) {
        this.richContextMenu = richContextMenu;
    }

    public @Nullable RichContextMenu getRichContextMenu() {
        return richContextMenu;
    }
}
