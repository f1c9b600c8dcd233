package org.valrivik.plugin.transport.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface TransportService {
  /**
   * Gets the server's default stations.
   */
  void getDefaultStations(ServiceMethodCallback<TransportDefaultStationsResponse>callback);

  /**
   * Finds the stations whose name matches the request's.
   * 
   * @param request request data
   */
  void searchStations(TransportStationSearchRequest request, ServiceMethodCallback<TransportStationSearchResponse>callback);

  /**
   * Gets one station by id.
   * 
   * @param request request data
   */
  void getStationDetail(TransportStationDetailRequest request, ServiceMethodCallback<TransportStation>callback);

  /**
   * Finds the next trips from one station to another.
   * 
   * @param request request data
   */
  void searchTrips(TransportTripSearchRequest request, ServiceMethodCallback<TransportTripSearchResponse>callback);
}
