/*
 * Immutable status reply carrying a required CommStatusCode and an optional error message, passed
 * through Android Parcels or a Thrift Protocol. The Builder enforces a non-null status both when
 * it is set and at build time. On the wire the status travels as its integer value in field 1, and
 * the adapter maps it back through CommStatusCode.findByValue, rejecting any number that has no
 * matching constant. The message goes in field 2 only when it is non-null.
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

@SuppressWarnings("all")
public final class CommStatusReply implements Struct, Parcelable {
  /**
   * The status code indicates whether the request completed successfully.
   */
  public final CommStatusCode status;

  public final String errorMessage;

  private CommStatusReply(CommStatusCode status, String errorMessage) {
    this.status = status;
    this.errorMessage = errorMessage;
  }

  private static final ClassLoader CLASS_LOADER = CommStatusReply.class.getClassLoader();

  @Override
  public void writeToParcel(Parcel out, int ignored) {
    out.writeValue(this.status);
    out.writeValue(this.errorMessage);
  }

  public static final Creator<CommStatusReply> CREATOR = new Creator<CommStatusReply>() {
    @Override
    public CommStatusReply createFromParcel(Parcel in) {
      return new CommStatusReply(in);
    }

    @Override
    public CommStatusReply[] newArray(int size) {
      return new CommStatusReply[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommStatusReply(Parcel in) {
    // The casts assume the Parcel was filled by writeToParcel above, where the status is stored as
    // the enum object itself rather than its integer value.
    this.status = (CommStatusCode) in.readValue(CLASS_LOADER);
    this.errorMessage = (String) in.readValue(CLASS_LOADER);
  }

  public static final class Builder implements StructBuilder<CommStatusReply> {
    private CommStatusCode status;

    private String errorMessage;

    public Builder() {
    }

    /**
     * Copies an existing reply's values so that a changed copy can be built from it.
     */
    public Builder(CommStatusReply source) {
      this.status = source.status;
      this.errorMessage = source.errorMessage;
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused for a fresh read.
      this.status = null;
      this.errorMessage = null;
    }

    /**
     * The status code indicates whether the request completed successfully.
     */
    public Builder status(CommStatusCode status) {
      if(status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    public Builder errorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }

    /**
     * Only status is required: for example, input that carries only field 2 arrives here with
     * status still null and throws IllegalStateException.
     */
    public CommStatusReply build() {
      if(this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new CommStatusReply(
          this.status,
          this.errorMessage
      );
    }
  }

  public static final Adapter<CommStatusReply, Builder> ADAPTER = new CommStatusReplyAdapter();

  private static final class CommStatusReplyAdapter implements Adapter<CommStatusReply, Builder> {
    @Override
    public CommStatusReply read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // type id 0 marks the end of the struct
        if (field.typeId == 0) {
          break;
        }
        // Fields may arrive in any order, and ids other than 1 and 2 are skipped, so extra fields
        // sent by another peer do not break reading.
        switch (field.fieldId) {
          case FIELD_STATUS: {
            // Type id 8 is the Thrift 32-bit integer, and a status field sent under any other type
            // is skipped, which leaves status unset so build fails.
            if (field.typeId == 8) {
              int temp = protocol.readI32();
              CommStatusCode status = CommStatusCode.findByValue(temp);
              // An integer with no matching constant, for example 404 when only OK(200) exists, is
              // raised as a protocol error rather than left as a null status.
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommStatusCode: " + temp);
              }
              builder.status(status);
            }
            else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case FIELD_ERRORMESSAGE: {
            if (field.typeId == 11) {
              String errorMessage = protocol.readString();
              builder.errorMessage(errorMessage);
            }
            else {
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
      return builder.build();
    }

    @Override
    public CommStatusReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommStatusReply struct) throws IOException {
      protocol.writeStructBegin("CommStatusReply");

      protocol.writeFieldBegin("status", FIELD_STATUS, (byte) 8);
      // Reads status.value without a null check because build requires status to be present.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();

      if (struct.errorMessage != null) {
        protocol.writeFieldBegin("errorMessage", FIELD_ERRORMESSAGE, (byte) 11);
        protocol.writeString(struct.errorMessage);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  private static final int FIELD_STATUS = 1;
  private static final int FIELD_ERRORMESSAGE = 2;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommStatusReply{"
        + "status=" + status
        + ", errorMessage=" + errorMessage
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommStatusReply)) return false;

    @SuppressWarnings("unchecked")
    CommStatusReply other = (CommStatusReply) o;
    // status is compared directly because build requires it, while the optional message gets a
    // null-safe comparison.
    return (this.status == other.status || this.status.equals(other.status))
        && ((this.errorMessage == other.errorMessage) || (this.errorMessage != null && this.errorMessage.equals(other.errorMessage)));
  }

  @Override
  public int hashCode() {
    int h = 16777619;
    // Folds each field into the hash by XOR and then multiply, using 0 for a null message so that
    // equal replies hash equally.
    h ^= status.hashCode();
    h *= 0x811c9dc5;
    h ^= (errorMessage == null) ? 0 : errorMessage.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
