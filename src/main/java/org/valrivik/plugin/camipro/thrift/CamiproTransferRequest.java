/*
 * Holds a transfer request made of an account id, an amount, a person id and an optional message,
 * and converts it to and from Thrift protocols and Android parcels. The first three are required:
 * their Builder setters reject null, and build() checks that all three were set. The message may
 * stay null. The adapter reads fields into a Builder and writes the three required fields
 * unconditionally, while the parcel form keeps its own fixed order.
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

public final class CamiproTransferRequest implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when the boxed String and Double fields are restored.
   */
  private static final ClassLoader CLASS_LOADER = CamiproTransferRequest.class.getClassLoader();

  public static final Parcelable.Creator<CamiproTransferRequest> CREATOR = new Parcelable.Creator<CamiproTransferRequest>() {
    public CamiproTransferRequest createFromParcel(Parcel _in) {
      return new CamiproTransferRequest(_in);
    }

    public CamiproTransferRequest[] newArray(int size) {
      return new CamiproTransferRequest[size];
    }
  };

  /**
   * One stateless adapter shared by every instance; write(Protocol) delegates to it.
   */
  public static final Adapter<CamiproTransferRequest, Builder> ADAPTER = new CamiproTransferRequestAdapter();

  public final String accountId;

  public final Double amount;

  public final String personId;

  public final String message;

  /**
   * Reads in exactly the order writeToParcel writes, so reordering either side would cast a value
   * into the wrong field. This path does not go through build(), so values come back as written.
   */
  private CamiproTransferRequest(Parcel in) {
    accountId = (String) in.readValue(CLASS_LOADER);
    amount = (Double) in.readValue(CLASS_LOADER);
    personId = (String) in.readValue(CLASS_LOADER);
    message = (String) in.readValue(CLASS_LOADER);
  }

  private CamiproTransferRequest(Builder builder) {
    this.accountId = builder.accountId;
    this.amount = builder.amount;
    this.personId = builder.personId;
    this.message = builder.message;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeValue tags each value with its type, which lets a null message come back as null.
    out.writeValue(accountId);
    out.writeValue(amount);
    out.writeValue(personId);
    out.writeValue(message);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CamiproTransferRequest)) return false;
    CamiproTransferRequest o = (CamiproTransferRequest) other;
    // The identity check covers the same reference and two nulls. The three required fields then
    // go straight to equals, and only message is null-guarded.
    return (this.accountId == o.accountId || this.accountId.equals(o.accountId))
     && (this.amount == o.amount || this.amount.equals(o.amount))
     && (this.personId == o.personId || this.personId.equals(o.personId))
     && (this.message == o.message || (this.message != null && this.message.equals(o.message)));
  }

  @Override
  public int hashCode() {
    // Mixes the four fields in declaration order, XORing each hash in and multiplying by a fixed
    // constant. Only message can contribute 0, when it is null.
    int h = 0x01000193;
    h ^= this.accountId.hashCode(); h *= 0x811c9dc5;
    h ^= this.amount.hashCode(); h *= 0x811c9dc5;
    h ^= this.personId.hashCode(); h *= 0x811c9dc5;
    h ^= this.message == null ? 0 : this.message.hashCode(); h *= 0x811c9dc5;
    return h;
  }

  @Override
  public String toString() {
    return "CamiproTransferRequest{"
         + "accountId=" + this.accountId
         + ", " + "amount=" + this.amount
         + ", " + "personId=" + this.personId
         + ", " + "message=" + this.message
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class CamiproTransferRequestAdapter implements Adapter<CamiproTransferRequest, Builder> {
    @Override
    public CamiproTransferRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public CamiproTransferRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String accountId = protocol.readString();
              builder.accountId(accountId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.DOUBLE) {
              Double amount = protocol.readDouble();
              builder.amount(amount);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String personId = protocol.readString();
              builder.personId(personId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String message = protocol.readString();
              builder.message(message);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Each field is closed whether it was stored or skipped, keeping the begin and end calls
        // paired.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, CamiproTransferRequest struct) throws IOException {
      protocol.writeStructBegin("CamiproTransferRequest");
      protocol.writeFieldBegin("accountId", 1, TType.STRING);
      protocol.writeString(struct.accountId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("amount", 2, TType.DOUBLE);
      protocol.writeDouble(struct.amount);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("personId", 3, TType.STRING);
      protocol.writeString(struct.personId);
      protocol.writeFieldEnd();
      if (struct.message != null) {
        protocol.writeFieldBegin("message", 4, TType.STRING);
        protocol.writeString(struct.message);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the field list; the reader's loop depends on it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Mutable, reusable collector whose setters return this for chaining.
   */
  public static final class Builder implements StructBuilder<CamiproTransferRequest> {
    private String accountId;

    private Double amount;

    private String personId;

    private String message;

    public Builder() {
    }

    /**
     * Copies an existing instance so a few fields can be changed before building a new one.
     */
    public Builder(CamiproTransferRequest struct) {
      this.accountId = struct.accountId;
      this.amount = struct.amount;
      this.personId = struct.personId;
      this.message = struct.message;
    }

    /**
     * Required setters throw NullPointerException at once on null, whereas message(null) simply
     * clears the message.
     */
    public Builder accountId(String accountId) {
      if(accountId == null) {
        throw new NullPointerException("Required field 'accountId' cannot be null");
      }
      this.accountId = accountId;
      return this;
    }

    public Builder amount(Double amount) {
      if(amount == null) {
        throw new NullPointerException("Required field 'amount' cannot be null");
      }
      this.amount = amount;
      return this;
    }

    public Builder personId(String personId) {
      if(personId == null) {
        throw new NullPointerException("Required field 'personId' cannot be null");
      }
      this.personId = personId;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override
    public CamiproTransferRequest build() {
      if (this.accountId == null) {
          throw new IllegalStateException("Required field 'accountId' is missing");
      }
      if (this.amount == null) {
          throw new IllegalStateException("Required field 'amount' is missing");
      }
      if (this.personId == null) {
          throw new IllegalStateException("Required field 'personId' is missing");
      }
      return new CamiproTransferRequest(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused for another read.
      this.accountId = null;
      this.amount = null;
      this.personId = null;
      this.message = null;
    }
  }
}
