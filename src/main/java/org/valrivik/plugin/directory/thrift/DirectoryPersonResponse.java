/*
 * Pairs a required DirectoryStatusCode with an optional DirectoryPerson as an immutable result
 * that moves through Parcel or any Thrift protocol. The adapter writes status as its int value
 * under id 1. When a person is present, it goes under id 2 as a nested struct written by
 * DirectoryPerson.ADAPTER. Reading reverses this, mapping the integer back through
 * DirectoryStatusCode.findByValue. build() requires only a status and does not check whether a
 * person is present for any particular status.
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
 * The status and, when OK, the person asked for.
 */
public final class DirectoryPersonResponse implements Struct, Parcelable {
  public static final Adapter<DirectoryPersonResponse, Builder> ADAPTER = new DirectoryPersonResponseAdapter();

  public static final Creator<DirectoryPersonResponse> CREATOR = new Creator<DirectoryPersonResponse>() {
    @Override
    public DirectoryPersonResponse createFromParcel(Parcel source) {
      return new DirectoryPersonResponse(source);
    }

    @Override
    public DirectoryPersonResponse[] newArray(int size) {
      return new DirectoryPersonResponse[size];
    }
  };

  /**
   * Given to every readValue call to resolve the classes of the stored status and person.
   */
  private static final ClassLoader CLASS_LOADER = DirectoryPersonResponse.class.getClassLoader();

  public final DirectoryStatusCode status;

  public final DirectoryPerson person;

  @SuppressWarnings("unchecked")
  private DirectoryPersonResponse(Parcel in) {
    this.status = (DirectoryStatusCode) in.readValue(CLASS_LOADER);
    this.person = (DirectoryPerson) in.readValue(CLASS_LOADER);
  }

  private DirectoryPersonResponse(Builder builder) {
    this.status = builder.status;
    this.person = builder.person;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(status);
    dest.writeValue(person);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryPersonResponse)) return false;
    DirectoryPersonResponse that = (DirectoryPersonResponse) other;
    // status is compared directly, since build() requires it. person uses a null-aware check, so
    // two responses with the same status and no person are equal.
    return (this.status == that.status || this.status.equals(that.status))
        && (this.person == that.person || (this.person != null && this.person.equals(that.person)));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.status.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.person == null) ? 0 : this.person.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryPersonResponse{"
        + "status=" + status
        + ", person=" + person
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<DirectoryPersonResponse> {
    private DirectoryStatusCode status;

    private DirectoryPerson person;

    public Builder() {
    }

    public Builder(DirectoryPersonResponse struct) {
      this.status = struct.status;
      this.person = struct.person;
    }

    public Builder status(DirectoryStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    /**
     * Accepts null, which clears a person set earlier.
     */
    public Builder person(DirectoryPerson person) {
      this.person = person;
      return this;
    }

    @Override
    public DirectoryPersonResponse build() {
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new DirectoryPersonResponse(this);
    }

    @Override
    public void reset() {
      this.status = null;
      this.person = null;
    }
  }

  private static final class DirectoryPersonResponseAdapter implements Adapter<DirectoryPersonResponse, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryPersonResponse struct) throws IOException {
      protocol.writeStructBegin("DirectoryPersonResponse");
      protocol.writeFieldBegin("status", 1, TType.I32);
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      if (struct.person != null) {
        protocol.writeFieldBegin("person", 2, TType.STRUCT);
        DirectoryPerson.ADAPTER.write(protocol, struct.person);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryPersonResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryPersonResponse read(Protocol protocol, Builder builder) throws IOException {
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
              // A null result here is treated as an unknown status and rejected by the check that
              // follows.
              DirectoryStatusCode status = DirectoryStatusCode.findByValue(value);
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
              // Parses the nested person completely, including its own required-field checks. An
              // incomplete person therefore makes the whole response fail.
              builder.person(DirectoryPerson.ADAPTER.read(protocol));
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
