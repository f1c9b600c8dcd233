package org.valrivik.plugin.directory.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface DirectoryService {
  /**
   * Gets the directory configuration information.
   * 
   * @param request request data
   */
  void getDirectoryConfig(DirectoryConfigRequest request, ServiceMethodCallback<DirectoryConfigResponse>callback);

  /**
   * Runs a directory search. The callback receives the status, the results and an optional
   * pagination cookie.
   */
  void searchGenericDirectory(DirectorySearchRequest2 request, ServiceMethodCallback<DirectorySearchResponse2>callback);

  /**
   * Gets a single directory entry.
   * 
   * @param request request data
   */
  void getPerson(DirectoryPersonRequest request, ServiceMethodCallback<DirectoryPersonResponse>callback);
}
