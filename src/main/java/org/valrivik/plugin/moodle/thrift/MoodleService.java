/*
 * Declares the asynchronous calls of a Moodle service client. Each method sends one request struct
 * and returns nothing. Its typed response or failure arrives later through a Thrifty
 * ServiceMethodCallback, whose onSuccess or onError receives the outcome.
 */
package org.valrivik.plugin.moodle.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

public interface MoodleService {
  /**
   * Shares its request and response types with addPost, so both calls carry the same fields.
   */
  void addDiscussion(MoodleForumAddRequest2 request,
      ServiceMethodCallback<MoodleForumAddResponse2> callback);

  void addPost(MoodleForumAddRequest2 request,
      ServiceMethodCallback<MoodleForumAddResponse2> callback);

  void getAssignmentDetails(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleAssignmentDetailsResponse2> callback);

  /**
   * Like most of the getters here, takes a single-id request.
   */
  void getAssignments(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleCourseAssignmentsResponse2> callback);

  /**
   * Alone among these calls, takes an optional-id request.
   */
  void getCourseList(MoodleOptionalIdRequest request,
      ServiceMethodCallback<MoodleCourseListResponse> callback);

  void getDiscussions(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleForumDiscussionsResponse2> callback);

  void getMoodleFolder(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleFolderResponse> callback);

  void getMoodleGrades(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleCourseGradesResponse2> callback);

  void getPosts(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleForumPostsResponse2> callback);

  void getSections(MoodleCourseSectionsRequest2 request,
      ServiceMethodCallback<MoodleCourseSectionsResponse2> callback);

  void printFile(MoodlePrintFileRequest2 request,
      ServiceMethodCallback<MoodlePrintFileResponse2> callback);

  void trackViewResource(MoodleTrackingRequest request,
      ServiceMethodCallback<MoodleTrackingResponse> callback);
}
