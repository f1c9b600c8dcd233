/*
 * Holds a login request as an immutable Thrift struct that can also be sent between Android
 * components as a Parcelable. A Builder collects the fields. Its setters refuse null for username,
 * password and deviceName, and build() refuses to create an instance while any of them is unset.
 * The adapter always writes fields 1 to 3, writes scope (4) and secondFactor (5) only when they
 * are non-null, and ends with a stop marker. Reading loops until that marker and skips unknown ids
 * or wrong types. The Parcel path writes and reads the five values in one fixed order.
 */
package org.valrivik.plugin.authentication.thrift;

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
 * <code>AuthenticationLoginRequest</code> is what the client sends to the server in order to authenticate with its credentials.
 */
@SuppressWarnings("all")
public final class AuthenticationLoginRequest implements Struct, Parcelable {
  /**
   * The adapter holds no state, so one shared instance serves every read and write;
   * write(Protocol) delegates to it.
   */
  public static final Adapter<AuthenticationLoginRequest, Builder> ADAPTER = new AuthenticationLoginRequestAdapter();

  /**
   * Username of the user
   */
  public final String username;

  /**
   * Password of the user
   */
  public final String password;

  /**
   * Required; Thrift field id 3.
   */
  public final String deviceName;

  /**
   * Optional; Thrift field id 4, left out of the wire form when null.
   */
  public final String scope;

  /**
   * Optional; Thrift field id 5, left out of the wire form when null.
   */
  public final String secondFactor;

  /**
   * Only reached from build(), which has already checked that the three required fields are set.
   */
  private AuthenticationLoginRequest(Builder builder) {
    this.username = builder.username;
    this.password = builder.password;
    this.deviceName = builder.deviceName;
    this.scope = builder.scope;
    this.secondFactor = builder.secondFactor;
  }

  /**
   * Android uses this to rebuild instances and arrays from a Parcel.
   */
  public static final Parcelable.Creator<AuthenticationLoginRequest> CREATOR = new Parcelable.Creator<AuthenticationLoginRequest>() {
    @Override
    public AuthenticationLoginRequest createFromParcel(Parcel in) {
      return new AuthenticationLoginRequest(in);
    }

    @Override
    public AuthenticationLoginRequest[] newArray(int size) {
      return new AuthenticationLoginRequest[size];
    }
  };

  /**
   * Passed to readValue so the values written by writeValue are resolved with this class's loader.
   */
  private static final ClassLoader CLASS_LOADER = AuthenticationLoginRequest.class.getClassLoader();

