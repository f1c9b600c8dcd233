/*
 * Declares the asynchronous map calls: each method takes a request struct where one is needed,
 * plus a callback typed to that call's response struct, and returns nothing. Results arrive only
 * through the callback.
 */
package org.valrivik.plugin.map.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface MapService {
    /**
     * Takes no request struct, only the callback for the floors response.
     */
    void getBuildingFloors(
        ServiceMethodCallback<MapBuildingFloorsResponse> callback
    );

    /**
     * Its reply is the status-and-items struct MapSearchResponse2, while search3 replies with
     * MapSearchResponse3's entries.
     */
    void search2(MapSearchRequest2 request,
                ServiceMethodCallback<MapSearchResponse2> callback);

    void search3(MapSearchRequest3 request,
                ServiceMethodCallback<MapSearchResponse3> callback);

    void getLayers2(
        ServiceMethodCallback<MapLayersResponse2> callback
    );

    void getMapLayerItems2(MapLayerItemsRequest2 request,
                          ServiceMethodCallback<MapLayerItemsResponse2> callback);

    void computeMapRoute(MapRouteRequest request,
            ServiceMethodCallback<MapRouteResponse> callback);

    void getMapTileSet(MapTileSetRequest request,
            ServiceMethodCallback<MapTileSetReply> callback);

    void getNavigationData(MapGetNavigationDataRequest request,
            ServiceMethodCallback<MapGetNavigationDataResponse> callback);

    void saveMapNode(MapSaveNodeRequest request,
            ServiceMethodCallback<MapSaveNodeResponse> callback);

    void saveMapSegment(MapSaveSegmentRequest request,
            ServiceMethodCallback<MapSaveSegmentResponse> callback);

    /**
     * saveBuildingFloor and saveMapLayerItem share MapSaveDataResponse, unlike the node and
     * segment saves.
     */
    void saveBuildingFloor(MapSaveBuildingFloorRequest request,
            ServiceMethodCallback<MapSaveDataResponse> callback);

    void saveMapLayerItem(MapSaveLayerItemRequest request,
            ServiceMethodCallback<MapSaveDataResponse> callback);

}
