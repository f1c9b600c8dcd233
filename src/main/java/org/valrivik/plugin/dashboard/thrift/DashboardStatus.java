/*
 * Maps the dashboard status code 200 to OK; findByValue returns null for any other code.
 */
package org.valrivik.plugin.dashboard.thrift;

public enum DashboardStatus {
    OK(200);

    public final int value;

    DashboardStatus(int value) {
        this.value = value;
    }

    public static DashboardStatus findByValue(int value) {
        switch (value) {
            case 200: return OK;
            default: return null;
        }
    }
}
