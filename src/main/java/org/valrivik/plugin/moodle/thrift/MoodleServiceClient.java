/*
 * Implements the MoodleService calls as an asynchronous Thrift client built on Thrifty's
 * AsyncClientBase. Each public service method wraps its request and callback in a MethodCall
 * subclass and enqueues it; the base class later calls that object's send to write the arguments
 * and receive to parse the reply, then reports the outcome to the callback. Every call class
 * writes its one request as struct field 1 of an "args" struct. It reads the reply struct looking
 * only for field 0, and throws MISSING_RESULT when that field never arrives. The call classes keep
 * no state beyond their final request, so each enqueued call is independent of the others.
 */
package org.valrivik.plugin.moodle.thrift;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.AsyncClientBase;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.ServiceMethodCallback;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Client for the `MoodleService`.
 */
public class MoodleServiceClient extends AsyncClientBase implements MoodleService {
  /**
   * The protocol and listener go straight to AsyncClientBase, which owns the transport and the
   * queue that every enqueue call below feeds.
   */
  public MoodleServiceClient(Protocol protocol, Listener listener) {
    super(protocol, listener);
  }

  /**
   * Returns as soon as the call is queued; the response or any failure reaches the caller only
   * through the callback, later and on the base class's worker.
   */
  @Override
  public void getCourseList(MoodleOptionalIdRequest request,
      ServiceMethodCallback<MoodleCourseListResponse> callback) {
    // A null request makes the call's constructor throw NullPointerException here, before anything
    // is queued, so the callback is never invoked for that case.
    final GetCourseListCall call = new GetCourseListCall(request, callback);
    // Calls are handed over in the order these methods are invoked.
    enqueue(call);
  }

  /**
   * Follows the same enqueue-and-return pattern as getCourseList, with its own request and
   * response types.
   */
  @Override
  public void getSections(MoodleCourseSectionsRequest2 request,
      ServiceMethodCallback<MoodleCourseSectionsResponse2> callback) {
    final GetSectionsCall call = new GetSectionsCall(request, callback);
    enqueue(call);
  }

  /**
   * Same pattern; the printed-file result arrives only through the callback.
   */
  @Override
  public void printFile(MoodlePrintFileRequest2 request,
      ServiceMethodCallback<MoodlePrintFileResponse2> callback) {
    final PrintFileCall call = new PrintFileCall(request, callback);
    enqueue(call);
  }

  /**
   * Uses the shared MoodleSimpleIdRequest type, as do getAssignments, getAssignmentDetails,
   * getDiscussions, getPosts and getMoodleFolder.
   */
  @Override
  public void getMoodleGrades(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleCourseGradesResponse2> callback) {
    final GetMoodleGradesCall call = new GetMoodleGradesCall(request, callback);
    enqueue(call);
  }

  @Override
  public void getAssignments(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleCourseAssignmentsResponse2> callback) {
    final GetAssignmentsCall call = new GetAssignmentsCall(request, callback);
    enqueue(call);
  }

  /**
   * Queued like the others; nothing is sent on the calling thread.
   */
  @Override
  public void getAssignmentDetails(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleAssignmentDetailsResponse2> callback) {
    final GetAssignmentDetailsCall call = new GetAssignmentDetailsCall(request, callback);
    enqueue(call);
  }

  @Override
  public void getDiscussions(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleForumDiscussionsResponse2> callback) {
    final GetDiscussionsCall call = new GetDiscussionsCall(request, callback);
    enqueue(call);
  }

  @Override
  public void getPosts(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleForumPostsResponse2> callback) {
    final GetPostsCall call = new GetPostsCall(request, callback);
    enqueue(call);
  }

  /**
   * addDiscussion and addPost take the same request type and return the same response type; only
   * the method name sent on the wire tells them apart.
   */
  @Override
  public void addDiscussion(MoodleForumAddRequest2 request,
      ServiceMethodCallback<MoodleForumAddResponse2> callback) {
    final AddDiscussionCall call = new AddDiscussionCall(request, callback);
    enqueue(call);
  }

  @Override
  public void addPost(MoodleForumAddRequest2 request,
      ServiceMethodCallback<MoodleForumAddResponse2> callback) {
    final AddPostCall call = new AddPostCall(request, callback);
    enqueue(call);
  }

