/*
 * Describes a request for user attributes: a required list of attribute names plus an optional
 * flag. The nested adapter moves it over Thrift protocols, and CREATOR and writeToParcel move it
 * across Android parcels. Instances read from Thrift data pass through Builder, whose setter
 * refuses a null list and whose build refuses an unset one. The adapter writes the list as field 2
 * and the flag as field 3, and leaves the flag out entirely when it is null. Reading fills a
 * builder field by field until the stop marker.
 */
package org.valrivik.plugin.authentication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class UserAttributesRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = UserAttributesRequest.class.getClassLoader();

  public static final Adapter<UserAttributesRequest, Builder> ADAPTER = new UserAttributesRequestAdapter();

  public static final Parcelable.Creator<UserAttributesRequest> CREATOR = new Parcelable.Creator<UserAttributesRequest>() {
    public UserAttributesRequest createFromParcel(Parcel in) {
      return new UserAttributesRequest(in);
    }

    public UserAttributesRequest[] newArray(int size) {
      return new UserAttributesRequest[size];
    }
  };

  /**
   * Never null on builder-made instances, but it may be empty.
   */
  public final List<String> attributeNames;

  /**
   * Optional. Null means the flag was not set and is not written to the wire, which is not the
   * same as an explicit false.
   */
  public final Boolean requestAdditionalAttributes;

  private UserAttributesRequest(Parcel in) {
    // Reads the two values back in the order writeToParcel wrote them. The cast assumes the parcel
    // came from writeToParcel.
    this.attributeNames = (List<String>) in.readValue(CLASS_LOADER);
    this.requestAdditionalAttributes = (Boolean) in.readValue(CLASS_LOADER);
  }

  private UserAttributesRequest(Builder builder) {
    // Wraps the builder's list in a read-only view without copying it. Later changes made to that
    // list through another reference show up in this struct.
    this.attributeNames = Collections.unmodifiableList(builder.attributeNames);
    this.requestAdditionalAttributes = builder.requestAdditionalAttributes;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(attributeNames);
    dest.writeValue(requestAdditionalAttributes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof UserAttributesRequest)) return false;
    UserAttributesRequest that = (UserAttributesRequest) other;
    // attributeNames is compared directly because builder-made instances always hold a list. The
    // flag check is null-safe, so two nulls match, but null and false do not.
    return (this.attributeNames == that.attributeNames || this.attributeNames.equals(that.attributeNames))
        && (this.requestAdditionalAttributes == that.requestAdditionalAttributes || (this.requestAdditionalAttributes != null && this.requestAdditionalAttributes.equals(that.requestAdditionalAttributes)));
  }

  @Override
  public int hashCode() {
    // FNV-1 style hash
    int hashCode = 0x1000193;
    hashCode ^= this.attributeNames.hashCode();
    hashCode *= -2128831035;
    // A null flag contributes 0, while a Boolean contributes its own hash. So null and false give
    // different results.
    hashCode ^= (this.requestAdditionalAttributes == null ? 0 : this.requestAdditionalAttributes.hashCode());
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("UserAttributesRequest{");
    builder.append("attributeNames=").append(this.attributeNames);
    builder.append(", requestAdditionalAttributes=").append(this.requestAdditionalAttributes);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class UserAttributesRequestAdapter implements Adapter<UserAttributesRequest, Builder> {
    @Override
    public void write(Protocol protocol, UserAttributesRequest struct) throws IOException {
      protocol.writeStructBegin("UserAttributesRequest");
      // Field id 2 is a Thrift list (type 15) of strings (type 11). The size is written before the
      // elements, so it must match the number of writeString calls that follow.
      protocol.writeFieldBegin("attributeNames", 2, (byte) 15);
      protocol.writeListBegin((byte) 11, struct.attributeNames.size());
      for (String elem0 : struct.attributeNames) {
        protocol.writeString(elem0);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // Leaving the field out keeps null distinct from false on read-back, because read sets the
      // flag only when field 3 is present.
      if (struct.requestAdditionalAttributes != null) {
        protocol.writeFieldBegin("requestAdditionalAttributes", 3, (byte) 2);
        protocol.writeBool(struct.requestAdditionalAttributes);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public UserAttributesRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Type id 0 is the stop marker from writeFieldStop, and it ends the loop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 2:
            if (field.typeId == 15) {
              List<String> list0;
              ListMetadata listMetadata0 = protocol.readListBegin();
              // The list is presized from the declared count. A count of 0 gives an empty list,
              // which still satisfies build.
              list0 = new ArrayList<>(listMetadata0.size);
              for (int i0 = 0; i0 < listMetadata0.size; i0++) {
                String item0;
                item0 = protocol.readString();
                list0.add(item0);
              }
              protocol.readListEnd();
              // If field 2 appears twice, the later list replaces the earlier one in the builder.
              builder.attributeNames(list0);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            // A field 3 of any type other than bool is skipped, which leaves the flag null.
            if (field.typeId == 2) {
              boolean boolValue = protocol.readBool();
              builder.requestAdditionalAttributes(boolValue);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Any id other than 2 or 3 is skipped, so extra fields do not break reading.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException when no field 2 list was read.
      return builder.build();
    }

    @Override
    public UserAttributesRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<UserAttributesRequest> {
    private List<String> attributeNames;

    private Boolean requestAdditionalAttributes;

    public Builder() {
    }

    /**
     * Copies references only. The list taken from the struct is its read-only view.
     */
    public Builder(UserAttributesRequest struct) {
      this.attributeNames = struct.attributeNames;
      this.requestAdditionalAttributes = struct.requestAdditionalAttributes;
    }

    public Builder attributeNames(List<String> attributeNames) {
      if (attributeNames == null) {
        throw new NullPointerException("Required field 'attributeNames' cannot be null");
      }
      this.attributeNames = attributeNames;
      return this;
    }

    /**
     * Accepts null, which clears the flag.
     */
    public Builder requestAdditionalAttributes(Boolean requestAdditionalAttributes) {
      this.requestAdditionalAttributes = requestAdditionalAttributes;
      return this;
    }

    @Override
    public UserAttributesRequest build() {
      if (this.attributeNames == null) {
        throw new IllegalStateException("Required field 'attributeNames' is missing");
      }
      return new UserAttributesRequest(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused for another read.
      this.attributeNames = null;
      this.requestAdditionalAttributes = null;
    }
  }
}
