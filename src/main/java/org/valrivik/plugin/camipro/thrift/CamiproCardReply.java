/*
 * Carries a reply holding a required list of cards and an optional status, converted through a
 * Builder, an Android Parcel or a Thrift Protocol, as the card record is. The adapter encodes and
 * decodes each list element through CamiproCard.ADAPTER, so the card's own required-field checks
 * apply to every element. Status travels as its integer value and is mapped back through
 * CamiproStatus.findByValue. An unrecognised value aborts the read with a protocol error rather
 * than being skipped.
 */
package org.valrivik.plugin.camipro.thrift;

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

public final class CamiproCardReply implements Struct, Parcelable {
  public static final Adapter<CamiproCardReply, Builder> ADAPTER = new CamiproCardReplyAdapter();

  private static final ClassLoader CLASS_LOADER = CamiproCardReply.class.getClassLoader();

  public final List<CamiproCard> cards;

  public final CamiproStatus status;

  /**
   * Only used by parcelable.
   */
  @SuppressWarnings("unchecked")
  private CamiproCardReply(Parcel in) {
    // Parcel reads the list and its CamiproCard elements using CLASS_LOADER to find each element's
    // CREATOR. Unlike the Builder path, the list produced here is not wrapped with
    // unmodifiableList.
    this.cards = (List<CamiproCard>) in.readValue(CLASS_LOADER);
    this.status = (CamiproStatus) in.readValue(CLASS_LOADER);
  }

  private CamiproCardReply(Builder builder) {
    // unmodifiableList returns a read-only view, not a copy, so later changes to the list passed
    // to Builder.cards show through this field.
    this.cards = Collections.unmodifiableList(builder.cards);
    this.status = builder.status;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue writes the list and then each card through its Parcelable support, and must match
    // the read order in the Parcel constructor.
    dest.writeValue(this.cards);
    dest.writeValue(this.status);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof CamiproCardReply)) {
      return false;
    }
    CamiproCardReply that = (CamiproCardReply) other;
    // Cards are compared element by element through List.equals, which relies on
    // CamiproCard.equals; status is checked for null first.
    return (this.cards == that.cards || this.cards.equals(that.cards))
        && (this.status == that.status || (this.status != null && this.status.equals(that.status)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // The list hash combines every card's hashCode, so this hash changes whenever any card
    // differs.
    hashCode ^= this.cards.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.status == null ? 0 : this.status.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "CamiproCardReply{"
        + "cards=" + this.cards 
        + ", status=" + this.status 
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<CamiproCardReply> CREATOR = new Creator<CamiproCardReply>() {
    @Override
    public CamiproCardReply createFromParcel(Parcel in) {
      return new CamiproCardReply(in);
    }

    @Override
    public CamiproCardReply[] newArray(int size) {
      return new CamiproCardReply[size];
    }
  };

  private static final class CamiproCardReplyAdapter implements Adapter<CamiproCardReply, Builder> {
    @Override
    public void write(Protocol protocol, CamiproCardReply struct) throws IOException {
      protocol.writeStructBegin("CamiproCardReply");
      // The cards field (id 2) is written before status (id 1). Order on the wire does not matter
      // because read dispatches on field id.
      protocol.writeFieldBegin("cards", 2, (byte) 15);
      // The list header records the element count, which read uses to size its ArrayList and to
      // bound its loop. The element type byte written here is not checked by read.
      protocol.writeListBegin((byte) 12, struct.cards.size());
      for (CamiproCard item : struct.cards) {
        CamiproCard.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // A null status is omitted, and read then leaves status null.
      if (struct.status != null) {
        protocol.writeFieldBegin("status", 1, (byte) 8);
        protocol.writeI32(struct.status.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproCardReply read(Protocol protocol, CamiproCardReply.Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              // findByValue returns null for an integer with no matching constant, which is turned
              // into a ThriftException here.
              CamiproStatus status = CamiproStatus.findByValue(value);
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR,
                    "Unexpected value for enum-type CamiproStatus: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              // Preallocates from the count in the stream. Any card that fails its own build
              // aborts the whole reply read.
              List<CamiproCard> cards = new ArrayList<>(metadata.size);
              for (int i = 0; i < metadata.size; i++) {
                CamiproCard card = CamiproCard.ADAPTER.read(protocol);
                cards.add(card);
              }
              protocol.readListEnd();
              builder.cards(cards);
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
      // build requires cards, so a stream that carries only status still fails.
      return builder.build();
    }

    @Override
    public CamiproCardReply read(Protocol protocol) throws IOException {
      return read(protocol, new CamiproCardReply.Builder());
    }
  }

  public static final class Builder implements StructBuilder<CamiproCardReply> {
    private List<CamiproCard> cards;

    private CamiproStatus status;

    public Builder() {
    }

    /**
     * Shares the existing reply's list reference rather than copying it.
     */
    public Builder(CamiproCardReply struct) {
      this.cards = struct.cards;
      this.status = struct.status;
    }

    /**
     * An empty list is accepted; only null is rejected.
     */
    public Builder cards(List<CamiproCard> cards) {
      if (cards == null) {
        throw new NullPointerException("Required field 'cards' cannot be null");
      }
      this.cards = cards;
      return this;
    }

    public Builder status(CamiproStatus status) {
      this.status = status;
      return this;
    }

    @Override
    public CamiproCardReply build() {
      if (this.cards == null) {
        throw new IllegalStateException("Required field 'cards' is missing");
      }
      return new CamiproCardReply(this);
    }

    @Override
    public void reset() {
      this.cards = null;
      this.status = null;
    }
  }
}