  @Override
  public void getMoodleFolder(MoodleSimpleIdRequest request,
      ServiceMethodCallback<MoodleFolderResponse> callback) {
    final GetMoodleFolderCall call = new GetMoodleFolderCall(request, callback);
    enqueue(call);
  }

  /**
   * Same enqueue pattern; the tracking reply still has to contain field 0 or the callback gets a
   * MISSING_RESULT error.
   */
  @Override
  public void trackViewResource(MoodleTrackingRequest request,
      ServiceMethodCallback<MoodleTrackingResponse> callback) {
    final TrackViewResourceCall call = new TrackViewResourceCall(request, callback);
    enqueue(call);
  }

  /**
   * Holds one getCourseList request and knows how to serialize it and parse the matching reply;
   * the eleven other call classes below repeat this layout with different names and types.
   */
  public static final class GetCourseListCall extends MethodCall<MoodleCourseListResponse> {
    /**
     * Final and set once in the constructor, so send always writes the request given at
     * construction.
     */
    public final MoodleOptionalIdRequest request;

    public GetCourseListCall(MoodleOptionalIdRequest request,
        ServiceMethodCallback<MoodleCourseListResponse> callback) {
      // The name is the method name sent on the wire, and 1 is the Thrift CALL message type; super
      // must run first in Java, so the null check can only follow it.
      super("getCourseList", (byte) 1, callback);

      // Fails fast on a null request so send never has to write a missing struct.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // Writes the arguments struct: a single field with id 1 and Thrift type 12 (struct), then
      // the stop marker that ends the struct.
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The request type's ADAPTER writes the request's own fields nested inside field 1.
      MoodleOptionalIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      // Without the stop field the reader on the other side could not tell where the argument
      // fields end.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleCourseListResponse receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      // Stays null until a usable field 0 is read; the null check after the loop relies on that.
      MoodleCourseListResponse result = null;
      protocol.readStructBegin();
      // Reads fields until the stop marker, whatever their order, so the reply may carry fields in
      // any sequence.
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        // Type id 0 is the Thrift stop marker, the only way this loop exits normally.
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          // Field 0 holds the successful return value; if field 0 appears more than once, the last
          // struct read wins.
          case 0:
            if (field.typeId == (byte) 12) {
              result = MoodleCourseListResponse.ADAPTER.read(protocol);
            } else {
              // A field 0 with a type other than struct is skipped, leaving result null unless a
              // later field 0 is a struct.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Every other field id is consumed and dropped, so ProtocolUtil.skip keeps the read
            // position aligned for the next field header.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Paired with readFieldBegin for each field, as protocols with field framing expect.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // For example, a reply containing only a field 1 struct is fully skipped, result stays null,
      // and the caller's callback receives this exception rather than a value.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Same structure as GetCourseListCall, carrying a MoodleCourseSectionsRequest2 and expecting a
   * MoodleCourseSectionsResponse2.
   */
  public static final class GetSectionsCall extends MethodCall<MoodleCourseSectionsResponse2> {
    public final MoodleCourseSectionsRequest2 request;

    public GetSectionsCall(MoodleCourseSectionsRequest2 request,
        ServiceMethodCallback<MoodleCourseSectionsResponse2> callback) {
      // Sends under the name "getSections" as a CALL message.
      super("getSections", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      // The request is always field 1 of type struct, matching every other call in this client.
      protocol.writeFieldBegin("request", 1, (byte) 12);
      MoodleCourseSectionsRequest2.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleCourseSectionsResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      // Null until a struct-typed field 0 is read.
      MoodleCourseSectionsResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // The adapter reads the nested response struct, consuming it up to its own stop
              // marker.
              result = MoodleCourseSectionsResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown or non-result fields are skipped rather than rejected.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A reply with no usable field 0 becomes a MISSING_RESULT error.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Carries a MoodlePrintFileRequest2 and parses a MoodlePrintFileResponse2; otherwise identical
   * to the other call classes.
   */
  public static final class PrintFileCall extends MethodCall<MoodlePrintFileResponse2> {
    public final MoodlePrintFileRequest2 request;

    public PrintFileCall(MoodlePrintFileRequest2 request,
        ServiceMethodCallback<MoodlePrintFileResponse2> callback) {
      // "printFile" is the method name written in the message header.
      super("printFile", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      // Field id 1, type 12, as in every send in this client.
      protocol.writeFieldBegin("request", 1, (byte) 12);
      MoodlePrintFileRequest2.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodlePrintFileResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodlePrintFileResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        // Each iteration reads one field header; type 0 ends the loop.
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              result = MoodlePrintFileResponse2.ADAPTER.read(protocol);
            } else {
              // A mistyped field 0 is consumed so the stream stays readable, but it does not set a
              // result.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Only a successfully read struct can get past this check.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by getMoodleGrades; writes a MoodleSimpleIdRequest and reads a
   * MoodleCourseGradesResponse2.
   */
  public static final class GetMoodleGradesCall extends MethodCall<MoodleCourseGradesResponse2> {
    public final MoodleSimpleIdRequest request;

    public GetMoodleGradesCall(MoodleSimpleIdRequest request,
        ServiceMethodCallback<MoodleCourseGradesResponse2> callback) {
      // The name passed here is what identifies the grades method on the wire, because the request
      // type is shared with five other calls.
      super("getMoodleGrades", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // Serialized by MoodleSimpleIdRequest.ADAPTER, the same adapter used by the other simple-id
      // calls.
      MoodleSimpleIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleCourseGradesResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleCourseGradesResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Field 0 with struct type is decoded as the grades response.
              result = MoodleCourseGradesResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throwing here sends the error to the callback instead of delivering a null response.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by getAssignments; same shape as the other call classes, with
   * MoodleCourseAssignmentsResponse2 as the result.
   */
  public static final class GetAssignmentsCall extends MethodCall<MoodleCourseAssignmentsResponse2> {
    public final MoodleSimpleIdRequest request;

    public GetAssignmentsCall(MoodleSimpleIdRequest request,
        ServiceMethodCallback<MoodleCourseAssignmentsResponse2> callback) {
      // Message name "getAssignments" with the CALL type 1.
      super("getAssignments", (byte) 1, callback);

      // Checked after super because Java requires the super call to come first.
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      MoodleSimpleIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleCourseAssignmentsResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      // Reset per reply, since each receive call starts with its own local result.
      MoodleCourseAssignmentsResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Only the struct-typed field 0 sets the result.
              result = MoodleCourseAssignmentsResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // For example, an empty reply struct, which is only a stop marker, ends the loop at once and
      // lands here.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by getAssignmentDetails; parses a MoodleAssignmentDetailsResponse2 from field 0.
   */
  public static final class GetAssignmentDetailsCall extends MethodCall<MoodleAssignmentDetailsResponse2> {
    public final MoodleSimpleIdRequest request;

    public GetAssignmentDetailsCall(MoodleSimpleIdRequest request,
        ServiceMethodCallback<MoodleAssignmentDetailsResponse2> callback) {
      // Sent as "getAssignmentDetails" with the CALL message type.
      super("getAssignmentDetails", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      // One argument field, id 1, struct type, then the stop marker.
      protocol.writeFieldBegin("request", 1, (byte) 12);
      MoodleSimpleIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleAssignmentDetailsResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleAssignmentDetailsResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            // Type 12 marks a struct; any other type for field 0 is skipped.
            if (field.typeId == (byte) 12) {
              result = MoodleAssignmentDetailsResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // No value means the callback gets a MISSING_RESULT ThriftException.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by getDiscussions; parses a MoodleForumDiscussionsResponse2.
   */
  public static final class GetDiscussionsCall extends MethodCall<MoodleForumDiscussionsResponse2> {
    public final MoodleSimpleIdRequest request;

    public GetDiscussionsCall(MoodleSimpleIdRequest request,
        ServiceMethodCallback<MoodleForumDiscussionsResponse2> callback) {
      // "getDiscussions" names the method; 1 is the CALL message type.
      super("getDiscussions", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // Written through the shared MoodleSimpleIdRequest adapter.
      MoodleSimpleIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleForumDiscussionsResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleForumDiscussionsResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Read through the discussions response adapter, which consumes the nested struct.
              result = MoodleForumDiscussionsResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // All fields other than 0 are skipped.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The loop can finish without a result, and this check turns that into an error.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by getPosts; parses a MoodleForumPostsResponse2.
   */
  public static final class GetPostsCall extends MethodCall<MoodleForumPostsResponse2> {
    public final MoodleSimpleIdRequest request;

    public GetPostsCall(MoodleSimpleIdRequest request,
        ServiceMethodCallback<MoodleForumPostsResponse2> callback) {
      // Sent as "getPosts" with the CALL message type.
      super("getPosts", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The request travels as field 1 in the args struct.
      MoodleSimpleIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleForumPostsResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleForumPostsResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Struct-typed field 0 becomes the posts response.
              result = MoodleForumPostsResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A missing or mistyped field 0 ends here with MISSING_RESULT.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by addDiscussion; shares MoodleForumAddRequest2 and MoodleForumAddResponse2 with
   * AddPostCall.
   */
  public static final class AddDiscussionCall extends MethodCall<MoodleForumAddResponse2> {
    public final MoodleForumAddRequest2 request;

    public AddDiscussionCall(MoodleForumAddRequest2 request,
        ServiceMethodCallback<MoodleForumAddResponse2> callback) {
      // "addDiscussion" is the only thing that distinguishes this message from addPost.
      super("addDiscussion", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // Same adapter and field layout as AddPostCall.
      MoodleForumAddRequest2.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleForumAddResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleForumAddResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Decoded with the same response adapter AddPostCall uses.
              result = MoodleForumAddResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Raises MISSING_RESULT when the reply carries no usable result.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by addPost; identical to AddDiscussionCall apart from the method name.
   */
  public static final class AddPostCall extends MethodCall<MoodleForumAddResponse2> {
    public final MoodleForumAddRequest2 request;

    public AddPostCall(MoodleForumAddRequest2 request,
        ServiceMethodCallback<MoodleForumAddResponse2> callback) {
      // "addPost" is written in the message header; the argument bytes match AddDiscussionCall for
      // an equal request.
      super("addPost", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // Field 1, struct type, via the forum-add request adapter.
      MoodleForumAddRequest2.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleForumAddResponse2 receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleForumAddResponse2 result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Struct-typed field 0 is read as the add response.
              result = MoodleForumAddResponse2.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A reply without field 0 is reported as an error instead of as a null response.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by getMoodleFolder; parses a MoodleFolderResponse.
   */
  public static final class GetMoodleFolderCall extends MethodCall<MoodleFolderResponse> {
    public final MoodleSimpleIdRequest request;

    public GetMoodleFolderCall(MoodleSimpleIdRequest request,
        ServiceMethodCallback<MoodleFolderResponse> callback) {
      // Sent as "getMoodleFolder" with the CALL message type.
      super("getMoodleFolder", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // Uses the shared simple-id request adapter.
      MoodleSimpleIdRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleFolderResponse receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleFolderResponse result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Field 0 of struct type becomes the folder response.
              result = MoodleFolderResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // No folder response read means a MISSING_RESULT error for the callback.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }

  /**
   * Queued by trackViewResource; writes a MoodleTrackingRequest and expects a
   * MoodleTrackingResponse.
   */
  public static final class TrackViewResourceCall extends MethodCall<MoodleTrackingResponse> {
    public final MoodleTrackingRequest request;

    public TrackViewResourceCall(MoodleTrackingRequest request,
        ServiceMethodCallback<MoodleTrackingResponse> callback) {
      // "trackViewResource" names the method; 1 is the CALL message type.
      super("trackViewResource", (byte) 1, callback);

      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The tracking request is nested as field 1 of the args struct.
      MoodleTrackingRequest.ADAPTER.write(protocol, this.request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleTrackingResponse receive(Protocol protocol, MessageMetadata metadata) throws
        Exception {
      MoodleTrackingResponse result = null;
      protocol.readStructBegin();
      while (true) {
        final FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == (byte) 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == (byte) 12) {
              // Field 0 of struct type becomes the tracking response.
              result = MoodleTrackingResponse.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Other fields are skipped so reading can continue to the stop marker.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // As with every call here, the reply must carry a struct-typed field 0 or the callback
      // receives MISSING_RESULT.
      if (result == null) {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT,
            "Missing result");
      }
      return result;
    }
  }
}
