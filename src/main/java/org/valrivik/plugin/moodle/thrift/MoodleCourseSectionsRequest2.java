/*
 * Defines an immutable request that carries one required course id string and can be serialized
 * two ways: through Thrift, with the nested adapter sending it as field 2, and as an Android
 * Parcel, through CREATOR and writeToParcel. Instances come from the Builder, whose setter and
 * build both reject a null id, or from a Parcel, which sets the field directly. write delegates to
 * ADAPTER, and the adapter's read fills a Builder one field at a time before calling build.
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class MoodleCourseSectionsRequest2 implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when the field is restored.
   */
  private static final ClassLoader CLASS_LOADER = MoodleCourseSectionsRequest2.class.getClassLoader();

  public static final Parcelable.Creator<MoodleCourseSectionsRequest2> CREATOR = new Parcelable.Creator<MoodleCourseSectionsRequest2>() {
    @Override
    public MoodleCourseSectionsRequest2 createFromParcel(Parcel parcel) {
      return new MoodleCourseSectionsRequest2(parcel);
    }

    @Override
    public MoodleCourseSectionsRequest2[] newArray(int size) {
      return new MoodleCourseSectionsRequest2[size];
    }
  };

  public static final Adapter<MoodleCourseSectionsRequest2, Builder> ADAPTER = new MoodleCourseSectionsRequest2Adapter();

  public final String courseId;

  /**
   * Reads back the single value that writeToParcel wrote; the Builder's null check is not applied
   * on this path.
   */
  private MoodleCourseSectionsRequest2(Parcel in) {
    this.courseId = (String) in.readValue(CLASS_LOADER);
  }

  private MoodleCourseSectionsRequest2(Builder builder) {
    this.courseId = builder.courseId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.courseId);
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
    if (!(o instanceof MoodleCourseSectionsRequest2)) return false;
    MoodleCourseSectionsRequest2 that = (MoodleCourseSectionsRequest2) o;
    // The identity test covers both ids being the same reference; otherwise content equality
    // decides.
    return (this.courseId == that.courseId) || (this.courseId.equals(that.courseId));
  }

  @Override
  public int hashCode() {
    // Folds the id's hash into a fixed seed by XOR followed by a multiply by a fixed constant.
    int h = 16777619;
    h ^= (this.courseId.hashCode());
    h *= 0x811c9dc5;
    return h;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MoodleCourseSectionsRequest2{");
    sb.append("courseId=").append(courseId);
    sb.append("}");
    return sb.toString();
  }

  private static final class MoodleCourseSectionsRequest2Adapter implements Adapter<MoodleCourseSectionsRequest2, Builder> {
    @Override
    public void write(Protocol protocol, MoodleCourseSectionsRequest2 struct) throws IOException {
      protocol.writeStructBegin("MoodleCourseSectionsRequest2");
      // Field id 2 and Thrift type 11 (string) must match what read checks, or the receiving side
      // will skip the field.
      protocol.writeFieldBegin("courseId", 2, (byte) 11);
      protocol.writeString(struct.courseId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleCourseSectionsRequest2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * Fields are matched by id and type in whatever order they arrive, and anything else is passed
     * to ProtocolUtil.skip. The builder is not reset here, so a value it already holds survives
     * unless the stream overrides it.
     */
    @Override
    public MoodleCourseSectionsRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        // type 0 marks the end of the struct
        if (schemeField.typeId == 0) {
          break;
        }
        switch (schemeField.fieldId) {
          case 2:
            if (schemeField.typeId == 11) {
              String courseId = protocol.readString();
              builder.courseId(courseId);
            } else {
              // A field 2 with a non-string type is discarded, which leaves courseId unset, so
              // build throws unless the builder already held an id.
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, schemeField.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no usable field 2 arrived.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<MoodleCourseSectionsRequest2> {
    private String courseId;

    public Builder() {
    }

    public Builder(MoodleCourseSectionsRequest2 source) {
      this.courseId = source.courseId;
    }

    /**
     * Rejects null at once, so a missing id is reported at the call site rather than later in
     * build.
     */
    public Builder courseId(String courseId) {
      if (courseId == null) throw new NullPointerException("Required field 'courseId' cannot be null");
      this.courseId = courseId;
      return this;
    }

    @Override
    public MoodleCourseSectionsRequest2 build() {
      if (this.courseId == null) {
        throw new IllegalStateException("Required field 'courseId' is missing");
      }
      return new MoodleCourseSectionsRequest2(this);
    }

    @Override
    public void reset() {
      this.courseId = null;
    }
  }
}
