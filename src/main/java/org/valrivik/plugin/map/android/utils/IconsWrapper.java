package org.valrivik.plugin.map.android.utils;

import java.util.Objects;

/**
 * The marker icon of one layer and the file it is saved to (MapMainWorker.getLayerThumbPath).
 */
public final class IconsWrapper {
    public final String layerId;
    public final String filePath;

    public IconsWrapper(String layerId, String filePath) {
        this.layerId = layerId;
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IconsWrapper)) return false;
        IconsWrapper o = (IconsWrapper) other;
        return Objects.equals(layerId, o.layerId) && Objects.equals(filePath, o.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(layerId, filePath);
    }
}