  /**
   * Reads in exactly the order writeToParcel writes; changing either order alone swaps fields on
   * the way back. This path skips the Builder, so required fields are not rechecked.
   */
  private AuthenticationLoginRequest(Parcel in) {
    this.username = (String) in.readValue(CLASS_LOADER);
    this.password = (String) in.readValue(CLASS_LOADER);
    this.deviceName = (String) in.readValue(CLASS_LOADER);
    this.scope = (String) in.readValue(CLASS_LOADER);
    this.secondFactor = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(username);
    dest.writeValue(password);
    dest.writeValue(deviceName);
    dest.writeValue(scope);
    dest.writeValue(secondFactor);
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof AuthenticationLoginRequest)) return false;

    AuthenticationLoginRequest that = (AuthenticationLoginRequest) o;

    // Required fields use == or equals directly, while the optional ones guard against null. For
    // example, two requests with scope null on both sides match through the == test.
    return (this.username == that.username || this.username.equals(that.username))
         && (this.password == that.password || this.password.equals(that.password))
         && (this.deviceName == that.deviceName || this.deviceName.equals(that.deviceName))
         && (this.scope == that.scope || (this.scope != null && this.scope.equals(that.scope)))
         && (this.secondFactor == that.secondFactor || (this.secondFactor != null && this.secondFactor.equals(that.secondFactor)));

  }

	@Override
	public int hashCode() {
	  // Starts from a seed, then for each field XORs in its hash and multiplies, with int overflow
	  // wrapping. A null optional field XORs in 0 but still gets the multiply step.
	  int hashCode = 16777619;
    hashCode ^= username.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= password.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= deviceName.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (scope == null ? 0 : scope.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (secondFactor == null ? 0 : secondFactor.hashCode());
    hashCode *= 0x811c9dc5;
		return hashCode;
	}

  @Override
  public String toString() {
    // Prints all five fields exactly as stored.
    return "AuthenticationLoginRequest{"
         + "username=" + username + ", "
         + "password=" + password + ", "
         + "deviceName=" + deviceName + ", "
         + "scope=" + scope + ", "
         + "secondFactor=" + secondFactor
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class AuthenticationLoginRequestAdapter implements Adapter<AuthenticationLoginRequest, Builder> {
    @Override
    public void write(Protocol protocol, AuthenticationLoginRequest struct) throws IOException {
      // Field ids and types here must match the cases in read, or values are skipped when decoded.
      protocol.writeStructBegin("AuthenticationLoginRequest");
      protocol.writeFieldBegin("username", 1, TType.STRING);
      protocol.writeString(struct.username);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("password", 2, TType.STRING);
      protocol.writeString(struct.password);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("deviceName", 3, TType.STRING);
      protocol.writeString(struct.deviceName);
      protocol.writeFieldEnd();
      // Leaving the field out means a reader's builder keeps scope null.
      if (struct.scope != null) {
        protocol.writeFieldBegin("scope", 4, TType.STRING);
        protocol.writeString(struct.scope);
        protocol.writeFieldEnd();
      }
      if (struct.secondFactor != null) {
        protocol.writeFieldBegin("secondFactor", 5, TType.STRING);
        protocol.writeString(struct.secondFactor);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the read loop on the other side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public AuthenticationLoginRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Only a stop marker ends the loop, so a stream that is cut short fails inside the
        // protocol calls instead.
        if (field.typeId == TType.STOP) {
          break;
        }
        // An id with the wrong wire type is skipped, not rejected. If that field is required,
        // build() later throws IllegalStateException.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String username = protocol.readString();
              builder.username(username);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String password = protocol.readString();
              builder.password(password);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String deviceName = protocol.readString();
              builder.deviceName(deviceName);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String scope = protocol.readString();
              builder.scope(scope);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              String secondFactor = protocol.readString();
              builder.secondFactor(secondFactor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field ids are read past and ignored, so extra fields from a newer writer do
          // not stop decoding.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // The required-field checks happen here, after all fields are consumed.
      return builder.build();
    }

    @Override
    public AuthenticationLoginRequest read(Protocol protocol) throws IOException {
      // A fresh Builder each time keeps values from one decode out of the next.
      return read(protocol, new Builder());
    }
  }

  /**
   * Builder for {@link AuthenticationLoginRequest}.
   */
  public static final class Builder implements StructBuilder<AuthenticationLoginRequest> {
    private String username;

    private String password;

    private String deviceName;

    private String scope;

    private String secondFactor;

    public Builder() {
    }

    /**
     * Copies every field so a changed copy can be built from an existing request.
     */
    public Builder(AuthenticationLoginRequest struct) {
      this.username = struct.username;
      this.password = struct.password;
      this.deviceName = struct.deviceName;
      this.scope = struct.scope;
      this.secondFactor = struct.secondFactor;
    }

    /**
     * Required field
     */
    public Builder username(String username) {
      // Null is rejected here with NullPointerException; a field never set is caught later in
      // build() with IllegalStateException.
      if (username == null) {
        throw new NullPointerException("Required field 'username' cannot be null");
      }
      this.username = username;
      return this;
    }

    /**
     * Required field
     */
    public Builder password(String password) {
      if (password == null) {
        throw new NullPointerException("Required field 'password' cannot be null");
      }
      this.password = password;
      return this;
    }

    /**
     * Required field
     */
    public Builder deviceName(String deviceName) {
      if (deviceName == null) {
        throw new NullPointerException("Required field 'deviceName' cannot be null");
      }
      this.deviceName = deviceName;
      return this;
    }

    /**
     * Accepts null, which clears the value so it is left out when written.
     */
    public Builder scope(String scope) {
      this.scope = scope;
      return this;
    }

    public Builder secondFactor(String secondFactor) {
      this.secondFactor = secondFactor;
      return this;
    }

    @Override
    public AuthenticationLoginRequest build() {
      if (username == null) {
        throw new IllegalStateException("Required field 'username' is missing");
      }
      if (password == null) {
        throw new IllegalStateException("Required field 'password' is missing");
      }
      if (deviceName == null) {
        throw new IllegalStateException("Required field 'deviceName' is missing");
      }
      return new AuthenticationLoginRequest(this);
    }

    @Override
    public void reset() {
      // Clears all five fields so the builder can be reused for another read.
      this.username = null;
      this.password = null;
      this.deviceName = null;
      this.scope = null;
      this.secondFactor = null;
    }
  }
}
