/*
 * Defines an immutable response made of a required status code, a required list of course sections
 * and an optional course title, serializable both through Thrift and as an Android Parcel. The
 * nested adapter writes the status as its enum's i32 value, writes the sections as a list of
 * structs that are each delegated to MoodleCourseSection2.ADAPTER, and writes the title only when
 * it is non-null; reading reverses this into a Builder. Builder.build enforces the two required
 * fields and wraps the list as unmodifiable, while the Parcel constructor assigns fields straight
 * from the parcel in the same order writeToParcel wrote them.
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MoodleCourseSectionsResponse2 implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = MoodleCourseSectionsResponse2.class.getClassLoader();

  public static final Parcelable.Creator<MoodleCourseSectionsResponse2> CREATOR = new Parcelable.Creator<MoodleCourseSectionsResponse2>() {
    @Override
    public MoodleCourseSectionsResponse2 createFromParcel(Parcel parcel) {
      return new MoodleCourseSectionsResponse2(parcel);
    }

    @Override
    public MoodleCourseSectionsResponse2[] newArray(int size) {
      return new MoodleCourseSectionsResponse2[size];
    }
  };

  public static final Adapter<MoodleCourseSectionsResponse2, Builder> ADAPTER = new MoodleCourseSectionsResponse2Adapter();

  public final MoodleStatusCode2 statusCode;

  /**
   * When built, this is an unmodifiable view of the builder's list, not a copy, so it still
   * reflects later changes made to the list that was passed in.
   */
  public final List<MoodleCourseSection2> sections;

  /**
   * Optional field.
   */
  public final String courseTitle;

  @SuppressWarnings("unchecked")
  private MoodleCourseSectionsResponse2(Parcel in) {
    // The order of these three reads must match writeToParcel exactly, because Parcel values carry
    // no field names; this path also skips the builder's required-field checks and the list
    // wrapping.
    this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
    this.sections = (List<MoodleCourseSection2>) in.readValue(CLASS_LOADER);
    this.courseTitle = (String) in.readValue(CLASS_LOADER);
  }

  private MoodleCourseSectionsResponse2(Builder builder) {
    this.statusCode = builder.statusCode;
    this.sections = Collections.unmodifiableList(builder.sections);
    this.courseTitle = builder.courseTitle;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.statusCode);
    dest.writeValue(this.sections);
    dest.writeValue(this.courseTitle);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof MoodleCourseSectionsResponse2)) return false;
    MoodleCourseSectionsResponse2 that = (MoodleCourseSectionsResponse2) o;
    // Required fields are compared directly; the optional title matches when both titles are null
    // or when they are equal.
    return ((this.statusCode == that.statusCode) || (this.statusCode.equals(that.statusCode)))
         && ((this.sections == that.sections) || (this.sections.equals(that.sections)))
         && ((this.courseTitle == that.courseTitle) || (this.courseTitle != null && this.courseTitle.equals(that.courseTitle)));
  }

  @Override
  public int hashCode() {
    int h = 16777619;
    h ^= (this.statusCode.hashCode());
    h *= 0x811c9dc5;
    h ^= (this.sections.hashCode());
    h *= 0x811c9dc5;
    // A null title contributes 0, so the optional field does not break hashing.
    h ^= (this.courseTitle == null) ? 0 : this.courseTitle.hashCode();
    h *= 0x811c9dc5;
    return h;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MoodleCourseSectionsResponse2{");
    sb.append("statusCode=").append(statusCode);
    sb.append(", sections=").append(sections);
    sb.append(", courseTitle=").append(courseTitle);
    sb.append("}");
    return sb.toString();
  }

  private static final class MoodleCourseSectionsResponse2Adapter implements Adapter<MoodleCourseSectionsResponse2, Builder> {
    @Override
    public void write(Protocol protocol, MoodleCourseSectionsResponse2 struct) throws IOException {
      protocol.writeStructBegin("MoodleCourseSectionsResponse2");
      protocol.writeFieldBegin("statusCode", 1, (byte) 8);
      // The enum is sent as its numeric value, and read maps it back with findByValue.
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("sections", 2, (byte) 15);
      // Element type 12 is the Thrift struct type, and the count is written first so the reader
      // can size its list.
      protocol.writeListBegin((byte) 12, struct.sections.size());
      for (MoodleCourseSection2 item : struct.sections) {
        MoodleCourseSection2.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // Leaving out a null title makes the field absent on the wire, which read turns back into a
      // null title when it starts from a fresh builder.
      if (struct.courseTitle != null) {
        protocol.writeFieldBegin("courseTitle", 3, (byte) 11);
        protocol.writeString(struct.courseTitle);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleCourseSectionsResponse2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public MoodleCourseSectionsResponse2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        // type 0 marks the end of the struct
        if (schemeField.typeId == 0) {
          break;
        }
        switch (schemeField.fieldId) {
          case 1:
            if (schemeField.typeId == 8) {
              int value = protocol.readI32();
              MoodleStatusCode2 statusCode = MoodleStatusCode2.findByValue(value);
              // An i32 with no matching constant aborts the whole read with a protocol error
              // rather than dropping the field.
              if (statusCode == null) throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + value);
              builder.statusCode(statusCode);
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 2:
            if (schemeField.typeId == 15) {
              ListMetadata listMetadata = protocol.readListBegin();
              // The list is pre-sized from the declared element count; with a count of 0 the loop
              // does nothing and an empty list is stored, which still satisfies the required-field
              // check.
              List<MoodleCourseSection2> list = new ArrayList<MoodleCourseSection2>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; i++) {
                MoodleCourseSection2 listItem;
                // Each element is a full nested struct, read by the section type's own adapter.
                listItem = MoodleCourseSection2.ADAPTER.read(protocol);
                list.add(listItem);
              }
              protocol.readListEnd();
              builder.sections(list);
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 3:
            if (schemeField.typeId == 11) {
              String courseTitle = protocol.readString();
              builder.courseTitle(courseTitle);
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          // Unknown field ids are skipped by their type, so the read position stays aligned with
          // the start of the next field.
          default:
            ProtocolUtil.skip(protocol, schemeField.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build fails if the status or the sections never arrived with the right type, while a
      // missing title is allowed.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<MoodleCourseSectionsResponse2> {
    private MoodleStatusCode2 statusCode;

    private List<MoodleCourseSection2> sections;

    private String courseTitle;

    public Builder() {
    }

    /**
     * Copies references, so sections here is the source's unmodifiable list, which build then
     * wraps again.
     */
    public Builder(MoodleCourseSectionsResponse2 source) {
      this.statusCode = source.statusCode;
      this.sections = source.sections;
      this.courseTitle = source.courseTitle;
    }

    public Builder statusCode(MoodleStatusCode2 statusCode) {
      if (statusCode == null) throw new NullPointerException("Required field 'statusCode' cannot be null");
      this.statusCode = statusCode;
      return this;
    }

    public Builder sections(List<MoodleCourseSection2> sections) {
      if (sections == null) throw new NullPointerException("Required field 'sections' cannot be null");
      this.sections = sections;
      return this;
    }

    /**
     * Optional field.
     */
    public Builder courseTitle(String courseTitle) {
      // Unlike the required setters, this accepts null, which leaves the title unset.
      this.courseTitle = courseTitle;
      return this;
    }

    @Override
    public MoodleCourseSectionsResponse2 build() {
      if (this.statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      if (this.sections == null) {
        throw new IllegalStateException("Required field 'sections' is missing");
      }
      return new MoodleCourseSectionsResponse2(this);
    }

    @Override
    public void reset() {
      // Clears all three fields so the builder can be reused from a blank state.
      this.statusCode = null;
      this.sections = null;
      this.courseTitle = null;
    }
  }
}
