/*
 * Carries one account through Thrift via ADAPTER and across Android components as a Parcelable.
 * Both fields are required, and the Builder enforces that in each setter and again at build, so
 * equals, hashCode and the adapter's write use them without null checks. The adapter's read fills
 * a fresh Builder from the fields it finds and lets build reject input missing either one.
 */
package org.valrivik.plugin.camipro.thrift;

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
 * One of the user's accounts, as listed in CamiproAccountReply.allAccounts. id and name are
 * required.
 */
public final class CamiproAccount implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = CamiproAccount.class.getClassLoader();

  public static final Parcelable.Creator<CamiproAccount> CREATOR = new Parcelable.Creator<CamiproAccount>() {
    @Override
    public CamiproAccount createFromParcel(Parcel in) {
      return new CamiproAccount(in);
    }

    @Override
    public CamiproAccount[] newArray(int size) {
      return new CamiproAccount[size];
    }
  };

  /**
   * Stateless, so one shared instance serves every write and read.
   */
  public static final Adapter<CamiproAccount, Builder> ADAPTER = new CamiproAccountAdapter();

  public final String id;

  public final String name;

  private CamiproAccount(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
  }

  private CamiproAccount(Parcel in) {
    // The order must match writeToParcel: id, then name.
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof CamiproAccount)) {
      return false;
    }
    CamiproAccount that = (CamiproAccount) o;
    // The reference check is a shortcut; otherwise String equality decides for both fields.
    return (this.id == that.id || this.id.equals(that.id))
        && (this.name == that.name || this.name.equals(that.name));
  }

  @Override
  public int hashCode() {
    // XORs each field's hash into the code, then multiplies, letting int overflow wrap. Equal
    // accounts give equal codes because both methods use the same two fields.
    int result = 16777619;
    result ^= id.hashCode();
    result *= 0x811c9dc5;
    result ^= name.hashCode();
    result *= 0x811c9dc5;
    return result;
  }

  @Override
  public String toString() {
    return "CamiproAccount{"
         + "id=" + id
         + ", name=" + name
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<CamiproAccount> {
    private String id;

    private String name;

    public Builder() {
    }

    /**
     * Copies both fields, so the copy builds without any further setting.
     */
    public Builder(CamiproAccount source) {
      this.id = source.id;
      this.name = source.name;
    }

    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    @Override
    public CamiproAccount build() {
      // Needed besides the setter checks because a new or reset Builder holds nulls.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      return new CamiproAccount(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
    }
  }

  private static final class CamiproAccountAdapter implements Adapter<CamiproAccount, Builder> {
    @Override
    public void write(Protocol protocol, CamiproAccount struct) throws IOException {
      protocol.writeStructBegin("CamiproAccount");
      // Both fields are always written, as ids 1 and 2; there are no optional fields to omit.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("name", 2, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproAccount read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Reads headers until STOP, in any order; a repeated field overwrites the earlier value.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              // A mistyped field is skipped, so it counts as missing at build.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown ids are skipped, so senders can add fields.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException when id or name did not arrive.
      return builder.build();
    }

    @Override
    public CamiproAccount read(Protocol protocol) throws IOException {
      // Uses a fresh Builder per read, so nothing carries over.
      return read(protocol, new Builder());
    }
  }
}
