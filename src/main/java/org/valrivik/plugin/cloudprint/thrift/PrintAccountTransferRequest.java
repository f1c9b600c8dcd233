/*
 * Carries a single required double amount across Android Parcels and the Thrift wire format.
 * Instances are built only through Builder, whose build() rejects a missing amount. The adapter's
 * read loop feeds decoded fields into a Builder and calls build() at the end, while write() emits
 * the amount as field 1 of type DOUBLE followed by a stop marker. The Parcel path copies the same
 * field directly and bypasses Builder.
 */
package org.valrivik.plugin.cloudprint.thrift;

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
 * Represents a request to transfer ValriVik credits to the Printing account.
 */
public final class PrintAccountTransferRequest implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so the boxed amount can be resolved when the object is rebuilt from
   * a Parcel.
   */
  private static final ClassLoader CLASS_LOADER = PrintAccountTransferRequest.class.getClassLoader();

  public final Double amount;

  private PrintAccountTransferRequest(Builder builder) {
    this.amount = builder.amount;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags the value with its type, which lets the Parcel constructor read it back with
    // readValue and a cast to Double.
    dest.writeValue(amount);
  }

  public static final Parcelable.Creator<PrintAccountTransferRequest> CREATOR = new Parcelable.Creator<PrintAccountTransferRequest>() {
    @Override
    public PrintAccountTransferRequest createFromParcel(Parcel source) {
      return new PrintAccountTransferRequest(source);
    }

    @Override
    public PrintAccountTransferRequest[] newArray(int size) {
      return new PrintAccountTransferRequest[size];
    }
  };

  private PrintAccountTransferRequest(Parcel source) {
    // Must read in the same order writeToParcel wrote; this path skips Builder, so the
    // required-field check in build() does not run.
    this.amount = (Double) source.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof PrintAccountTransferRequest))
      return false;
    PrintAccountTransferRequest other = (PrintAccountTransferRequest) o;
    // Identity covers the same boxed instance; otherwise Double.equals compares values, so two
    // requests with amount 5.0 are equal.
    return (this.amount == other.amount || this.amount.equals(other.amount));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    hashCode ^= amount.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintAccountTransferRequest{"
        + "amount=" + amount
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintAccountTransferRequest, Builder> ADAPTER = new PrintAccountTransferRequestAdapter();

  public static final class Builder implements StructBuilder<PrintAccountTransferRequest> {
    private Double amount;

    public Builder() {
    }

    public Builder(PrintAccountTransferRequest source) {
      this.amount = source.amount;
    }

    /**
     * The amount of money that will be transferred to the Printing account.
     */
    public Builder amount(Double amount) {
      // Rejecting null here means a set amount can only be cleared through reset().
      if (amount == null) {
        throw new NullPointerException("Required field 'amount' cannot be null");
      }
      this.amount = amount;
      return this;
    }

    @Override
    public PrintAccountTransferRequest build() {
      // A builder that was never given an amount, or was reset, fails here instead of producing an
      // object with a null amount.
      if (amount == null) {
        throw new IllegalStateException("Required field 'amount' is missing");
      }
      return new PrintAccountTransferRequest(this);
    }

    @Override
    public void reset() {
      this.amount = null;
    }
  }

  private static final class PrintAccountTransferRequestAdapter implements Adapter<PrintAccountTransferRequest, Builder> {
    @Override
    public void write(Protocol protocol, PrintAccountTransferRequest struct) throws IOException {
      protocol.writeStructBegin("PrintAccountTransferRequest");
      // Field id 1 and type DOUBLE must match what read() checks, or a reader skips the value and
      // its build() fails.
      protocol.writeFieldBegin("amount", 1, TType.DOUBLE);
      protocol.writeDouble(struct.amount);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public PrintAccountTransferRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field 1 with another type is skipped rather than misread; if no usable amount
            // arrives, build() throws IllegalStateException.
            if (field.typeId == TType.DOUBLE) {
              builder.amount(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so data with extra fields still decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public PrintAccountTransferRequest read(Protocol protocol) throws IOException {
      // A fresh Builder keeps state from an earlier read from leaking into this one.
      return read(protocol, new Builder());
    }
  }
}
