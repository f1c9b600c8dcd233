/*
 * Wraps one directory config response as a Thrift struct with a required status (field 1, the
 * enum's int value) and an optional config (field 2, a nested struct). Instances are built only
 * through Builder, which enforces status. ADAPTER writes and reads the struct on a Thrift
 * protocol. Parcel support carries it between Android components, and its read order must match
 * writeToParcel.
 */
package org.valrivik.plugin.directory.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * The status and, when OK, the configuration of one directory.
 */
public final class DirectoryConfigResponse implements Struct, Parcelable {
  public static final Adapter<DirectoryConfigResponse, Builder> ADAPTER = new DirectoryConfigResponseAdapter();

  public static final Creator<DirectoryConfigResponse> CREATOR = new Creator<DirectoryConfigResponse>() {
    @Override
    public DirectoryConfigResponse createFromParcel(Parcel source) {
      return new DirectoryConfigResponse(source);
    }

    @Override
    public DirectoryConfigResponse[] newArray(int size) {
      return new DirectoryConfigResponse[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = DirectoryConfigResponse.class.getClassLoader();

  public final DirectoryStatusCode status;

  public final DirectoryConfig config;

  /**
   * Reads the fields in the same order writeToParcel writes them; reordering either side would put
   * the status and config values in the wrong fields.
   */
  @SuppressWarnings("unchecked")
  private DirectoryConfigResponse(Parcel in) {
    this.status = (DirectoryStatusCode) in.readValue(CLASS_LOADER);
    this.config = (DirectoryConfig) in.readValue(CLASS_LOADER);
  }

  private DirectoryConfigResponse(Builder builder) {
    this.status = builder.status;
    this.config = builder.config;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(status);
    dest.writeValue(config);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryConfigResponse)) return false;
    DirectoryConfigResponse that = (DirectoryConfigResponse) other;
    // Status is compared by reference or equals; config may be null on either side, and two null
    // configs count as equal.
    return (this.status == that.status || this.status.equals(that.status))
        && (this.config == that.config || (this.config != null && this.config.equals(that.config)));
  }

  @Override
  public int hashCode() {
    // Mixes each field's hash in turn, XOR then multiply, with a null config contributing 0.
    // Objects equal under equals therefore get the same code.
    int code = 16777619;
    code ^= this.status.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.config == null) ? 0 : this.config.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryConfigResponse{"
        + "status=" + status
        + ", config=" + config
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<DirectoryConfigResponse> {
    private DirectoryStatusCode status;

    private DirectoryConfig config;

    public Builder() {
    }

    public Builder(DirectoryConfigResponse struct) {
      this.status = struct.status;
      this.config = struct.config;
    }

    /**
     * Null is refused at once with NullPointerException. build checks again because a fresh or
     * reset builder starts with a null status.
     */
    public Builder status(DirectoryStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    /**
     * Config is optional, and null clears a value set earlier.
     */
    public Builder config(DirectoryConfig config) {
      this.config = config;
      return this;
    }

    @Override
    public DirectoryConfigResponse build() {
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new DirectoryConfigResponse(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused; build then fails until status is set
      // again.
      this.status = null;
      this.config = null;
    }
  }

  private static final class DirectoryConfigResponseAdapter implements Adapter<DirectoryConfigResponse, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryConfigResponse struct) throws IOException {
      protocol.writeStructBegin("DirectoryConfigResponse");
      protocol.writeFieldBegin("status", 1, TType.I32);
      // Status is always written as its int value, while config is written only when present, so
      // an absent config is simply an omitted field 2.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      if (struct.config != null) {
        protocol.writeFieldBegin("config", 2, TType.STRUCT);
        DirectoryConfig.ADAPTER.write(protocol, struct.config);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryConfigResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryConfigResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              DirectoryStatusCode status = DirectoryStatusCode.findByValue(value);
              // An int with no matching DirectoryStatusCode fails the whole read with
              // PROTOCOL_ERROR instead of leaving status null.
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type DirectoryStatusCode: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRUCT) {
              builder.config(DirectoryConfig.ADAPTER.read(protocol));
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
      // If field 1 never arrived with type I32, build throws IllegalStateException here.
      return builder.build();
    }
  }
}
