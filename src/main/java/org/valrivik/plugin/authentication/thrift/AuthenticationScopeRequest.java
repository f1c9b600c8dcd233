/*
 * Carries a scope request made of a required refresh token and scope plus an optional second
 * factor, and converts it between a Thrift struct and an Android Parcel. Values are set through
 * the Builder, whose setters reject null for the two required fields and whose build throws when
 * either was never set. The nested adapter decodes a struct by feeding each recognized field into
 * such a builder and calling build at the end. Writing emits field ids 1, 2 and 3 in that order,
 * leaving out field 3 when secondFactor is null, while the Parcel path stores all three values by
 * position and skips the Builder's checks.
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

public final class AuthenticationScopeRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = AuthenticationScopeRequest.class.getClassLoader();

  public static final Parcelable.Creator<AuthenticationScopeRequest> CREATOR = new Parcelable.Creator<AuthenticationScopeRequest>() {
    @Override
    public AuthenticationScopeRequest createFromParcel(Parcel in) {
      return new AuthenticationScopeRequest(in);
    }

    @Override
    public AuthenticationScopeRequest[] newArray(int size) {
      return new AuthenticationScopeRequest[size];
    }
  };

  public static final Adapter<AuthenticationScopeRequest, Builder> ADAPTER = new AuthenticationScopeRequestAdapter();

  public final String refreshToken;

  public final String scope;

  /** Optional second authentication factor. */
  public final String secondFactor;

  /**
   * Reads refreshToken, scope and secondFactor in exactly the order writeToParcel writes them;
   * reordering one side alone would assign each value to the wrong field.
   */
  private AuthenticationScopeRequest(Parcel in) {
    this.refreshToken = (String) in.readValue(CLASS_LOADER);
    this.scope = (String) in.readValue(CLASS_LOADER);
    this.secondFactor = (String) in.readValue(CLASS_LOADER);
  }

  private AuthenticationScopeRequest(Builder builder) {
    this.refreshToken = builder.refreshToken;
    this.scope = builder.scope;
    this.secondFactor = builder.secondFactor;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(refreshToken);
    dest.writeValue(scope);
    dest.writeValue(secondFactor);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof AuthenticationScopeRequest)) return false;

    AuthenticationScopeRequest that = (AuthenticationScopeRequest) other;
    // The required fields are compared by reference and then by equals; secondFactor, being
    // optional, also treats two nulls as equal and a single null as unequal.
    return (this.refreshToken == that.refreshToken || this.refreshToken.equals(that.refreshToken))
         && (this.scope == that.scope || this.scope.equals(that.scope))
         && (this.secondFactor == that.secondFactor || (this.secondFactor != null && this.secondFactor.equals(that.secondFactor)));
  }

  /**
   * Combines the three fields in declaration order, each by xor into the running value followed by
   * a multiply that wraps on int overflow; a null secondFactor contributes 0.
   */
  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.refreshToken.hashCode();
    code *= 0x811c9dc5;
    code ^= this.scope.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.secondFactor == null) ? 0 : this.secondFactor.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AuthenticationScopeRequest");
    sb.append("{refreshToken=");
    sb.append(this.refreshToken);
    sb.append(", scope=");
    sb.append(this.scope);
    sb.append(", secondFactor=");
    sb.append(this.secondFactor);
    sb.append("}");

    return sb.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<AuthenticationScopeRequest> {
    private String refreshToken;

    private String scope;

    private String secondFactor;

    public Builder() {
    }

    /**
     * Copies all three fields, so the same token and scope can, for example, be reused with a
     * different secondFactor.
     */
    public Builder(AuthenticationScopeRequest struct) {
      this.refreshToken = struct.refreshToken;
      this.scope = struct.scope;
      this.secondFactor = struct.secondFactor;
    }

    public Builder refreshToken(String refreshToken) {
      if (refreshToken == null) {
        throw new NullPointerException("Required field 'refreshToken' cannot be null");
      }
      this.refreshToken = refreshToken;
      return this;
    }

    public Builder scope(String scope) {
      if (scope == null) {
        throw new NullPointerException("Required field 'scope' cannot be null");
      }
      this.scope = scope;
      return this;
    }

    /**
     * Accepts null, which clears a previously set second factor.
     */
    public Builder secondFactor(String secondFactor) {
      this.secondFactor = secondFactor;
      return this;
    }

    @Override
    public AuthenticationScopeRequest build() {
      // Checks refreshToken before scope, so a builder missing both reports refreshToken.
      if (refreshToken == null) {
        throw new IllegalStateException("Required field 'refreshToken' is missing");
      }
      if (scope == null) {
        throw new IllegalStateException("Required field 'scope' is missing");
      }
      return new AuthenticationScopeRequest(this);
    }

    @Override
    public void reset() {
      // Sets every field back to null, after which build fails until both required fields are set
      // again.
      this.refreshToken = null;
      this.scope = null;
      this.secondFactor = null;
    }
  }

  private static final class AuthenticationScopeRequestAdapter implements Adapter<AuthenticationScopeRequest, Builder> {
    @Override
    public void write(Protocol protocol, AuthenticationScopeRequest struct) throws IOException {
      protocol.writeStructBegin("AuthenticationScopeRequest");
      // The required fields are written without a null check, relying on build having rejected
      // null for both.
      protocol.writeFieldBegin("refreshToken", 1, TType.STRING);
      protocol.writeString(struct.refreshToken);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("scope", 2, TType.STRING);
      protocol.writeString(struct.scope);
      protocol.writeFieldEnd();
      // A null secondFactor produces no field 3 at all, and a reader then leaves secondFactor
      // unset.
      if (struct.secondFactor != null) {
        protocol.writeFieldBegin("secondFactor", 3, TType.STRING);
        protocol.writeString(struct.secondFactor);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public AuthenticationScopeRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();

      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        // Each recognized id with the expected string type goes through its builder setter, so a
        // later duplicate of the same id replaces the earlier value; a wrong type or unknown id is
        // skipped, and a required field skipped this way makes build throw IllegalStateException.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String refreshToken = protocol.readString();
              builder.refreshToken(refreshToken);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String scope = protocol.readString();
              builder.scope(scope);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String secondFactor = protocol.readString();
              builder.secondFactor(secondFactor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;

          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }

      protocol.readStructEnd();

      // Required fields are enforced only here, after the stop marker, so a struct without field 1
      // or 2 fails only once the whole struct has been consumed.
      return builder.build();
    }

    @Override
    public AuthenticationScopeRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
