/*
 * Immutable tab descriptor pairing a required CommMessageFolder with an optional badge string,
 * carried through Android Parcels or a Thrift Protocol. The Builder rejects a null folder both
 * when it is set and in build, so every Thrift read needs a valid field 1 to succeed. The folder
 * goes over the wire as its integer value and is mapped back through
 * CommMessageFolder.findByValue, while the badge is written as field 2 only when present.
 * CommTabsReply reads and writes lists of these tabs through the shared ADAPTER.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

@SuppressWarnings("all")
public final class CommTab implements Struct, Parcelable {
  public final CommMessageFolder type;

  public final String badge;

  private CommTab(CommMessageFolder type, String badge) {
    this.type = type;
    this.badge = badge;
  }

  private static final ClassLoader CLASS_LOADER = CommTab.class.getClassLoader();

  @Override
  public void writeToParcel(Parcel out, int ignored) {
    out.writeValue(this.type);
    out.writeValue(this.badge);
  }

  public static final Creator<CommTab> CREATOR = new Creator<CommTab>() {
    @Override
    public CommTab createFromParcel(Parcel in) {
      return new CommTab(in);
    }

    @Override
    public CommTab[] newArray(int size) {
      return new CommTab[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommTab(Parcel in) {
    this.type = (CommMessageFolder) in.readValue(CLASS_LOADER);
    this.badge = (String) in.readValue(CLASS_LOADER);
  }

  public static final class Builder implements StructBuilder<CommTab> {
    private CommMessageFolder type;

    private String badge;

    public Builder() {
    }

    /**
     * Starts from an existing tab's values so that a changed copy can be built.
     */
    public Builder(CommTab source) {
      this.type = source.type;
      this.badge = source.badge;
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused for another read.
      this.type = null;
      this.badge = null;
    }

    public Builder type(CommMessageFolder type) {
      if(type == null) {
        throw new NullPointerException("Required field 'type' cannot be null");
      }
      this.type = type;
      return this;
    }

    public Builder badge(String badge) {
      this.badge = badge;
      return this;
    }

    /**
     * Only the folder is checked, so a struct that carries just a badge fails here with
     * IllegalStateException.
     */
    public CommTab build() {
      if(this.type == null) {
        throw new IllegalStateException("Required field 'type' is missing");
      }
      return new CommTab(
          this.type,
          this.badge
      );
    }
  }

  public static final Adapter<CommTab, Builder> ADAPTER = new CommTabAdapter();

  private static final class CommTabAdapter implements Adapter<CommTab, Builder> {
    @Override
    public CommTab read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // type id 0 marks the end of the struct
        if (field.typeId == 0) {
          break;
        }
        // Unknown field ids are skipped, so a peer that sends extra fields can still be read.
        switch (field.fieldId) {
          case FIELD_TYPE: {
            // Type id 8 is the Thrift 32-bit integer, and a folder sent under any other type is
            // skipped, which later fails the build check.
            if (field.typeId == 8) {
              int temp = protocol.readI32();
              CommMessageFolder type = CommMessageFolder.findByValue(temp);
              // An integer that matches no CommMessageFolder constant is reported as a protocol
              // error instead of producing a tab with no folder.
              if (type == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommMessageFolder: " + temp);
              }
              builder.type(type);
            }
            else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case FIELD_BADGE: {
            if (field.typeId == 11) {
              String badge = protocol.readString();
              builder.badge(badge);
            }
            else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public CommTab read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommTab struct) throws IOException {
      protocol.writeStructBegin("CommTab");

      protocol.writeFieldBegin("type", FIELD_TYPE, (byte) 8);
      // Writes the folder's integer value, which is the same number findByValue maps back to the
      // folder when reading.
      protocol.writeI32(struct.type.value);
      protocol.writeFieldEnd();

      // A null badge is omitted from the wire and reads back as null.
      if (struct.badge != null) {
        protocol.writeFieldBegin("badge", FIELD_BADGE, (byte) 11);
        protocol.writeString(struct.badge);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  private static final int FIELD_TYPE = 1;
  private static final int FIELD_BADGE = 2;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommTab{"
        + "type=" + type
        + ", badge=" + badge
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommTab)) return false;

    @SuppressWarnings("unchecked")
    CommTab other = (CommTab) o;
    // The folder is compared directly because build requires it, while the badge uses a null-safe
    // comparison.
    return (this.type == other.type || this.type.equals(other.type))
        && ((this.badge == other.badge) || (this.badge != null && this.badge.equals(other.badge)));
  }

  @Override
  public int hashCode() {
    int h = 16777619;
    h ^= type.hashCode();
    h *= 0x811c9dc5;
    // A null badge contributes 0 before the final multiply, so two equal tabs without badges hash
    // alike.
    h ^= (badge == null) ? 0 : badge.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
