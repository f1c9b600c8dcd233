/*
 * Holds up to six optional nested structs (file, folder, url, forum, assignment, label) plus an
 * optional hidden flag and searchable string, and carries them across two encodings: Thrift
 * through the nested adapter, and Android Parcel through CREATOR and writeToParcel. Every field
 * may be null and Builder.build checks none of them, so any combination, including all null,
 * builds. Nested structs are encoded and decoded by each child type's own ADAPTER, so this adapter
 * only frames field ids and types. Ids 1 to 6 belong to the nested structs, while hidden and
 * searchable use 99 and 98.
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class MoodleResource2 implements Struct, Parcelable {
  /**
   * Passed to every Parcel.readValue call so the parcel can resolve the nested struct classes
   * while restoring.
   */
  private static final ClassLoader CLASS_LOADER = MoodleResource2.class.getClassLoader();

  public static final Adapter<MoodleResource2, Builder> ADAPTER = new MoodleResource2Adapter();

  public static final Parcelable.Creator<MoodleResource2> CREATOR = new Parcelable.Creator<MoodleResource2>() {
    public MoodleResource2 createFromParcel(Parcel in) {
      return new MoodleResource2(in);
    }

    public MoodleResource2[] newArray(int size) {
      return new MoodleResource2[size];
    }
  };

  public final MoodleFile2 file;

  public final MoodleFolder2 folder;

  public final MoodleUrl2 url;

  public final MoodleForum2 forum;

  public final MoodleAssignment2 assignment;

  public final MoodleLabel2 label;

  public final Boolean hidden;

  public final String searchable;

  /**
   * Reads eight values in the same order writeToParcel writes them; a null written there comes
   * back as null. Changing the order in only one of the two methods would put a value into the
   * wrong field and fail the cast with ClassCastException.
   */
  private MoodleResource2(Parcel in) {
    this.file = (MoodleFile2) in.readValue(CLASS_LOADER);
    this.folder = (MoodleFolder2) in.readValue(CLASS_LOADER);
    this.url = (MoodleUrl2) in.readValue(CLASS_LOADER);
    this.forum = (MoodleForum2) in.readValue(CLASS_LOADER);
    this.assignment = (MoodleAssignment2) in.readValue(CLASS_LOADER);
    this.label = (MoodleLabel2) in.readValue(CLASS_LOADER);
    this.hidden = (Boolean) in.readValue(CLASS_LOADER);
    this.searchable = (String) in.readValue(CLASS_LOADER);
  }

  private MoodleResource2(Builder builder) {
    this.file = builder.file;
    this.folder = builder.folder;
    this.url = builder.url;
    this.forum = builder.forum;
    this.assignment = builder.assignment;
    this.label = builder.label;
    this.hidden = builder.hidden;
    this.searchable = builder.searchable;
  }

  /**
   * This order is the contract for the Parcel constructor: file, folder, url, forum, assignment,
   * label, hidden, searchable.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.file);
    dest.writeValue(this.folder);
    dest.writeValue(this.url);
    dest.writeValue(this.forum);
    dest.writeValue(this.assignment);
    dest.writeValue(this.label);
    dest.writeValue(this.hidden);
    dest.writeValue(this.searchable);
  }

  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MoodleResource2)) return false;
    MoodleResource2 that = (MoodleResource2) other;
    // Each field matches when both references are equal, which also covers both null, or when this
    // side is non-null and its equals accepts the other side; a null on this side against a
    // non-null on the other yields false.
    return (this.file == that.file || (this.file != null && this.file.equals(that.file)))
        && (this.folder == that.folder || (this.folder != null && this.folder.equals(that.folder)))
        && (this.url == that.url || (this.url != null && this.url.equals(that.url)))
        && (this.forum == that.forum || (this.forum != null && this.forum.equals(that.forum)))
        && (this.assignment == that.assignment || (this.assignment != null && this.assignment.equals(that.assignment)))
        && (this.label == that.label || (this.label != null && this.label.equals(that.label)))
        && (this.hidden == that.hidden || (this.hidden != null && this.hidden.equals(that.hidden)))
        && (this.searchable == that.searchable || (this.searchable != null && this.searchable.equals(that.searchable)));
  }

  public int hashCode() {
    // Folds the fields in declaration order: XOR in the field's hash, or 0 for null, then
    // multiply, with int overflow wrapping. Because every step multiplies, the same value placed
    // in a different field gives a different result; with all eight fields null the result is the
    // seed multiplied by the constant eight times.
    int hashCode = 16777619;
    hashCode ^= (file == null) ? 0 : this.file.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (folder == null) ? 0 : this.folder.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (url == null) ? 0 : this.url.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (forum == null) ? 0 : this.forum.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (assignment == null) ? 0 : this.assignment.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (label == null) ? 0 : this.label.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (hidden == null) ? 0 : this.hidden.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (searchable == null) ? 0 : this.searchable.hashCode();
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    // Null fields print as "null" through StringBuilder.append, and nested structs print through
    // their own toString.
    StringBuilder builder = new StringBuilder("MoodleResource2{");
    builder.append("file=").append(this.file);
    builder.append(", folder=").append(this.folder);
    builder.append(", url=").append(this.url);
    builder.append(", forum=").append(this.forum);
    builder.append(", assignment=").append(this.assignment);
    builder.append(", label=").append(this.label);
    builder.append(", hidden=").append(this.hidden);
    builder.append(", searchable=").append(this.searchable);
    builder.append("}");
    return builder.toString();
  }

  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public int describeContents() {
    return 0;
  }

  private static final class MoodleResource2Adapter implements Adapter<MoodleResource2, Builder> {
    /**
     * Only non-null fields are written, so an unset field is absent from the stream and reads back
     * as null.
     */
    public void write(Protocol protocol, MoodleResource2 struct) throws IOException {
      protocol.writeStructBegin("MoodleResource2");
      if (struct.file != null) {
        protocol.writeFieldBegin("file", 1, TType.STRUCT);
        // The child adapter writes the nested struct's own fields and stop marker between this
        // field's begin and end.
        MoodleFile2.ADAPTER.write(protocol, struct.file);
        protocol.writeFieldEnd();
      }
      if (struct.folder != null) {
        protocol.writeFieldBegin("folder", 2, TType.STRUCT);
        MoodleFolder2.ADAPTER.write(protocol, struct.folder);
        protocol.writeFieldEnd();
      }
      if (struct.url != null) {
        protocol.writeFieldBegin("url", 3, TType.STRUCT);
        MoodleUrl2.ADAPTER.write(protocol, struct.url);
        protocol.writeFieldEnd();
      }
      if (struct.forum != null) {
        protocol.writeFieldBegin("forum", 4, TType.STRUCT);
        MoodleForum2.ADAPTER.write(protocol, struct.forum);
        protocol.writeFieldEnd();
      }
      if (struct.assignment != null) {
        protocol.writeFieldBegin("assignment", 5, TType.STRUCT);
        MoodleAssignment2.ADAPTER.write(protocol, struct.assignment);
        protocol.writeFieldEnd();
      }
      if (struct.label != null) {
        protocol.writeFieldBegin("label", 6, TType.STRUCT);
        MoodleLabel2.ADAPTER.write(protocol, struct.label);
        protocol.writeFieldEnd();
      }
      if (struct.hidden != null) {
        // hidden is written before searchable even though its id is larger; read matches by id, so
        // the order in the stream does not matter.
        protocol.writeFieldBegin("hidden", 99, TType.BOOL);
        // writeBool takes a primitive boolean, so the Boolean is unboxed here; the null check
        // above keeps the unboxing from throwing.
        protocol.writeBool(struct.hidden);
        protocol.writeFieldEnd();
      }
      if (struct.searchable != null) {
        protocol.writeFieldBegin("searchable", 98, TType.STRING);
        protocol.writeString(struct.searchable);
        protocol.writeFieldEnd();
      }
      // Terminates the field list so a reader knows where this struct ends, including when every
      // field was null and nothing else was written.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Reads field headers until STOP, sending each known id to its Builder setter and skipping
     * everything else. If an id appears twice in the stream, the later value replaces the earlier
     * one, since each setter only assigns.
     */
    public MoodleResource2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        if (schemeField.typeId == TType.STOP) {
          break;
        }
        switch (schemeField.fieldId) {
          case 1:
            // The child adapter consumes the nested struct up to its own stop marker, leaving the
            // stream at the end of this field.
            if (schemeField.typeId == TType.STRUCT) {
              builder.file(MoodleFile2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 2:
            if (schemeField.typeId == TType.STRUCT) {
              builder.folder(MoodleFolder2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 3:
            if (schemeField.typeId == TType.STRUCT) {
              builder.url(MoodleUrl2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 4:
            if (schemeField.typeId == TType.STRUCT) {
              builder.forum(MoodleForum2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 5:
            if (schemeField.typeId == TType.STRUCT) {
              builder.assignment(MoodleAssignment2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 6:
            if (schemeField.typeId == TType.STRUCT) {
              builder.label(MoodleLabel2.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 99:
            // Ids 99 and 98 are matched as write emits them; a field with an unexpected wire type
            // is skipped and stays null.
            if (schemeField.typeId == TType.BOOL) {
              builder.hidden(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          case 98:
            if (schemeField.typeId == TType.STRING) {
              builder.searchable(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, schemeField.typeId);
            }
            break;
          default:
            // Unknown ids are skipped, so data with extra fields still reads.
            ProtocolUtil.skip(protocol, schemeField.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build never throws here because no field is required; an empty struct, only a stop marker,
      // yields all fields null.
      return builder.build();
    }

    /**
     * Starts from a fresh Builder; the two-argument form lets a caller pass in one of its own.
     */
    public MoodleResource2 read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Setters accept null and return this for chaining; a field set to null is left out of Thrift
   * output.
   */
  public static final class Builder implements StructBuilder<MoodleResource2> {
    private MoodleFile2 file;

    private MoodleFolder2 folder;

    private MoodleUrl2 url;

    private MoodleForum2 forum;

    private MoodleAssignment2 assignment;

    private MoodleLabel2 label;

    private Boolean hidden;

    private String searchable;

    public Builder() {
    }

    /**
     * Copies references from an existing struct, so the nested structs are shared until a setter
     * replaces them.
     */
    public Builder(MoodleResource2 struct) {
      this.file = struct.file;
      this.folder = struct.folder;
      this.url = struct.url;
      this.forum = struct.forum;
      this.assignment = struct.assignment;
      this.label = struct.label;
      this.hidden = struct.hidden;
      this.searchable = struct.searchable;
    }

    public Builder file(MoodleFile2 file) {
      this.file = file;
      return this;
    }

    public Builder folder(MoodleFolder2 folder) {
      this.folder = folder;
      return this;
    }

    public Builder url(MoodleUrl2 url) {
      this.url = url;
      return this;
    }

    public Builder forum(MoodleForum2 forum) {
      this.forum = forum;
      return this;
    }

    public Builder assignment(MoodleAssignment2 assignment) {
      this.assignment = assignment;
      return this;
    }

    public Builder label(MoodleLabel2 label) {
      this.label = label;
      return this;
    }

    public Builder hidden(Boolean hidden) {
      this.hidden = hidden;
      return this;
    }

    public Builder searchable(String searchable) {
      this.searchable = searchable;
      return this;
    }

    /**
     * Takes the current values as they are, with no checks, so any mix of set and null fields
     * produces a struct.
     */
    public MoodleResource2 build() {
      return new MoodleResource2(this);
    }

    /**
     * Sets all eight fields back to null, the same state as a new Builder.
     */
    public void reset() {
      this.file = null;
      this.folder = null;
      this.url = null;
      this.forum = null;
      this.assignment = null;
      this.label = null;
      this.hidden = null;
      this.searchable = null;
    }
  }
}
