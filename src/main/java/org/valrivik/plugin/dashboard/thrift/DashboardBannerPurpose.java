package org.valrivik.plugin.dashboard.thrift;

/**
 * Why a dashboard banner is shown. Carried as a plain i32 on the wire (DashboardBanner field 3).
 */
public enum DashboardBannerPurpose {
    INFORMATION(0),

    WARNING(1),

    EMERGENCY(2);

    public final int value;

    DashboardBannerPurpose(int value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value, so callers must handle null.
     */
    public static DashboardBannerPurpose findByValue(int value) {
        switch (value) {
            case 0: return INFORMATION;
            case 1: return WARNING;
            case 2: return EMERGENCY;
            default: return null;
        }
    }
}
