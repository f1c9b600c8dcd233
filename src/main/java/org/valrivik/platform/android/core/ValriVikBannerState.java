package org.valrivik.platform.android.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers which banners the user closed. Each banner has a tag and a version: a closed banner
 * shows again once the subclass gives it a higher version.
 */
public abstract class ValriVikBannerState extends ValriVikStorage {
    private static final String HIDDEN_VERSION_PREFIX = "HIDDEN_BANNER_";

    /**
     * Puts each banner tag with its version, in display order.
     */
    protected abstract void provideBanners(Map<String, Integer> banners);

    private Map<String, Integer> banners() {
        Map<String, Integer> banners = new LinkedHashMap<>();
        provideBanners(banners);
        return banners;
    }

    public void hideBanner(String tag) {
        Integer version = banners().get(tag);
        storage.edit().putInt(HIDDEN_VERSION_PREFIX + tag, version == null ? 0 : version).apply();
    }

    public Iterable<String> getBannersToDisplay() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Integer> banner : banners().entrySet()) {
            if (storage.getInt(HIDDEN_VERSION_PREFIX + banner.getKey(), -1) < banner.getValue()) {
                result.add(banner.getKey());
            }
        }
        return result;
    }
}
