package org.valrivik.plugin.beacons.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface BeaconsService {
  /**
   * Gets the given groups with their regions, and the screen's title.
   *
   * @param request request data
   */
  void getRegions(BeaconRegionRequest request, ServiceMethodCallback<BeaconRegionResponse>callback);

  /**
   * Tells that the device now monitors the group's regions.
   *
   * @param request request data
   */
  void startedMonitoringGroup(BeaconGroupMonitoringRequest request, ServiceMethodCallback<BeaconGroupMonitoringResponse>callback);

  /**
   * Tells that the device no longer monitors the group's regions.
   *
   * @param request request data
   */
  void stoppedMonitoringGroup(BeaconGroupMonitoringRequest request, ServiceMethodCallback<BeaconGroupMonitoringResponse>callback);

  /**
   * Reports that the device entered a monitored region.
   *
   * @param request request data
   */
  void enteredRegion(BeaconDiscoveryRequest request, ServiceMethodCallback<BeaconDiscoveryResponse>callback);

  /**
   * Reports that the device left a monitored region.
   *
   * @param request request data
   */
  void exitedRegion(BeaconDiscoveryRequest request, ServiceMethodCallback<BeaconDiscoveryResponse>callback);

  /**
   * Gets the BLE reader authentication's key and user identifier.
   */
  void getBleAuthConfig(ServiceMethodCallback<BleAuthConfigResponse>callback);
}
