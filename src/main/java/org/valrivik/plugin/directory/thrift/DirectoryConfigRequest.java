/*
 * Carries a single required directory id as an immutable request record that converts to an
 * Android Parcel or to a Thrift struct. Construction goes through the Builder, whose setter and
 * build() both reject a null id, or through CREATOR when unparcelling. The nested adapter writes
 * the id as field 1 and reads it back into a fresh or supplied Builder, skipping any other field.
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

@SuppressWarnings("all")
public final class DirectoryConfigRequest implements Struct, Parcelable {
  public static final Adapter<DirectoryConfigRequest, Builder> ADAPTER = new DirectoryConfigRequestAdapter();

  public static final Creator<DirectoryConfigRequest> CREATOR = new Creator<DirectoryConfigRequest>() {
    @Override
    public DirectoryConfigRequest createFromParcel(Parcel source) {
      return new DirectoryConfigRequest(source);
    }

    @Override
    public DirectoryConfigRequest[] newArray(int size) {
      return new DirectoryConfigRequest[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = DirectoryConfigRequest.class.getClassLoader();

  public final String directoryId;

  /**
   * Reads the single value written by writeToParcel; no null check runs on this path.
   */
  private DirectoryConfigRequest(Parcel in) {
    directoryId = (String) in.readValue(CLASS_LOADER);
  }

  private DirectoryConfigRequest(Builder builder) {
    this.directoryId = builder.directoryId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(directoryId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof DirectoryConfigRequest)) return false;
    DirectoryConfigRequest that = (DirectoryConfigRequest) o;
    // Compares by identity first, then by String equality called on this side.
    return (this.directoryId == that.directoryId || this.directoryId.equals(that.directoryId));
  }

  @Override
  public int hashCode() {
    // Same XOR-and-multiply mixing as DirectoryConfig, applied to one field. The id's hash is
    // XORed into the starting constant and the result is multiplied, wrapping on overflow.
    int code = 16777619;
    code ^= this.directoryId.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryConfigRequest{"
        + "directoryId=" + directoryId
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<DirectoryConfigRequest> {
    private String directoryId;

    public Builder() {
    }

    /**
     * Copies the id so a modified request can be built from an existing one.
     */
    public Builder(DirectoryConfigRequest struct) {
      this.directoryId = struct.directoryId;
    }

    /**
     * The id of the directory whose config is requested.
     */
    public Builder directoryId(String directoryId) {
      if (directoryId == null) {
        throw new NullPointerException("Required field 'directoryId' cannot be null");
      }
      this.directoryId = directoryId;
      return this;
    }

    @Override
    public DirectoryConfigRequest build() {
      // The only required-field check, so build() on a new or reset builder always throws here.
      if (directoryId == null) {
        throw new IllegalStateException("Required field 'directoryId' is missing");
      }
      return new DirectoryConfigRequest(this);
    }

    @Override
    public void reset() {
      this.directoryId = null;
    }
  }

  private static final class DirectoryConfigRequestAdapter implements Adapter<DirectoryConfigRequest, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryConfigRequest struct) throws IOException {
      // Always writes field 1 and then a stop marker; there are no optional fields to omit.
      protocol.writeStructBegin("DirectoryConfigRequest");
      protocol.writeFieldBegin("directoryId", 1, TType.STRING);
      protocol.writeString(struct.directoryId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryConfigRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryConfigRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              String directoryId = protocol.readString();
              builder.directoryId(directoryId);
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
