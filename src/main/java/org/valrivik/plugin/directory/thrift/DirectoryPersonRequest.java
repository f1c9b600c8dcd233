/*
 * Carries the single required string id of the directory person being asked for, as an immutable
 * value. It crosses components through Parcel, and Thrift protocols through the nested adapter.
 * Builder.build() refuses to produce an instance without an id, and the adapter's read() ends in
 * build(), so a stream lacking the id fails too.
 */
package org.valrivik.plugin.directory.thrift;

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

/**
 * Asks for one person of the directory by id.
 */
public final class DirectoryPersonRequest implements Struct, Parcelable {
  public static final Adapter<DirectoryPersonRequest, Builder> ADAPTER = new DirectoryPersonRequestAdapter();

  public static final Creator<DirectoryPersonRequest> CREATOR = new Creator<DirectoryPersonRequest>() {
    @Override
    public DirectoryPersonRequest createFromParcel(Parcel source) {
      return new DirectoryPersonRequest(source);
    }

    @Override
    public DirectoryPersonRequest[] newArray(int size) {
      return new DirectoryPersonRequest[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = DirectoryPersonRequest.class.getClassLoader();

  public final String id;

  @SuppressWarnings("unchecked")
  private DirectoryPersonRequest(Parcel in) {
    // The only value in the parcel. It must be exactly what writeToParcel wrote.
    this.id = (String) in.readValue(CLASS_LOADER);
  }

  private DirectoryPersonRequest(Builder builder) {
    this.id = builder.id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryPersonRequest)) return false;
    DirectoryPersonRequest that = (DirectoryPersonRequest) other;
    // id is dereferenced directly, since build() never leaves it null. Two requests are equal
    // exactly when their id strings are equal.
    return (this.id == that.id || this.id.equals(that.id));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.id.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryPersonRequest{"
        + "id=" + id
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Holds the id until build(). reset() clears it so the builder can be reused for another
   * request.
   */
  public static final class Builder implements StructBuilder<DirectoryPersonRequest> {
    private String id;

    public Builder() {
    }

    public Builder(DirectoryPersonRequest struct) {
      this.id = struct.id;
    }

    /**
     * Null is rejected here with NullPointerException. An id that was never set surfaces later in
     * build() as IllegalStateException.
     */
    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    @Override
    public DirectoryPersonRequest build() {
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      return new DirectoryPersonRequest(this);
    }

    @Override
    public void reset() {
      this.id = null;
    }
  }

  private static final class DirectoryPersonRequestAdapter implements Adapter<DirectoryPersonRequest, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryPersonRequest struct) throws IOException {
      protocol.writeStructBegin("DirectoryPersonRequest");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryPersonRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryPersonRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }
  }
}
