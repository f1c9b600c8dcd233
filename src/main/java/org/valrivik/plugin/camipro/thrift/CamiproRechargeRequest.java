/*
 * Holds one recharge request (an account id and an amount) and moves it both through Android
 * Parcels and through the Thrift wire protocol. Instances come from the Builder, from the
 * adapter's read (which also uses the Builder), or from a Parcel. The Builder rejects nulls and
 * requires both fields before it builds, so those two paths always yield a complete request. The
 * Parcel path reads values back in the same order writeToParcel writes them and does no checks of
 * its own.
 */
package org.valrivik.plugin.camipro.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class CamiproRechargeRequest implements Struct, android.os.Parcelable {
  /**
   * Passed to readValue so that the Parcel can resolve the classes of the values it reads back.
   */
  private static final ClassLoader CLASS_LOADER = CamiproRechargeRequest.class.getClassLoader();

  /**
   * Android looks up this public static CREATOR to rebuild instances; it hands each Parcel to the
   * private Parcel constructor.
   */
  public static final android.os.Parcelable.Creator<CamiproRechargeRequest> CREATOR = new android.os.Parcelable.Creator<CamiproRechargeRequest>() {
    @Override
    public CamiproRechargeRequest createFromParcel(android.os.Parcel in) {
      return new CamiproRechargeRequest(in);
    }

    @Override
    public CamiproRechargeRequest[] newArray(int size) {
      return new CamiproRechargeRequest[size];
    }
  };

  /**
   * One shared adapter handles all Thrift reads and writes; write(Protocol) below just forwards to
   * it.
   */
  public static final Adapter<CamiproRechargeRequest, Builder> ADAPTER = new CamiproRechargeRequestAdapter();

  /**
   * Your Camipro account number
   */
  public final String accountId;

  /**
   * The amount to recharge
   */
  public final Double amount;

  /**
   * The reads must stay in the same order as the writes in writeToParcel, accountId then amount,
   * or the values land in the wrong fields.
   */
  private CamiproRechargeRequest(android.os.Parcel in) {
    this.accountId = (String) in.readValue(CLASS_LOADER);
    this.amount = (Double) in.readValue(CLASS_LOADER);
  }

  /**
   * Only build() calls this, after it has checked both fields, so instances made this way never
   * hold null.
   */
  private CamiproRechargeRequest(Builder builder) {
    this.accountId = builder.accountId;
    this.amount = builder.amount;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    // The write order here is the contract the Parcel constructor relies on.
    dest.writeValue(this.accountId);
    dest.writeValue(this.amount);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CamiproRechargeRequest)) return false;
    CamiproRechargeRequest o = (CamiproRechargeRequest) other;
    // The == test also covers two nulls; otherwise equals is called on this object's field, so
    // this object's fields must be non-null.
    return (this.accountId == o.accountId || this.accountId.equals(o.accountId))
        && (this.amount == o.amount || this.amount.equals(o.amount));
  }

  @Override
  public int hashCode() {
    // Mixes each field in turn with xor then multiply, wrapping on int overflow; it hashes the
    // same two fields that equals compares, so equal requests get equal hashes.
    int hash = 16777619;
    hash ^= accountId.hashCode();
    hash *= -2128831035;
    hash ^= amount.hashCode();
    hash *= -2128831035;
    return hash;
  }

  @Override
  public String toString() {
    return "CamiproRechargeRequest{"
        + "accountId=" + accountId + ", "
        + "amount=" + amount
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class CamiproRechargeRequestAdapter implements Adapter<CamiproRechargeRequest, Builder> {
    @Override
    public void write(Protocol protocol, CamiproRechargeRequest struct) throws IOException {
      // Field 1 goes out with Thrift type 11 (string) and field 2 with type 4 (double), then a
      // stop marker ends the struct; writeDouble unboxes amount.
      protocol.writeStructBegin("CamiproRechargeRequest");
      protocol.writeFieldBegin("accountId", 1, (byte) 11);
      protocol.writeString(struct.accountId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("amount", 2, (byte) 4);
      protocol.writeDouble(struct.amount);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproRechargeRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads fields until the stop marker, which has type 0; fields may arrive in any order.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        // If a field id repeats, the later value overwrites the earlier one in the builder.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 11) {
              builder.accountId(protocol.readString());
            } else {
              // A known id with the wrong type is skipped instead of failing, so the field stays
              // unset and build() then throws.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 4) {
              builder.amount(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so fields added later on the other side don't break
            // this reader.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if either required field never arrived.
      return builder.build();
    }

    @Override
    public CamiproRechargeRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<CamiproRechargeRequest> {
    private String accountId;

    private Double amount;

    public Builder() {
    }

    /**
     * Copies an existing request so that one field can be changed and the request rebuilt.
     */
    public Builder(CamiproRechargeRequest struct) {
      this.accountId = struct.accountId;
      this.amount = struct.amount;
    }

    /**
     * Your Camipro account number
     */
    public Builder accountId(String accountId) {
      // Because null is refused here, build() finds a field missing only when its setter was never
      // called or reset() ran.
      if (accountId == null) {
        throw new NullPointerException("Required field 'accountId' cannot be null");
      }
      this.accountId = accountId;
      return this;
    }

    /**
     * The amount to recharge
     */
    public Builder amount(Double amount) {
      if (amount == null) {
        throw new NullPointerException("Required field 'amount' cannot be null");
      }
      this.amount = amount;
      return this;
    }

    @Override
    public CamiproRechargeRequest build() {
      if (accountId == null) {
        throw new IllegalStateException("Required field 'accountId' is missing");
      }
      if (amount == null) {
        throw new IllegalStateException("Required field 'amount' is missing");
      }
      return new CamiproRechargeRequest(this);
    }

    @Override
    public void reset() {
      this.accountId = null;
      this.amount = null;
    }
  }
}
