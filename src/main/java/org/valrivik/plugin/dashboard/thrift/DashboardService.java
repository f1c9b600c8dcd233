/*
 * Declares the dashboard's five remote operations in asynchronous form: each takes its request as
 * p0 where it has one, plus a callback that later receives the typed response or an error, and
 * returns nothing itself.
 */
package org.valrivik.plugin.dashboard.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface DashboardService {
    void getConfig(ServiceMethodCallback<DashboardConfigResponse> p0);

    void getPluginUrl(DashboardPluginUrlRequest p0, ServiceMethodCallback<DashboardPluginUrlResponse> p1);

    void getWidgetData(DashboardWidgetRequest p0, ServiceMethodCallback<DashboardWidgetResponse> p1);

    void getDashboardSections(DashboardSectionsRequest p0, ServiceMethodCallback<DashboardSectionsResponse> p1);

    void getDashboardSectionItems(DashboardSectionItemsRequest p0, ServiceMethodCallback<DashboardSectionItemsResponse> p1);
}
