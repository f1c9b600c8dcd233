package org.valrivik.plugin.isacademia.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface IsAcademiaService {
  /**
   * Gets the study periods between two timestamps, with the settings pages' URLs.
   *
   * @param request request data
   */
  void getSchedule2(ScheduleRequest2 request, ServiceMethodCallback<ScheduleResponse2>callback);

  /**
   * Gets the key of the user's ICS subscription link.
   */
  void getIcs(ServiceMethodCallback<IsaIcsResponse>callback);

  /**
   * Gets the user's grades.
   *
   * @param request request data
   */
  void getGrades2(IsaGradesRequest2 request, ServiceMethodCallback<IsaGradesResponse2>callback);
}
