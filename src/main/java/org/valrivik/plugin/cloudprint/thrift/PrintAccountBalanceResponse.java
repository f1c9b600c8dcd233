/*
 * Carries an account-balance reply through an Android Parcel or a Thrifty Protocol: a required
 * status code and transaction list, plus optional balances and an override URL. The Builder
 * rejects null for statusCode and transactions and build() refuses to run without them; the struct
 * then keeps transactions behind an unmodifiable view. Writing sends the status as its enum int,
 * the list item by item through PrintAccountTransaction.ADAPTER, and the optional fields only when
 * set. Reading maps each field by id and type, aborts on an unknown status value and skips
 * anything else. writeToParcel and the Parcel constructor share one fixed field order.
 */
package org.valrivik.plugin.cloudprint.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Balances of the personal and print accounts, with the print history.
 */
public final class PrintAccountBalanceResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = PrintAccountBalanceResponse.class.getClassLoader();

  /**
   * Whether the balance could be read.
   */
  public final CloudPrintStatusCode statusCode;

  /**
   * Balance of the personal account.
   */
  public final Double personalBalance;

  /**
   * Balance of the print account.
   */
  public final Double printBalance;

  /**
   * Latest movements of the print account.
   */
  public final List<PrintAccountTransaction> transactions;

  /**
   * URL the recharge button opens instead of the recharge screen.
   */
  public final String rechargeButtonOverrideUrl;

  private PrintAccountBalanceResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.personalBalance = builder.personalBalance;
    this.printBalance = builder.printBalance;
    // Collections.unmodifiableList gives a read-only view that still reads through to the
    // builder's list, so later changes to that same list object show up here.
    this.transactions = Collections.unmodifiableList(builder.transactions);
    this.rechargeButtonOverrideUrl = builder.rechargeButtonOverrideUrl;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // All five values go out in this order; the Parcel constructor reads them back in the same
    // order.
    dest.writeValue(statusCode);
    dest.writeValue(personalBalance);
    dest.writeValue(printBalance);
    dest.writeValue(transactions);
    dest.writeValue(rechargeButtonOverrideUrl);
  }

  public static final Parcelable.Creator<PrintAccountBalanceResponse> CREATOR = new Parcelable.Creator<PrintAccountBalanceResponse>() {
    @Override
    public PrintAccountBalanceResponse createFromParcel(Parcel source) {
      return new PrintAccountBalanceResponse(source);
    }

    @Override
    public PrintAccountBalanceResponse[] newArray(int size) {
      return new PrintAccountBalanceResponse[size];
    }
  };

  @SuppressWarnings("unchecked")
  private PrintAccountBalanceResponse(Parcel source) {
    this.statusCode = (CloudPrintStatusCode) source.readValue(CLASS_LOADER);
    this.personalBalance = (Double) source.readValue(CLASS_LOADER);
    this.printBalance = (Double) source.readValue(CLASS_LOADER);
    // readValue returns a plain List, hence the unchecked cast; the list is kept as readValue
    // returns it, without an unmodifiable wrapper.
    this.transactions = (List<PrintAccountTransaction>) source.readValue(CLASS_LOADER);
    this.rechargeButtonOverrideUrl = (String) source.readValue(CLASS_LOADER);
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
    if (!(o instanceof PrintAccountBalanceResponse))
      return false;
    PrintAccountBalanceResponse other = (PrintAccountBalanceResponse) o;
    // statusCode and transactions are compared without null guards, since build() sets both; the
    // list is compared element by element through List.equals, and the three optional fields
    // null-safely.
    return (this.statusCode == other.statusCode || this.statusCode.equals(other.statusCode))
     && (this.personalBalance == other.personalBalance || (this.personalBalance != null && this.personalBalance.equals(other.personalBalance)))
     && (this.printBalance == other.printBalance || (this.printBalance != null && this.printBalance.equals(other.printBalance)))
     && (this.transactions == other.transactions || this.transactions.equals(other.transactions))
     && (this.rechargeButtonOverrideUrl == other.rechargeButtonOverrideUrl || (this.rechargeButtonOverrideUrl != null && this.rechargeButtonOverrideUrl.equals(other.rechargeButtonOverrideUrl)));
  }

  @Override
  public int hashCode() {
    // Folds all five fields in declaration order, XOR then multiply for each; optional fields add
    // 0 when null and the list adds its element-based hash.
    int hashCode = 16777619;
    hashCode ^= statusCode.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (personalBalance == null) ? 0 : personalBalance.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (printBalance == null) ? 0 : printBalance.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= transactions.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (rechargeButtonOverrideUrl == null) ? 0 : rechargeButtonOverrideUrl.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintAccountBalanceResponse{"
        + "statusCode=" + statusCode
        + ", personalBalance=" + personalBalance
        + ", printBalance=" + printBalance
        + ", transactions=" + transactions
        + ", rechargeButtonOverrideUrl=" + rechargeButtonOverrideUrl
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintAccountBalanceResponse, Builder> ADAPTER = new PrintAccountBalanceResponseAdapter();

  public static final class Builder implements StructBuilder<PrintAccountBalanceResponse> {
    private CloudPrintStatusCode statusCode;

    private Double personalBalance;

    private Double printBalance;

    private List<PrintAccountTransaction> transactions;

    private String rechargeButtonOverrideUrl;

    public Builder() {
    }

    public Builder(PrintAccountBalanceResponse source) {
      this.statusCode = source.statusCode;
      this.personalBalance = source.personalBalance;
      this.printBalance = source.printBalance;
      // Copies the list reference, which for a built struct is its unmodifiable view; build() then
      // wraps that view again rather than copying it.
      this.transactions = source.transactions;
      this.rechargeButtonOverrideUrl = source.rechargeButtonOverrideUrl;
    }

    public Builder statusCode(CloudPrintStatusCode statusCode) {
      if (statusCode == null) {
        throw new NullPointerException("Required field 'statusCode' cannot be null");
      }
      this.statusCode = statusCode;
      return this;
    }

    public Builder personalBalance(Double personalBalance) {
      this.personalBalance = personalBalance;
      return this;
    }

    public Builder printBalance(Double printBalance) {
      this.printBalance = printBalance;
      return this;
    }

    /**
     * Null is refused, but an empty list is accepted and later written as a list of size 0.
     */
    public Builder transactions(List<PrintAccountTransaction> transactions) {
      if (transactions == null) {
        throw new NullPointerException("Required field 'transactions' cannot be null");
      }
      this.transactions = transactions;
      return this;
    }

    public Builder rechargeButtonOverrideUrl(String rechargeButtonOverrideUrl) {
      this.rechargeButtonOverrideUrl = rechargeButtonOverrideUrl;
      return this;
    }

    @Override
    public PrintAccountBalanceResponse build() {
      // Both required fields are checked before construction, statusCode first.
      if (statusCode == null) {
        throw new IllegalStateException("Required field 'statusCode' is missing");
      }
      if (transactions == null) {
        throw new IllegalStateException("Required field 'transactions' is missing");
      }
      return new PrintAccountBalanceResponse(this);
    }

    @Override
    public void reset() {
      this.statusCode = null;
      this.personalBalance = null;
      this.printBalance = null;
      this.transactions = null;
      this.rechargeButtonOverrideUrl = null;
    }
  }

  private static final class PrintAccountBalanceResponseAdapter implements Adapter<PrintAccountBalanceResponse, Builder> {
    @Override
    public void write(Protocol protocol, PrintAccountBalanceResponse struct) throws IOException {
      protocol.writeStructBegin("PrintAccountBalanceResponse");
      // The status is always written as its enum int value, which the reader maps back through
      // findByValue.
      protocol.writeFieldBegin("statusCode", 1, TType.I32);
      protocol.writeI32(struct.statusCode.value);
      protocol.writeFieldEnd();
      if (struct.personalBalance != null) {
        protocol.writeFieldBegin("personalBalance", 2, TType.DOUBLE);
        protocol.writeDouble(struct.personalBalance);
        protocol.writeFieldEnd();
      }
      if (struct.printBalance != null) {
        protocol.writeFieldBegin("printBalance", 3, TType.DOUBLE);
        protocol.writeDouble(struct.printBalance);
        protocol.writeFieldEnd();
      }
      // The list is always written, even when empty: a header with element type STRUCT and the
      // size, then each transaction through its own adapter, then the list end.
      protocol.writeFieldBegin("transactions", 4, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.transactions.size());
      for (PrintAccountTransaction item0 : struct.transactions) {
        PrintAccountTransaction.ADAPTER.write(protocol, item0);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // The URL is optional and written only when non-null.
      if (struct.rechargeButtonOverrideUrl != null) {
        protocol.writeFieldBegin("rechargeButtonOverrideUrl", 5, TType.STRING);
        protocol.writeString(struct.rechargeButtonOverrideUrl);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public PrintAccountBalanceResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int temp = protocol.readI32();
              // An int with no matching status constant aborts the whole read with PROTOCOL_ERROR
              // instead of leaving statusCode unset.
              CloudPrintStatusCode tempEnum = CloudPrintStatusCode.findByValue(temp);
              if (tempEnum == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CloudPrintStatusCode: " + temp);
              }
              builder.statusCode(tempEnum);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.DOUBLE) {
              builder.personalBalance(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.DOUBLE) {
              builder.printBalance(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.LIST) {
              // The size in the list header drives the loop: with a size of 3 exactly three
              // transactions are read, each through PrintAccountTransaction.ADAPTER, into an
              // ArrayList presized to that count.
              ListMetadata list0 = protocol.readListBegin();
              List<PrintAccountTransaction> result0 = new ArrayList<>(list0.size);
              for (int i0 = 0; i0 < list0.size; ++i0) {
                result0.add(PrintAccountTransaction.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              // The setter gets a modifiable ArrayList, which build() later wraps unmodifiable.
              builder.transactions(result0);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              // A non-STRING field 5 falls to the skip below, leaving the URL null.
              builder.rechargeButtonOverrideUrl(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped whole so the remaining fields can still be read.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build() throws IllegalStateException when the stream held no usable status code or
      // transaction list.
      return builder.build();
    }

    @Override
    public PrintAccountBalanceResponse read(Protocol protocol) throws IOException {
      // Starts from an empty Builder, so optional fields missing from the stream come out null.
      return read(protocol, new Builder());
    }
  }
}
