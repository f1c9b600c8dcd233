package org.valrivik.plugin.map.android.utils;

import java.util.Objects;

/**
 * The floor-label image asked for a view of the map: the visible bounds, the image size in pixels
 * and the floor. Equal views are the same request, so the worker's cache answers a camera that did
 * not move without a new download.
 */
public final class OverlayWrapper {
    public final double minLng, minLat, maxLng, maxLat;
    public final int widthPx, heightPx;
    public final int floor;

    public OverlayWrapper(double minLng, double minLat, double maxLng, double maxLat, int widthPx, int heightPx, int floor) {
        this.minLng = minLng;
        this.minLat = minLat;
        this.maxLng = maxLng;
        this.maxLat = maxLat;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.floor = floor;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OverlayWrapper)) return false;
        OverlayWrapper o = (OverlayWrapper) other;
        return minLng == o.minLng && minLat == o.minLat && maxLng == o.maxLng && maxLat == o.maxLat
                && widthPx == o.widthPx && heightPx == o.heightPx && floor == o.floor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minLng, minLat, maxLng, maxLat, widthPx, heightPx, floor);
    }
}
