/*
 * Carries a request's two optional fields, a CommMessageFolder and a group id, in two forms:
 * Thrift wire data through ADAPTER, and an Android Parcel through writeToParcel and CREATOR.
 * Instances come either from Builder, whose values are copied into the final fields, or from the
 * Parcel constructor. A null field is left out on the wire and comes back null. The adapter's read
 * loop consumes field headers until the stop field, fills one Builder and builds once at the end,
 * so fields may arrive in any order.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Asks for the messages of a folder, or (getCommGroup) for a group's page and messages.
 */
@SuppressWarnings("all")
public final class CommMessagesRequest implements Struct, Parcelable {
  /**
   * Null when absent. On the wire it is field 1, an i32 holding the constant's value.
   */
  public final CommMessageFolder folder;

  /**
   * Null when absent. On the wire it is field 2, a string.
   */
  public final String groupId;

  private CommMessagesRequest(Builder builder) {
    this.folder = builder.folder;
    this.groupId = builder.groupId;
  }

  /**
   * Given to readValue so it can resolve the classes of the values that writeValue wrote.
   */
  private static final ClassLoader CLASS_LOADER = CommMessagesRequest.class.getClassLoader();

  /**
   * The order must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel out, int ignored) {
    // writeValue tags each value with its type, so a null field comes back as null.
    out.writeValue(this.folder);
    out.writeValue(this.groupId);
  }

  /**
   * Android rebuilds instances from a Parcel through this object, as the Parcelable contract
   * requires.
   */
  public static final Creator<CommMessagesRequest> CREATOR = new Creator<CommMessagesRequest>() {
    @Override
    public CommMessagesRequest createFromParcel(Parcel in) {
      return new CommMessagesRequest(in);
    }

    @Override
    public CommMessagesRequest[] newArray(int size) {
      return new CommMessagesRequest[size];
    }
  };

  /**
   * 0 means the contents hold no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The casts only hold if the reads follow writeToParcel's order: the folder first, then the
   * group id.
   */
  private CommMessagesRequest(Parcel in) {
    this.folder = (CommMessageFolder) in.readValue(CLASS_LOADER);
    this.groupId = (String) in.readValue(CLASS_LOADER);
  }

  public static final class Builder implements StructBuilder<CommMessagesRequest> {
    private CommMessageFolder folder;

    private String groupId;

    public Builder() {
    }

    /**
     * Starts from an existing request's values, so a copy can be built with one field changed.
     */
    public Builder(CommMessagesRequest source) {
      this.folder = source.folder;
      this.groupId = source.groupId;
    }

    /**
     * Clears both fields so the builder can be reused for the next struct.
     */
    @Override
    public void reset() {
      this.folder = null;
      this.groupId = null;
    }

    public Builder folder(CommMessageFolder folder) {
      this.folder = folder;
      return this;
    }

    public Builder groupId(String groupId) {
      this.groupId = groupId;
      return this;
    }

    @Override
    public CommMessagesRequest build() {
      return new CommMessagesRequest(this);
    }
  }

  /**
   * A single stateless codec that is shared by every read and write of this struct.
   */
  public static final Adapter<CommMessagesRequest, Builder> ADAPTER = new CommMessagesRequestAdapter();

  private static final class CommMessagesRequestAdapter implements Adapter<CommMessagesRequest, Builder> {
    @Override
    public CommMessagesRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads field headers until one with typeId 0, the Thrift stop marker, then ends the struct.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        // Unknown ids and mismatched wire types are skipped.
        switch (field.fieldId) {
          case 1: {
            // 8 is the Thrift i32 type id.
            if (field.typeId == 8) {
              int value = protocol.readI32();
              // An i32 with no matching constant fails the whole read rather than leaving folder
              // null.
              CommMessageFolder folder = CommMessageFolder.findByValue(value);
              if (folder == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommMessageFolder: " + value);
              }
              builder.folder(folder);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            // 11 is the Thrift string type id.
            if (field.typeId == 11) {
              builder.groupId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Fields that were never seen keep the builder's values, which are null for a fresh builder.
      return builder.build();
    }

    @Override
    public CommMessagesRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommMessagesRequest struct) throws IOException {
      protocol.writeStructBegin("CommMessagesRequest");
      // A null field is not written at all, and the reader then leaves it null.
      if (struct.folder != null) {
        protocol.writeFieldBegin("folder", 1, (byte) 8);
        protocol.writeI32(struct.folder.value);
        protocol.writeFieldEnd();
      }
      if (struct.groupId != null) {
        protocol.writeFieldBegin("groupId", 2, (byte) 11);
        protocol.writeString(struct.groupId);
        protocol.writeFieldEnd();
      }
      // The stop field is what ends the reader's loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommMessagesRequest{"
        + "folder=" + folder
        + ", groupId=" + groupId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommMessagesRequest)) return false;
    CommMessagesRequest other = (CommMessagesRequest) o;
    // Two nulls are equal; otherwise the values are compared with equals.
    return (this.folder == other.folder || (this.folder != null && this.folder.equals(other.folder)))
        && (this.groupId == other.groupId || (this.groupId != null && this.groupId.equals(other.groupId)));
  }

  @Override
  public int hashCode() {
    // Starts from 16777619, then for each field in order xors in its hash (0 for null) and
    // multiplies by 0x811c9dc5. Int overflow wraps around.
    int h = 16777619;
    h ^= (folder == null) ? 0 : folder.hashCode();
    h *= 0x811c9dc5;
    h ^= (groupId == null) ? 0 : groupId.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
