/*
 * Holds the reply to a user attribute request: a required status code plus two optional lists. One
 * list holds attribute names as strings, and the other holds AuthenticationUserAttribute structs.
 * The nested adapter always writes field 1 and writes fields 2 and 3 only when they are non-null.
 * It reads them back through Builder, whose build fails without a status code. Elements of the
 * third list are encoded and decoded by AuthenticationUserAttribute.ADAPTER on the same protocol,
 * so they sit inline in the stream. CREATOR and writeToParcel move the same three values across
 * Android parcels in a fixed order.
 */
package org.valrivik.plugin.authentication.thrift;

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

@SuppressWarnings("all")
public final class UserAttributesResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = UserAttributesResponse.class.getClassLoader();

  public static final Adapter<UserAttributesResponse, Builder> ADAPTER = new UserAttributesResponseAdapter();

  public static final Parcelable.Creator<UserAttributesResponse> CREATOR = new Parcelable.Creator<UserAttributesResponse>() {
    public UserAttributesResponse createFromParcel(Parcel in) {
      return new UserAttributesResponse(in);
    }

    public UserAttributesResponse[] newArray(int size) {
      return new UserAttributesResponse[size];
    }
  };

  /**
   * Required. Builder-made instances always hold a constant here.
   */
  public final AuthStatusCode statusCode;

  /**
   * Optional. Null means the field was absent on the wire, while an empty list means it was
   * present with no elements.
   */
  public final List<String> userAttributes;

  public final List<AuthenticationUserAttribute> additionalAttributes;

  /**
   * Reads the three values in the order writeToParcel writes them. Reordering one side without the
   * other breaks the pairing.
   */
  private UserAttributesResponse(Parcel in) {
    this.statusCode = (AuthStatusCode) in.readValue(CLASS_LOADER);
    this.userAttributes = (List<String>) in.readValue(CLASS_LOADER);
    this.additionalAttributes = (List<AuthenticationUserAttribute>) in.readValue(CLASS_LOADER);
  }

  private UserAttributesResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    // Null lists stay null rather than becoming empty, so write skips them. Non-null lists are
    // wrapped as read-only views of the builder's lists, not copied.
    this.userAttributes = builder.userAttributes == null ? null : Collections.unmodifiableList(builder.userAttributes);
    this.additionalAttributes = builder.additionalAttributes == null ? null : Collections.unmodifiableList(builder.additionalAttributes);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(statusCode);
    dest.writeValue(userAttributes);
    dest.writeValue(additionalAttributes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof UserAttributesResponse)) return false;
    UserAttributesResponse that = (UserAttributesResponse) other;
    // statusCode uses equals directly because it is required. Both lists use null-safe checks, so
    // null equals only null and never an empty list.
    return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
        && (this.userAttributes == that.userAttributes || (this.userAttributes != null && this.userAttributes.equals(that.userAttributes)))
        && (this.additionalAttributes == that.additionalAttributes || (this.additionalAttributes != null && this.additionalAttributes.equals(that.additionalAttributes)));
  }

  @Override
  public int hashCode() {
    // FNV-1 style hash
    int hashCode = 0x1000193;
    hashCode ^= this.statusCode.hashCode();
    hashCode *= -2128831035;
    // An absent list adds 0 but is still followed by the multiply, so each field shifts the hash
    // even when it is null.
    hashCode ^= (this.userAttributes == null ? 0 : this.userAttributes.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.additionalAttributes == null ? 0 : this.additionalAttributes.hashCode());
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("UserAttributesResponse{");
    builder.append("statusCode=").append(this.statusCode);
    builder.append(", userAttributes=").append(this.userAttributes);
    builder.append(", additionalAttributes=").append(this.additionalAttributes);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class UserAttributesResponseAdapter implements Adapter<UserAttributesResponse, Builder> {
    @Override
    public void write(Protocol protocol, UserAttributesResponse struct) throws IOException {
      protocol.writeStructBegin("UserAttributesResponse");
      protocol.writeFieldBegin("statusCode", 1, (byte) 8);
      // The enum is sent as its numeric value under field id 1 with Thrift type 8 (i32).
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      // Absent lists are left out of the stream entirely, and read maps that absence back to null.
      if (struct.userAttributes != null) {
        protocol.writeFieldBegin("userAttributes", 2, (byte) 15);
        protocol.writeListBegin((byte) 11, struct.userAttributes.size());
        for (String elem0 : struct.userAttributes) {
          protocol.writeString(elem0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.additionalAttributes != null) {
        protocol.writeFieldBegin("additionalAttributes", 3, (byte) 15);
        // Element type 12 marks structs. Each element is written in full by the
        // AuthenticationUserAttribute adapter between the list begin and end.
        protocol.writeListBegin((byte) 12, struct.additionalAttributes.size());
        for (AuthenticationUserAttribute elem0 : struct.additionalAttributes) {
          com.microsoft.thrifty.Adapter<AuthenticationUserAttribute, AuthenticationUserAttribute.Builder> adapter = org.valrivik.plugin.authentication.thrift.AuthenticationUserAttribute.ADAPTER;
          adapter.write(protocol, elem0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public UserAttributesResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Type id 0 is the stop marker from writeFieldStop, and it ends the loop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 8) {
              int intValue = protocol.readI32();
              // A number with no AuthStatusCode constant raises a protocol error, which aborts the
              // whole read, not just this field.
              AuthStatusCode item0 = AuthStatusCode.findByValue(intValue);
              if (item0 != null) {
                builder.statusCode(item0);
              }
              else {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type AuthStatusCode: " + intValue);
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 15) {
              List<String> list0;
              ListMetadata listMetadata0 = protocol.readListBegin();
              // The list is presized from the declared count. A count of 0 gives an empty,
              // non-null list.
              list0 = new ArrayList<>(listMetadata0.size);
              for (int i0 = 0; i0 < listMetadata0.size; i0++) {
                String item0;
                item0 = protocol.readString();
                list0.add(item0);
              }
              protocol.readListEnd();
              builder.userAttributes(list0);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == 15) {
              List<AuthenticationUserAttribute> list0;
              ListMetadata listMetadata0 = protocol.readListBegin();
              list0 = new ArrayList<>(listMetadata0.size);
              for (int i0 = 0; i0 < listMetadata0.size; i0++) {
                AuthenticationUserAttribute item0;
                com.microsoft.thrifty.Adapter<AuthenticationUserAttribute, AuthenticationUserAttribute.Builder> adapter0 = org.valrivik.plugin.authentication.thrift.AuthenticationUserAttribute.ADAPTER;
                // Each element is read in full by the nested adapter before the next one starts,
                // so the list keeps wire order.
                item0 = adapter0.read(protocol);
                list0.add(item0);
              }
              protocol.readListEnd();
              builder.additionalAttributes(list0);
            } else {
              // A field 3 of any other type is skipped, which leaves additionalAttributes null.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Any id other than 1, 2 or 3 is skipped.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no valid field 1 was seen. The two lists may remain null.
      return builder.build();
    }

    @Override
    public UserAttributesResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<UserAttributesResponse> {
    private AuthStatusCode statusCode;

    private List<String> userAttributes;

    private List<AuthenticationUserAttribute> additionalAttributes;

    public Builder() {
    }

    /**
     * Copies references only. The lists taken from the struct are its read-only views.
     */
    public Builder(UserAttributesResponse struct) {
      this.statusCode = struct.statusCode;
      this.userAttributes = struct.userAttributes;
      this.additionalAttributes = struct.additionalAttributes;
    }

    public Builder statusCode(AuthStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    /**
     * Accepts null, which clears the field. The list passed in is kept, not copied, until build
     * wraps it.
     */
    public Builder userAttributes(List<String> userAttributes) {
      this.userAttributes = userAttributes;
      return this;
    }

    public Builder additionalAttributes(List<AuthenticationUserAttribute> additionalAttributes) {
      this.additionalAttributes = additionalAttributes;
      return this;
    }

    @Override
    public UserAttributesResponse build() {
      if (this.statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      return new UserAttributesResponse(this);
    }

    @Override
    public void reset() {
      // Clears all three fields so the builder can be reused.
      this.statusCode = null;
      this.userAttributes = null;
      this.additionalAttributes = null;
    }
  }
}
