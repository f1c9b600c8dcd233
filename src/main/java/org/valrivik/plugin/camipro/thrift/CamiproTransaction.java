/*
 * Holds one immutable transaction record with a required title and amount and an optional subtitle
 * and details URL, and converts it to and from Thrift protocols and Android parcels. A Builder
 * collects the values, and build() enforces the two required fields. The nested adapter reads a
 * struct field by field into a Builder and writes an instance back out. The Parcel constructor and
 * writeToParcel use a fixed field order of their own. Protocol reads and writes both go through
 * the shared static ADAPTER.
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

public final class CamiproTransaction implements Struct, Parcelable {
  /**
   * Class loader handed to Parcel.readValue when the boxed String and Double fields are restored.
   */
  private static final ClassLoader CLASS_LOADER = CamiproTransaction.class.getClassLoader();

  public static final Parcelable.Creator<CamiproTransaction> CREATOR = new Parcelable.Creator<CamiproTransaction>() {
    public CamiproTransaction createFromParcel(Parcel _in) {
      return new CamiproTransaction(_in);
    }

    public CamiproTransaction[] newArray(int size) {
      return new CamiproTransaction[size];
    }
  };

  /**
   * One stateless adapter shared by every instance; write(Protocol) delegates to it.
   */
  public static final Adapter<CamiproTransaction, Builder> ADAPTER = new CamiproTransactionAdapter();

  public final String title;

  public final Double amount;

  public final String subtitle;

  public final String detailsUrl;

  /**
   * Reads in exactly the order writeToParcel writes, so reordering either side would cast a value
   * into the wrong field. This path does not go through build(), so values come back as they were
   * written, nulls included.
   */
  private CamiproTransaction(Parcel in) {
    title = (String) in.readValue(CLASS_LOADER);
    amount = (Double) in.readValue(CLASS_LOADER);
    subtitle = (String) in.readValue(CLASS_LOADER);
    detailsUrl = (String) in.readValue(CLASS_LOADER);
  }

  private CamiproTransaction(Builder builder) {
    this.title = builder.title;
    this.amount = builder.amount;
    this.subtitle = builder.subtitle;
    this.detailsUrl = builder.detailsUrl;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeValue tags each value with its type, which lets a null optional field come back as
    // null.
    out.writeValue(title);
    out.writeValue(amount);
    out.writeValue(subtitle);
    out.writeValue(detailsUrl);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CamiproTransaction)) return false;
    CamiproTransaction o = (CamiproTransaction) other;
    // The identity check covers the same reference and two nulls. Title and amount then go
    // straight to equals, while subtitle and detailsUrl are null-guarded because they may be
    // absent.
    return (this.title == o.title || this.title.equals(o.title))
     && (this.amount == o.amount || this.amount.equals(o.amount))
     && (this.subtitle == o.subtitle || (this.subtitle != null && this.subtitle.equals(o.subtitle)))
     && (this.detailsUrl == o.detailsUrl || (this.detailsUrl != null && this.detailsUrl.equals(o.detailsUrl)));
  }

  @Override
  public int hashCode() {
    // For each field in declaration order, the hash is XORed in and the result multiplied by a
    // fixed constant, so field order affects the result. A null optional field contributes 0, and
    // int overflow simply wraps.
    int h = 0x01000193;
    h ^= this.title.hashCode(); h *= 0x811c9dc5;
    h ^= this.amount.hashCode(); h *= 0x811c9dc5;
    h ^= this.subtitle == null ? 0 : this.subtitle.hashCode(); h *= 0x811c9dc5;
    h ^= this.detailsUrl == null ? 0 : this.detailsUrl.hashCode(); h *= 0x811c9dc5;
    return h;
  }

  @Override
  public String toString() {
    return "CamiproTransaction{"
         + "title=" + this.title
         + ", " + "amount=" + this.amount
         + ", " + "subtitle=" + this.subtitle
         + ", " + "detailsUrl=" + this.detailsUrl
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class CamiproTransactionAdapter implements Adapter<CamiproTransaction, Builder> {
    @Override
    public CamiproTransaction read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public CamiproTransaction read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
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
              String subtitle = protocol.readString();
              builder.subtitle(subtitle);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String detailsUrl = protocol.readString();
              builder.detailsUrl(detailsUrl);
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
      // A stream that never carried title or amount is rejected here by build().
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, CamiproTransaction struct) throws IOException {
      protocol.writeStructBegin("CamiproTransaction");
      protocol.writeFieldBegin("title", 1, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("amount", 2, TType.DOUBLE);
      protocol.writeDouble(struct.amount);
      protocol.writeFieldEnd();
      if (struct.subtitle != null) {
        protocol.writeFieldBegin("subtitle", 3, TType.STRING);
        protocol.writeString(struct.subtitle);
        protocol.writeFieldEnd();
      }
      if (struct.detailsUrl != null) {
        protocol.writeFieldBegin("detailsUrl", 4, TType.STRING);
        protocol.writeString(struct.detailsUrl);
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
  public static final class Builder implements StructBuilder<CamiproTransaction> {
    private String title;

    private Double amount;

    private String subtitle;

    private String detailsUrl;

    public Builder() {
    }

    /**
     * Copies an existing instance so a few fields can be changed before building a new one.
     */
    public Builder(CamiproTransaction struct) {
      this.title = struct.title;
      this.amount = struct.amount;
      this.subtitle = struct.subtitle;
      this.detailsUrl = struct.detailsUrl;
    }

    /**
     * Rejects null at once with NullPointerException, unlike the optional setters, which accept
     * null to clear a value.
     */
    public Builder title(String title) {
      if(title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder amount(Double amount) {
      if(amount == null) {
        throw new NullPointerException("Required field 'amount' cannot be null");
      }
      this.amount = amount;
      return this;
    }

    public Builder subtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public Builder detailsUrl(String detailsUrl) {
      this.detailsUrl = detailsUrl;
      return this;
    }

    @Override
    public CamiproTransaction build() {
      if (this.title == null) {
          throw new IllegalStateException("Required field 'title' is missing");
      }
      if (this.amount == null) {
          throw new IllegalStateException("Required field 'amount' is missing");
      }
      return new CamiproTransaction(this);
    }

    @Override
    public void reset() {
      // Clears every field so the builder can be reused for another read.
      this.title = null;
      this.amount = null;
      this.subtitle = null;
      this.detailsUrl = null;
    }
  }
}
