/*
 * Asks for a status and a folder to be applied to a list of message ids, in a form that travels
 * over Thrift or through an Android Parcel. messageIds is the only required field, enforced by the
 * Builder setter and by build(). status and folder are optional enums that go on the wire as i32
 * values. The adapter decodes those values with findByValue and fails with a protocol error on
 * unknown numbers. On write, it omits status and folder when they are null.
 */
package org.valrivik.plugin.communication.thrift;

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

/**
 * Sets the status and the folder of the messages named.
 */
@SuppressWarnings("all")
public final class CommMessagePropertiesRequest implements Struct, Parcelable {
  /**
   * On the Builder path this is an unmodifiable view over the list the builder held. It is not
   * copied, so later changes to that source list show through.
   */
  public final List<String> messageIds;

  /**
   * Null means the field is left out on the wire. Reading such input leaves it null.
   */
  public final CommMessageStatus status;

  public final CommMessageFolder folder;

  private CommMessagePropertiesRequest(Builder builder) {
    // The null branch matters only if the builder check is bypassed. build() never gets here with
    // a null list.
    this.messageIds = builder.messageIds == null ? null : Collections.unmodifiableList(builder.messageIds);
    this.status = builder.status;
    this.folder = builder.folder;
  }

  private static final ClassLoader CLASS_LOADER = CommMessagePropertiesRequest.class.getClassLoader();

  /**
   * The order must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel out, int ignored) {
    // Each writeValue must be matched in the same order by a readValue in the Parcel constructor.
    // The list and the enums go through Parcel's generic value encoding.
    out.writeValue(this.messageIds);
    out.writeValue(this.status);
    out.writeValue(this.folder);
  }

  public static final Creator<CommMessagePropertiesRequest> CREATOR = new Creator<CommMessagePropertiesRequest>() {
    @Override
    public CommMessagePropertiesRequest createFromParcel(Parcel in) {
      return new CommMessagePropertiesRequest(in);
    }

    @Override
    public CommMessagePropertiesRequest[] newArray(int size) {
      return new CommMessagePropertiesRequest[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommMessagePropertiesRequest(Parcel in) {
    this.messageIds = (List<String>) in.readValue(CLASS_LOADER);
    this.status = (CommMessageStatus) in.readValue(CLASS_LOADER);
    this.folder = (CommMessageFolder) in.readValue(CLASS_LOADER);
  }

  /**
   * Setters only store values; build() is the single point where the required list is checked. The
   * copy constructor shares the source's list reference rather than copying it.
   */
  public static final class Builder implements StructBuilder<CommMessagePropertiesRequest> {
    private List<String> messageIds;

    private CommMessageStatus status;

    private CommMessageFolder folder;

    public Builder() {
    }

    public Builder(CommMessagePropertiesRequest source) {
      this.messageIds = source.messageIds;
      this.status = source.status;
      this.folder = source.folder;
    }

    @Override
    public void reset() {
      this.messageIds = null;
      this.status = null;
      this.folder = null;
    }

    /**
     * Null is rejected here at once, while build() separately catches a list that was never set.
     */
    public Builder messageIds(List<String> messageIds) {
      if (messageIds == null) {
        throw new NullPointerException("Required field 'messageIds' cannot be null");
      }
      this.messageIds = messageIds;
      return this;
    }

    public Builder status(CommMessageStatus status) {
      this.status = status;
      return this;
    }

    public Builder folder(CommMessageFolder folder) {
      this.folder = folder;
      return this;
    }

    @Override
    public CommMessagePropertiesRequest build() {
      if (this.messageIds == null) {
        throw new IllegalStateException("Required field 'messageIds' is missing");
      }
      return new CommMessagePropertiesRequest(this);
    }
  }

  public static final Adapter<CommMessagePropertiesRequest, Builder> ADAPTER = new CommMessagePropertiesRequestAdapter();

  private static final class CommMessagePropertiesRequestAdapter implements Adapter<CommMessagePropertiesRequest, Builder> {
    @Override
    public CommMessagePropertiesRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Fields may arrive in any order, and the loop runs until the STOP type id 0.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        // Unknown ids and mismatched wire types are skipped.
        switch (field.fieldId) {
          case 1: {
            // Type 15 is a Thrift list. Its element type from ListMetadata is not checked, and
            // each element is read as a string.
            if (field.typeId == 15) {
              ListMetadata md = protocol.readListBegin();
              // The size from the list header is used as the initial capacity. A header of size 0
              // skips the loop and sets an empty list, which still satisfies the required check.
              List<String> list = new ArrayList<String>(md.size);
              for (int i = 0; i < md.size; i++) {
                list.add(protocol.readString());
              }
              protocol.readListEnd();
              builder.messageIds(list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == 8) {
              // For example, a folder value of 7 on the wire finds no constant in
              // CommMessageFolder, so the read fails with PROTOCOL_ERROR instead of storing null.
              int value = protocol.readI32();
              CommMessageStatus status = CommMessageStatus.findByValue(value);
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommMessageStatus: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == 8) {
              int value = protocol.readI32();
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
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if field 1 never arrived, even when status and folder were
      // read.
      return builder.build();
    }

    @Override
    public CommMessagePropertiesRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommMessagePropertiesRequest struct) throws IOException {
      protocol.writeStructBegin("CommMessagePropertiesRequest");
      protocol.writeFieldBegin("messageIds", 1, (byte) 15);
      // Element type 11 (string) and the count go first, so the reader can size its list before
      // reading items.
      protocol.writeListBegin((byte) 11, struct.messageIds.size());
      for (String item : struct.messageIds) {
        protocol.writeString(item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // Optional fields are written only when set, so a null status or folder is simply absent
      // from the output.
      if (struct.status != null) {
        protocol.writeFieldBegin("status", 2, (byte) 8);
        protocol.writeI32(struct.status.value);
        protocol.writeFieldEnd();
      }
      if (struct.folder != null) {
        protocol.writeFieldBegin("folder", 3, (byte) 8);
        protocol.writeI32(struct.folder.value);
        protocol.writeFieldEnd();
      }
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
    return "CommMessagePropertiesRequest{"
        + "messageIds=" + messageIds
        + ", status=" + status
        + ", folder=" + folder
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommMessagePropertiesRequest)) return false;
    CommMessagePropertiesRequest other = (CommMessagePropertiesRequest) o;
    // Each field pair is equal if both are the same reference, which covers both null, or if
    // equals() holds. Lists compare element by element.
    return (this.messageIds == other.messageIds || (this.messageIds != null && this.messageIds.equals(other.messageIds)))
        && (this.status == other.status || (this.status != null && this.status.equals(other.status)))
        && (this.folder == other.folder || (this.folder != null && this.folder.equals(other.folder)));
  }

  @Override
  public int hashCode() {
    // Each field is folded in the same way: XOR in its hash, then multiply with wraparound. A null
    // field adds 0, but the multiply still runs, so field order affects the result.
    int h = 16777619;
    h ^= (messageIds == null) ? 0 : messageIds.hashCode();
    h *= 0x811c9dc5;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 0x811c9dc5;
    h ^= (folder == null) ? 0 : folder.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
