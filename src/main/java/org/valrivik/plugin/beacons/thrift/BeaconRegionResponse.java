/*
 * Holds a response made of an optional list of BeaconGroup structs and an optional title string,
 * and converts it to and from both the Thrift wire format and an Android Parcel. Callers fill a
 * Builder and call build(), which wraps the list in a read-only view. The shared ADAPTER writes
 * only the fields that are non-null, under ids 2 and 3, and reads them back into a Builder,
 * skipping unknown ids or wrong types. The Parcel path writes beaconGroups then barTitle, and the
 * Parcel constructor must read them in that same order.
 */
package org.valrivik.plugin.beacons.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class BeaconRegionResponse implements Struct, Parcelable {
  /**
   * Passed to readValue so the Parcel can resolve the classes it finds while reading, such as
   * BeaconGroup elements inside the list.
   */
  private static final ClassLoader CLASS_LOADER = BeaconRegionResponse.class.getClassLoader();

  /**
   * Android finds this static field by name to rebuild instances from a Parcel; it defers to the
   * private Parcel constructor.
   */
  public static final Parcelable.Creator<BeaconRegionResponse> CREATOR = new Parcelable.Creator<BeaconRegionResponse>() {
    @Override
    public BeaconRegionResponse createFromParcel(Parcel in) {
      return new BeaconRegionResponse(in);
    }

    @Override
    public BeaconRegionResponse[] newArray(int size) {
      return new BeaconRegionResponse[size];
    }
  };

  /**
   * One stateless adapter shared by write() and by the service client's receive code.
   */
  public static final Adapter<BeaconRegionResponse, Builder> ADAPTER = new BeaconRegionResponseAdapter();

  /**
   * Null when field 2 was absent or had the wrong type on the wire; otherwise a read-only view of
   * the builder's list.
   */
  public final List<BeaconGroup> beaconGroups;

  public final String barTitle;

  private BeaconRegionResponse(Parcel in) {
    // The cast is unchecked: a Parcel holding other element types still passes here and fails only
    // when an element is used.
    this.beaconGroups = (java.util.List<org.valrivik.plugin.beacons.thrift.BeaconGroup>) in.readValue(CLASS_LOADER);
    this.barTitle = (java.lang.String) in.readValue(CLASS_LOADER);
  }

  private BeaconRegionResponse(Builder builder) {
    // Collections.unmodifiableList wraps without copying, so later changes to the list given to
    // Builder.beaconGroups still show through this field.
    this.beaconGroups = builder.beaconGroups == null ? null : Collections.unmodifiableList(builder.beaconGroups);
    this.barTitle = builder.barTitle;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.beaconGroups);
    dest.writeValue(this.barTitle);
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

    if (!(o instanceof BeaconRegionResponse)) {
      return false;
    }

    BeaconRegionResponse that = (BeaconRegionResponse) o;
    // Each field matches when both are null or when equals holds, so a null list never equals an
    // empty list.
    return (this.beaconGroups == that.beaconGroups
        || this.beaconGroups != null && this.beaconGroups.equals(that.beaconGroups))
        && (this.barTitle == that.barTitle
        || this.barTitle != null && this.barTitle.equals(that.barTitle));
  }

  @Override
  public int hashCode() {
    // Start from a fixed seed, then for each field XOR in its hash (0 for null) and multiply by a
    // constant, letting int overflow wrap; equal structs hash alike because the same fields feed
    // both methods.
    int __result = 16777619;
    __result ^= this.beaconGroups == null ? 0 : this.beaconGroups.hashCode();
    __result *= 0x811c9dc5;
    __result ^= this.barTitle == null ? 0 : this.barTitle.hashCode();
    __result *= 0x811c9dc5;
    return __result;
  }

  @Override
  public String toString() {
    return "BeaconRegionResponse"
        + "{"
        + "beaconGroups=" + this.beaconGroups
        + ", barTitle=" + this.barTitle
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconRegionResponse> {
    private List<BeaconGroup> beaconGroups;

    private String barTitle;

    public Builder() {
    }

    /**
     * Copies references only, so the list carried over is the struct's read-only view, and build()
     * wraps it again.
     */
    public Builder(BeaconRegionResponse struct) {
      this.beaconGroups = struct.beaconGroups;
      this.barTitle = struct.barTitle;
    }

    public Builder beaconGroups(List<BeaconGroup> beaconGroups) {
      this.beaconGroups = beaconGroups;
      return this;
    }

    public Builder barTitle(String barTitle) {
      this.barTitle = barTitle;
      return this;
    }

    @Override
    public BeaconRegionResponse build() {
      return new BeaconRegionResponse(this);
    }

    @Override
    public void reset() {
      this.beaconGroups = null;
      this.barTitle = null;
    }
  }

  private static final class BeaconRegionResponseAdapter implements Adapter<BeaconRegionResponse, Builder> {
    @Override
    public void write(Protocol protocol, BeaconRegionResponse struct) throws IOException {
      protocol.writeStructBegin("BeaconRegionResponse");
      if (struct.beaconGroups != null) {
        // Field id 2 with type LIST must match the case 2 branch in read, or the list is skipped
        // when read back.
        protocol.writeFieldBegin("beaconGroups", 2, TType.LIST);
        // The list header carries the element type and count before the elements, and the reader
        // sizes its loop from that count.
        protocol.writeListBegin(TType.STRUCT, struct.beaconGroups.size());
        for (BeaconGroup _item0 : struct.beaconGroups) {
          BeaconGroup.ADAPTER.write(protocol, _item0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.barTitle != null) {
        protocol.writeFieldBegin("barTitle", 3, TType.STRING);
        protocol.writeString(struct.barTitle);
        protocol.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's field loop; without it read would consume bytes
      // past this struct.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconRegionResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 2:
            // On a type mismatch the value is skipped and beaconGroups keeps whatever the builder
            // already held.
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              List<BeaconGroup> _list0 = new ArrayList<>(metadata.size);
              for (int _i0 = 0; _i0 < metadata.size; _i0++) {
                BeaconGroup _item0 = BeaconGroup.ADAPTER.read(protocol);
                _list0.add(_item0);
              }
              protocol.readListEnd();
              builder.beaconGroups(_list0);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              builder.barTitle(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped, so a sender with extra fields still decodes into the fields
          // known here.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // With a caller-supplied builder, fields not on the wire keep the builder's earlier values
      // rather than becoming null.
      return builder.build();
    }

    @Override
    public BeaconRegionResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
