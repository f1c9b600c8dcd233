/*
 * Carries the reply to a folder request as an immutable value for Thrift and Android Parcel
 * transport: a required status code, an optional title and an optional list of child resources.
 * Builder collects the values, and build() insists on a status code. The adapter encodes the
 * status as its integer value and decodes it back through MoodleStatusCode2.findByValue, rejecting
 * numbers that have no matching constant. Children are encoded element by element with
 * MoodleResource2's adapter. The Parcel path writes and reads the three fields by position in one
 * fixed order.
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

public final class MoodleFolderResponse implements Struct, Parcelable {
  /**
   * Shared codec with no fields of its own, used by write(Protocol) and by code that decodes this
   * struct.
   */
  public static final Adapter<MoodleFolderResponse, Builder> ADAPTER = new MoodleFolderResponseAdapter();

  public static final Parcelable.Creator<MoodleFolderResponse> CREATOR = new Parcelable.Creator<MoodleFolderResponse>() {
      @Override
      public MoodleFolderResponse createFromParcel(Parcel in) {
        return new MoodleFolderResponse(in);
      }

      @Override
      public MoodleFolderResponse[] newArray(int size) {
        return new MoodleFolderResponse[size];
      }
    };

  private static final ClassLoader CLASS_LOADER = MoodleFolderResponse.class.getClassLoader();

  /**
   * Required, field id 1; on the wire it is sent as the constant's integer value.
   */
  public final MoodleStatusCode2 statusCode;

  /**
   * Optional, field id 2; null means absent and the field is not written.
   */
  public final String topBarTitle;

  /**
   * Optional, field id 3. Null means absent, while an empty list is still written as a zero-length
   * list.
   */
  public final List<MoodleResource2> children;

  /**
   * children is wrapped in an unmodifiable view, not copied, and stays null when it was never set.
   */
  private MoodleFolderResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.topBarTitle = builder.topBarTitle;
    this.children = builder.children == null ? null : Collections.unmodifiableList(builder.children);
  }

  /**
   * Must mirror the order in writeToParcel. This path bypasses Builder, so the statusCode check
   * does not run here.
   */
  private MoodleFolderResponse(Parcel in) {
    this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
    this.topBarTitle = (String) in.readValue(CLASS_LOADER);
    this.children = (List<MoodleResource2>) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(statusCode);
    dest.writeValue(topBarTitle);
    dest.writeValue(children);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MoodleFolderResponse)) return false;
    MoodleFolderResponse that = (MoodleFolderResponse) o;
    // statusCode is compared without a null guard because build() guarantees it is set; the other
    // two fields count as equal when both are null.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
      && (this.topBarTitle == that.topBarTitle || (this.topBarTitle != null && this.topBarTitle.equals(that.topBarTitle)))
      && (this.children == that.children || (this.children != null && this.children.equals(that.children)));
  }

  @Override
  public int hashCode() {
    // Same XOR-then-multiply mix over the fields in declaration order as in the sibling structs; a
    // null title or children list contributes 0.
    int hash = (int) 16777619;
    hash ^= this.statusCode.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.topBarTitle == null ? 0 : this.topBarTitle.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.children == null ? 0 : this.children.hashCode();
    hash *= 0x811c9dc5;

    return hash;
  }

  @Override
  public String toString() {
    return "MoodleFolderResponse{"
      + "statusCode=" + statusCode
      + ", topBarTitle=" + topBarTitle
      + ", children=" + children
      + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MoodleFolderResponseAdapter implements Adapter<MoodleFolderResponse, Builder> {

    @Override
    public void write(Protocol protocol, MoodleFolderResponse struct) throws IOException {
      protocol.writeStructBegin("MoodleFolderResponse");
      // statusCode is written unconditionally as its integer value, which relies on build() having
      // rejected a null status.
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // Optional fields are written only when non-null, so a reader sees them as absent.
      if (struct.topBarTitle != null) {
        protocol.writeFieldBegin("topBarTitle", 2, TType.STRING);
        protocol.writeString(struct.topBarTitle);
        protocol.writeFieldEnd();
      }
      if (struct.children != null) {
        protocol.writeFieldBegin("children", 3, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.children.size());
        for (MoodleResource2 _item : struct.children) {
          MoodleResource2.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleFolderResponse read(Protocol protocol) throws IOException {
      // Starts from an empty Builder, so build() rejects a stream that never carries field 1.
      return read(protocol, new Builder());
    }

    /**
     * Reads fields until STOP. Ids 1 to 3 are decoded when the wire type matches, and anything
     * else is skipped so the next field header lines up. Fields missing from the stream keep
     * whatever the passed builder already held.
     */
    @Override
    public MoodleFolderResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int statusCodeValue = protocol.readI32();
              // Maps the integer back to a constant. When findByValue finds no match and returns
              // null, decoding stops with a PROTOCOL_ERROR ThriftException instead of skipping the
              // field.
              MoodleStatusCode2 statusCode = MoodleStatusCode2.findByValue(statusCodeValue);
              if (statusCode == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + statusCodeValue);
              }
              builder.statusCode(statusCode);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String topBarTitle = protocol.readString();
              builder.topBarTitle(topBarTitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.LIST) {
              // Presized from the header count; each element is decoded by MoodleResource2's
              // adapter, then readListEnd closes the list.
              ListMetadata _list = protocol.readListBegin();
              final List<MoodleResource2> children = new ArrayList<MoodleResource2>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                MoodleResource2 _item;
                _item = MoodleResource2.ADAPTER.read(protocol);
                children.add(_item);
              }
              protocol.readListEnd();
              builder.children(children);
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
      // Throws IllegalStateException if field 1 never arrived, including when its wire type was
      // wrong and it was skipped.
      return builder.build();
    }
  }

  /**
   * Mutable staging area. Only statusCode is required: its setter rejects null, and build() checks
   * that it was set.
   */
  public static final class Builder implements StructBuilder<MoodleFolderResponse> {
    private MoodleStatusCode2 statusCode;

    private String topBarTitle;

    private List<MoodleResource2> children;

    public Builder() {
    }

    /**
     * Copies references only; the children list is shared with the source, not duplicated.
     */
    public Builder(MoodleFolderResponse source) {
      this.statusCode = source.statusCode;
      this.topBarTitle = source.topBarTitle;
      this.children = source.children;
    }

    public Builder statusCode(MoodleStatusCode2 statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    public Builder topBarTitle(String topBarTitle) {
      this.topBarTitle = topBarTitle;
      return this;
    }

    public Builder children(List<MoodleResource2> children) {
      this.children = children;
      return this;
    }

    /**
     * For example, new Builder().topBarTitle("t").build() throws IllegalStateException because no
     * status was set.
     */
    @Override
    public MoodleFolderResponse build() {
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new MoodleFolderResponse(this);
    }

    /**
     * Clears every field so the builder can be reused, for example with the adapter's
     * read(protocol, builder).
     */
    @Override
    public void reset() {
      this.statusCode = null;
      this.topBarTitle = null;
      this.children = null;
    }
  }
}
