/*
 * Holds one assignment's details as an immutable value that travels two ways: as a Thrift struct
 * through the nested adapter, and as an Android Parcelable through writeToParcel and CREATOR.
 * Values are assembled in the Builder, whose setters reject null for the five required fields and
 * whose build checks that all five are set before calling the private constructor. The adapter's
 * read takes fields in whatever order they arrive, hands each known one to a Builder and ends with
 * build, so a stream lacking a required field fails there. The Parcel path writes and reads all
 * thirteen fields by position in one fixed order and does not go through the Builder's checks.
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MoodleAssignmentDetails2 implements Struct, Parcelable {
  /**
   * Passed to every readValue call so the Parcel can load the classes of nested values such as
   * grader, the enum and the list elements.
   */
  private static final ClassLoader CLASS_LOADER = MoodleAssignmentDetails2.class.getClassLoader();


  /**
   * Shared adapter used by write(Protocol) below; decoding from a Protocol goes through
   * ADAPTER.read, which builds through a Builder.
   */
  public static final Adapter<MoodleAssignmentDetails2, Builder> ADAPTER = new MoodleAssignmentDetails2Adapter();

  /**
   * Android uses this to rebuild instances from a Parcel; both methods only delegate to the
   * private Parcel constructor or allocate an array.
   */
  public static final Parcelable.Creator<MoodleAssignmentDetails2> CREATOR = new Parcelable.Creator<MoodleAssignmentDetails2>() {
    @Override
    public MoodleAssignmentDetails2 createFromParcel(Parcel in) {
      return new MoodleAssignmentDetails2(in);
    }

    @Override
    public MoodleAssignmentDetails2[] newArray(int size) {
      return new MoodleAssignmentDetails2[size];
    }
  };

  /**
   * Required: build refuses to run while this is null. Carried as Thrift field 110.
   */
  public final String id;

  /**
   * Required, Thrift field 111.
   */
  public final String name;

  /**
   * Required, Thrift field 1.
   */
  public final String submissionStatusString;

  /**
   * Optional, Thrift field 2; null means the field was absent on the wire.
   */
  public final String grade;

  /**
   * Optional nested struct, Thrift field 3, encoded and decoded through MoodlePerson2.ADAPTER.
   */
  public final MoodlePerson2 grader;

  public final String feedbackHtml;

  /**
   * Required list, Thrift field 5; wrapped read-only when built, with element order kept as
   * received.
   */
  public final List<MoodleFile2> attachments;

  /**
   * Required enum, carried on the wire as its int value in field 6; reading rejects ints the enum
   * does not know.
   */
  public final MoodleAssignmentStatus submissionStatus;

  public final String detailsHtml;

  /**
   * Optional 64-bit value, Thrift field 8; boxed so that null can mean absent.
   */
  public final Long dueDate;

  /**
   * Optional list, Thrift field 9; null (absent) is kept distinct from an empty list.
   */
  public final List<MoodleFile2> originalAttachments;

  public final String feedbackComment;

  public final String details;

  private MoodleAssignmentDetails2(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.submissionStatusString = builder.submissionStatusString;
    this.grade = builder.grade;
    this.grader = builder.grader;
    this.feedbackHtml = builder.feedbackHtml;
    // Safe to wrap without a null check because build has already rejected a missing attachments
    // list.
    this.attachments = Collections.unmodifiableList(builder.attachments);
    this.submissionStatus = builder.submissionStatus;
    this.detailsHtml = builder.detailsHtml;
    this.dueDate = builder.dueDate;
    // Null is kept as null because Collections.unmodifiableList throws on a null argument and this
    // field is optional.
    this.originalAttachments = builder.originalAttachments == null ? null : Collections.unmodifiableList(builder.originalAttachments);
    this.feedbackComment = builder.feedbackComment;
    this.details = builder.details;
  }

  /**
   * Reads must follow exactly the order writeToParcel writes; moving one line on either side
   * shifts every later value, giving wrong fields or a ClassCastException. This path skips the
   * Builder, so no required-field checks run here.
   */
  private MoodleAssignmentDetails2(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.submissionStatusString = (String) in.readValue(CLASS_LOADER);
    this.grade = (String) in.readValue(CLASS_LOADER);
    this.grader = (MoodlePerson2) in.readValue(CLASS_LOADER);
    this.feedbackHtml = (String) in.readValue(CLASS_LOADER);
    this.attachments = (List<MoodleFile2>) in.readValue(CLASS_LOADER);
    this.submissionStatus = (MoodleAssignmentStatus) in.readValue(CLASS_LOADER);
    this.detailsHtml = (String) in.readValue(CLASS_LOADER);
    this.dueDate = (Long) in.readValue(CLASS_LOADER);
    this.originalAttachments = (List<MoodleFile2>) in.readValue(CLASS_LOADER);
    this.feedbackComment = (String) in.readValue(CLASS_LOADER);
    this.details = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeValue(id);
    parcel.writeValue(name);
    parcel.writeValue(submissionStatusString);
    parcel.writeValue(grade);
    parcel.writeValue(grader);
    parcel.writeValue(feedbackHtml);
    parcel.writeValue(attachments);
    parcel.writeValue(submissionStatus);
    parcel.writeValue(detailsHtml);
    parcel.writeValue(dueDate);
    parcel.writeValue(originalAttachments);
    parcel.writeValue(feedbackComment);
    parcel.writeValue(details);
  }

  @Override
  public int describeContents() {
    // Zero declares no special contents such as file descriptors in the parcel.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof MoodleAssignmentDetails2)) {
      return false;
    }
    MoodleAssignmentDetails2 other = (MoodleAssignmentDetails2) o;
    return (this.id == other.id || this.id.equals(other.id))
        && (this.name == other.name || this.name.equals(other.name))
        && (this.submissionStatusString == other.submissionStatusString || this.submissionStatusString.equals(other.submissionStatusString))
        && (this.grade == other.grade || (this.grade != null && this.grade.equals(other.grade)))
        && (this.grader == other.grader || (this.grader != null && this.grader.equals(other.grader)))
        && (this.feedbackHtml == other.feedbackHtml || (this.feedbackHtml != null && this.feedbackHtml.equals(other.feedbackHtml)))
        && (this.attachments == other.attachments || this.attachments.equals(other.attachments))
        && (this.submissionStatus == other.submissionStatus || this.submissionStatus.equals(other.submissionStatus))
        && (this.detailsHtml == other.detailsHtml || (this.detailsHtml != null && this.detailsHtml.equals(other.detailsHtml)))
        && (this.dueDate == other.dueDate || (this.dueDate != null && this.dueDate.equals(other.dueDate)))
        && (this.originalAttachments == other.originalAttachments || (this.originalAttachments != null && this.originalAttachments.equals(other.originalAttachments)))
        && (this.feedbackComment == other.feedbackComment || (this.feedbackComment != null && this.feedbackComment.equals(other.feedbackComment)))
        && (this.details == other.details || (this.details != null && this.details.equals(other.details)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in turn, XORs in its hash (0 for a null
    // optional field) and multiplies by a constant, wrapping on int overflow. Because each step is
    // multiplied before the next, field order matters: swapping the values of name and id changes
    // the result. It uses the same fields as equals, so equal objects hash alike.
    int hashCode = (int) 16777619;
    hashCode ^= this.id.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= this.name.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= this.submissionStatusString.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.grade == null) ? 0 : this.grade.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.grader == null) ? 0 : this.grader.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.feedbackHtml == null) ? 0 : this.feedbackHtml.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= this.attachments.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= this.submissionStatus.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.detailsHtml == null) ? 0 : this.detailsHtml.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.dueDate == null) ? 0 : this.dueDate.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.originalAttachments == null) ? 0 : this.originalAttachments.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.feedbackComment == null) ? 0 : this.feedbackComment.hashCode();
    hashCode *= (int) 2166136261L;
    hashCode ^= (this.details == null) ? 0 : this.details.hashCode();
    hashCode *= (int) 2166136261L;
    return hashCode;
  }

  @Override
  public String toString() {
    // Lists every field, including the HTML bodies and nested values, through their own toString.
    return "MoodleAssignmentDetails2{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "submissionStatusString=" + submissionStatusString + ", "
        + "grade=" + grade + ", "
        + "grader=" + grader + ", "
        + "feedbackHtml=" + feedbackHtml + ", "
        + "attachments=" + attachments + ", "
        + "submissionStatus=" + submissionStatus + ", "
        + "detailsHtml=" + detailsHtml + ", "
        + "dueDate=" + dueDate + ", "
        + "originalAttachments=" + originalAttachments + ", "
        + "feedbackComment=" + feedbackComment + ", "
        + "details=" + details
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Thrift serialization is entirely in the adapter; this only hands itself over.
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable holder for the values of one instance; setters return this so calls can be chained,
   * and build produces the immutable result.
   */
  public static final class Builder implements StructBuilder<MoodleAssignmentDetails2> {
    private String id;

    private String name;

    private String submissionStatusString;

    private String grade;

    private MoodlePerson2 grader;

    private String feedbackHtml;

    private List<MoodleFile2> attachments;

    private MoodleAssignmentStatus submissionStatus;

    private String detailsHtml;

    private Long dueDate;

    private List<MoodleFile2> originalAttachments;

    private String feedbackComment;

    private String details;

    public Builder() {
    }

    /**
     * Copies references only, so the builder holds the same (already read-only) lists as source;
     * build wraps them read-only again.
     */
    public Builder(MoodleAssignmentDetails2 source) {
      this.id = source.id;
      this.name = source.name;
      this.submissionStatusString = source.submissionStatusString;
      this.grade = source.grade;
      this.grader = source.grader;
      this.feedbackHtml = source.feedbackHtml;
      this.attachments = source.attachments;
      this.submissionStatus = source.submissionStatus;
      this.detailsHtml = source.detailsHtml;
      this.dueDate = source.dueDate;
      this.originalAttachments = source.originalAttachments;
      this.feedbackComment = source.feedbackComment;
      this.details = source.details;
    }

    /**
     * Required setters fail at once on null, so the error points at the caller instead of
     * surfacing later in build.
     */
    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    public Builder submissionStatusString(String submissionStatusString) {
      if (submissionStatusString == null) {
        throw new NullPointerException("Required field 'submissionStatusString' cannot be null");
      }
      this.submissionStatusString = submissionStatusString;
      return this;
    }

    /**
     * Optional setters accept null, which clears any earlier value.
     */
    public Builder grade(String grade) {
      this.grade = grade;
      return this;
    }

    public Builder grader(MoodlePerson2 grader) {
      this.grader = grader;
      return this;
    }

    public Builder feedbackHtml(String feedbackHtml) {
      this.feedbackHtml = feedbackHtml;
      return this;
    }

    public Builder attachments(List<MoodleFile2> attachments) {
      if (attachments == null) {
        throw new NullPointerException("Required field 'attachments' cannot be null");
      }
      this.attachments = attachments;
      return this;
    }

    public Builder submissionStatus(MoodleAssignmentStatus submissionStatus) {
      if (submissionStatus == null) {
        throw new NullPointerException("Required field 'submissionStatus' cannot be null");
      }
      this.submissionStatus = submissionStatus;
      return this;
    }

    public Builder detailsHtml(String detailsHtml) {
      this.detailsHtml = detailsHtml;
      return this;
    }

    public Builder dueDate(Long dueDate) {
      this.dueDate = dueDate;
      return this;
    }

    public Builder originalAttachments(List<MoodleFile2> originalAttachments) {
      this.originalAttachments = originalAttachments;
      return this;
    }

    public Builder feedbackComment(String feedbackComment) {
      this.feedbackComment = feedbackComment;
      return this;
    }

    public Builder details(String details) {
      this.details = details;
      return this;
    }

    @Override
    public MoodleAssignmentDetails2 build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      if (submissionStatusString == null) {
        throw new IllegalStateException("Required field 'submissionStatusString' is missing");
      }
      if (attachments == null) {
        throw new IllegalStateException("Required field 'attachments' is missing");
      }
      if (submissionStatus == null) {
        throw new IllegalStateException("Required field 'submissionStatus' is missing");
      }
      return new MoodleAssignmentDetails2(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
      this.submissionStatusString = null;
      this.grade = null;
      this.grader = null;
      this.feedbackHtml = null;
      this.attachments = null;
      this.submissionStatus = null;
      this.detailsHtml = null;
      this.dueDate = null;
      this.originalAttachments = null;
      this.feedbackComment = null;
      this.details = null;
    }
  }

  /**
   * Stateless codec between the struct and a Thrift Protocol; write and read agree on field ids
   * and wire types, not on field order.
   */
  private static final class MoodleAssignmentDetails2Adapter implements Adapter<MoodleAssignmentDetails2, Builder> {
    @Override
    public void write(Protocol protocol, MoodleAssignmentDetails2 struct) throws IOException {
      // Fields go out in this fixed sequence, which is not sorted by id; readers match each field
      // by id, so the order carries no meaning.
      protocol.writeStructBegin("MoodleAssignmentDetails2");
      // Required fields are written unconditionally; build guarantees they are non-null.
      protocol.writeFieldBegin("id", 110, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 111, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("submissionStatusString", 1, TType.STRING);
      protocol.writeString(struct.submissionStatusString);
      protocol.writeFieldEnd();
      // Optional fields are written only when non-null, and a field left out reads back as null.
      if (struct.grade != null) {
        protocol.writeFieldBegin("grade", 2, TType.STRING);
        protocol.writeString(struct.grade);
        protocol.writeFieldEnd();
      }
      if (struct.grader != null) {
        protocol.writeFieldBegin("grader", 3, TType.STRUCT);
        MoodlePerson2.ADAPTER.write(protocol, struct.grader);
        protocol.writeFieldEnd();
      }
      if (struct.feedbackHtml != null) {
        protocol.writeFieldBegin("feedbackHtml", 10, TType.STRING);
        protocol.writeString(struct.feedbackHtml);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("attachments", 5, TType.LIST);
      // The list header carries the element type and count, followed by each element encoded in
      // turn; an empty list writes a header with count 0 and no elements.
      protocol.writeListBegin(TType.STRUCT, struct.attachments.size());
      for (MoodleFile2 _item : struct.attachments) {
        MoodleFile2.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("submissionStatus", 6, TType.I32);
      // Only the enum's int value goes on the wire; read maps it back with findByValue.
      protocol.writeI32(struct.submissionStatus.value);
      protocol.writeFieldEnd();
      if (struct.detailsHtml != null) {
        protocol.writeFieldBegin("detailsHtml", 11, TType.STRING);
        protocol.writeString(struct.detailsHtml);
        protocol.writeFieldEnd();
      }
      if (struct.dueDate != null) {
        protocol.writeFieldBegin("dueDate", 8, TType.I64);
        protocol.writeI64(struct.dueDate);
        protocol.writeFieldEnd();
      }
      if (struct.originalAttachments != null) {
        protocol.writeFieldBegin("originalAttachments", 9, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.originalAttachments.size());
        for (MoodleFile2 _item : struct.originalAttachments) {
          MoodleFile2.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.feedbackComment != null) {
        protocol.writeFieldBegin("feedbackComment", 4, TType.STRING);
        protocol.writeString(struct.feedbackComment);
        protocol.writeFieldEnd();
      }
      if (struct.details != null) {
        protocol.writeFieldBegin("details", 7, TType.STRING);
        protocol.writeString(struct.details);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the field sequence; the read loop exits on it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleAssignmentDetails2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Each case checks the wire type too; a value of the wrong type is skipped and leaves the
        // builder field unchanged. For example, field 8 arriving as a string is skipped, so
        // dueDate stays null.
        switch (field.fieldId) {
          case 110: {
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 111: {
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 1: {
            if (field.typeId == TType.STRING) {
              String submissionStatusString = protocol.readString();
              builder.submissionStatusString(submissionStatusString);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 2: {
            if (field.typeId == TType.STRING) {
              String grade = protocol.readString();
              builder.grade(grade);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 3: {
            if (field.typeId == TType.STRUCT) {
              MoodlePerson2 grader = MoodlePerson2.ADAPTER.read(protocol);
              builder.grader(grader);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 10: {
            if (field.typeId == TType.STRING) {
              String feedbackHtml = protocol.readString();
              builder.feedbackHtml(feedbackHtml);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 5: {
            if (field.typeId == TType.LIST) {
              ListMetadata _list = protocol.readListBegin();
              // Sized from the list header so the list does not grow while filling.
              List<MoodleFile2> attachments = new ArrayList<MoodleFile2>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                MoodleFile2 _item;
                _item = MoodleFile2.ADAPTER.read(protocol);
                attachments.add(_item);
              }
              protocol.readListEnd();
              builder.attachments(attachments);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 6: {
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              // An int the enum does not know yields null and aborts the whole read with a
              // protocol error, instead of building with a missing status.
              MoodleAssignmentStatus submissionStatus = MoodleAssignmentStatus.findByValue(value);
              if (submissionStatus == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleAssignmentStatus: " + value);
              }
              builder.submissionStatus(submissionStatus);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 11: {
            if (field.typeId == TType.STRING) {
              String detailsHtml = protocol.readString();
              builder.detailsHtml(detailsHtml);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 8: {
            if (field.typeId == TType.I64) {
              Long dueDate = protocol.readI64();
              builder.dueDate(dueDate);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 9: {
            if (field.typeId == TType.LIST) {
              ListMetadata _list = protocol.readListBegin();
              List<MoodleFile2> originalAttachments = new ArrayList<MoodleFile2>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                MoodleFile2 _item;
                _item = MoodleFile2.ADAPTER.read(protocol);
                originalAttachments.add(_item);
              }
              protocol.readListEnd();
              builder.originalAttachments(originalAttachments);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 4: {
            if (field.typeId == TType.STRING) {
              String feedbackComment = protocol.readString();
              builder.feedbackComment(feedbackComment);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          case 7: {
            if (field.typeId == TType.STRING) {
              String details = protocol.readString();
              builder.details(details);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
          }
          break;
          // Ids this reader does not handle are skipped by type, so extra fields in the stream do
          // not break decoding.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
          }
        }
        // Called after every field, including skipped ones, to keep the protocol's framing in
        // step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if the stream lacked id, name, submissionStatusString,
      // attachments or submissionStatus.
      return builder.build();
    }

    @Override
    public MoodleAssignmentDetails2 read(Protocol protocol) throws IOException {
      // A fresh builder per call, so no values carry over between reads.
      return read(protocol, new Builder());
    }
  }
}
