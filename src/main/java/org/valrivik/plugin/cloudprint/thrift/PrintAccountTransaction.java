/*
 * Holds one account movement as an immutable value that can cross processes as an Android Parcel
 * and travel over Thrift. Instances come from three places: Builder.build(), which refuses a
 * missing title, amount or timestamp; the Parcel constructor reached through CREATOR; and
 * ADAPTER.read, which fills a Builder field by field and then calls build(). ADAPTER.write emits
 * Thrift fields 1 to 4 and leaves out subtitle when it is null. write(Protocol) only delegates to
 * that adapter.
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
 * One movement of the print account.
 */
public final class PrintAccountTransaction implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = PrintAccountTransaction.class.getClassLoader();

  /**
   * What the movement was.
   */
  public final String title;

  /**
   * More detail, such as the date.
   */
  public final String subtitle;

  /**
   * Amount, positive for a credit.
   */
  public final Double amount;

  /**
   * When it happened, in ms since the epoch.
   */
  public final Long timestamp;

  /**
   * Takes the builder's values as they stand; only build() calls this, after its required-field
   * checks.
   */
  private PrintAccountTransaction(Builder builder) {
    this.title = builder.title;
    this.subtitle = builder.subtitle;
    this.amount = builder.amount;
    this.timestamp = builder.timestamp;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here must match the reads in the Parcel constructor, because a Parcel is read back
    // by position. writeValue tags each value with its type, so a null subtitle comes back as
    // null.
    dest.writeValue(title);
    dest.writeValue(subtitle);
    dest.writeValue(amount);
    dest.writeValue(timestamp);
  }

  /**
   * Android finds this public static field by the name CREATOR when it unparcels the type, so the
   * name and modifiers must stay as they are.
   */
  public static final Parcelable.Creator<PrintAccountTransaction> CREATOR = new Parcelable.Creator<PrintAccountTransaction>() {
    @Override
    public PrintAccountTransaction createFromParcel(Parcel source) {
      return new PrintAccountTransaction(source);
    }

    @Override
    public PrintAccountTransaction[] newArray(int size) {
      return new PrintAccountTransaction[size];
    }
  };

  /**
   * Reads the four values in the order writeToParcel wrote them; unlike build(), it does no
   * required-field check.
   */
  private PrintAccountTransaction(Parcel source) {
    this.title = (String) source.readValue(CLASS_LOADER);
    this.subtitle = (String) source.readValue(CLASS_LOADER);
    this.amount = (Double) source.readValue(CLASS_LOADER);
    this.timestamp = (Long) source.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof PrintAccountTransaction))
      return false;
    PrintAccountTransaction other = (PrintAccountTransaction) o;
    // The == test covers identical references and two null subtitles. title, amount and timestamp
    // are dereferenced directly, which holds for instances from build(). Double.equals compares
    // bit patterns, so 0.0 and -0.0 are unequal while NaN equals NaN.
    return (this.title == other.title || this.title.equals(other.title))
     && (this.subtitle == other.subtitle || (this.subtitle != null && this.subtitle.equals(other.subtitle)))
     && (this.amount == other.amount || this.amount.equals(other.amount))
     && (this.timestamp == other.timestamp || this.timestamp.equals(other.timestamp));
  }

  @Override
  public int hashCode() {
    // Folds each field in turn: XOR its hash into the running value, then multiply by the
    // constant, with int overflow wrapping. A null subtitle XORs in 0, so only the multiply
    // applies at that step.
    int hashCode = 16777619;
    hashCode ^= title.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (subtitle == null) ? 0 : subtitle.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= amount.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= timestamp.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "PrintAccountTransaction{"
        + "title=" + title
        + ", subtitle=" + subtitle
        + ", amount=" + amount
        + ", timestamp=" + timestamp
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<PrintAccountTransaction, Builder> ADAPTER = new PrintAccountTransactionAdapter();

  /**
   * Collects the four fields. Setters for required fields reject an explicit null at once, while
   * build() rejects a field that was never set.
   */
  public static final class Builder implements StructBuilder<PrintAccountTransaction> {
    private String title;

    private String subtitle;

    private Double amount;

    private Long timestamp;

    public Builder() {
    }

    /**
     * Copies the field references of an existing instance, so a changed copy can be built from it.
     */
    public Builder(PrintAccountTransaction source) {
      this.title = source.title;
      this.subtitle = source.subtitle;
      this.amount = source.amount;
      this.timestamp = source.timestamp;
    }

    public Builder title(String title) {
      // An explicit null throws NullPointerException here, whereas a title that was never set
      // makes build() throw IllegalStateException.
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder subtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public Builder amount(Double amount) {
      if (amount == null) {
        throw new NullPointerException("Required field 'amount' cannot be null");
      }
      this.amount = amount;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      if (timestamp == null) {
        throw new NullPointerException("Required field 'timestamp' cannot be null");
      }
      this.timestamp = timestamp;
      return this;
    }

    @Override
    public PrintAccountTransaction build() {
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (amount == null) {
        throw new IllegalStateException("Required field 'amount' is missing");
      }
      if (timestamp == null) {
        throw new IllegalStateException("Required field 'timestamp' is missing");
      }
      return new PrintAccountTransaction(this);
    }

    /**
     * Clears every field so the builder can be reused; build() then fails until title, amount and
     * timestamp are set again.
     */
    @Override
    public void reset() {
      this.title = null;
      this.subtitle = null;
      this.amount = null;
      this.timestamp = null;
    }
  }

  private static final class PrintAccountTransactionAdapter implements Adapter<PrintAccountTransaction, Builder> {
    @Override
    public void write(Protocol protocol, PrintAccountTransaction struct) throws IOException {
      // Field ids and wire types written here must stay in step with the cases in read; the reader
      // matches on id and type.
      protocol.writeStructBegin("PrintAccountTransaction");
      protocol.writeFieldBegin("title", 1, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      // Optional field: when it is null nothing is written, and a reader leaves subtitle unset.
      if (struct.subtitle != null) {
        protocol.writeFieldBegin("subtitle", 2, TType.STRING);
        protocol.writeString(struct.subtitle);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("amount", 3, TType.DOUBLE);
      protocol.writeDouble(struct.amount);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("timestamp", 4, TType.I64);
      protocol.writeI64(struct.timestamp);
      protocol.writeFieldEnd();
      // The stop marker ends the struct; the read loop runs until it sees it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Values already in the passed builder survive for any field the input lacks; read(Protocol)
     * avoids this by passing a new Builder.
     */
    @Override
    public PrintAccountTransaction read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Field headers can arrive in any order, and a repeated id overwrites the earlier value in
      // the builder.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A known id with the wrong wire type is skipped, not rejected, so the field stays
            // unset; for a required field, build() then throws IllegalStateException.
            if (field.typeId == TType.STRING) {
              builder.title(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.subtitle(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.DOUBLE) {
              builder.amount(protocol.readDouble());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I64) {
              builder.timestamp(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field ids are skipped, value included, without error.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if title, amount or timestamp never arrived with the expected
      // type.
      return builder.build();
    }

    @Override
    public PrintAccountTransaction read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
