/*
 * Immutable request struct holding an optional bounding box and three optional string-ID lists,
 * convertible both to a Thrift wire form and to an Android Parcel. Callers fill a Builder and call
 * build(), which wraps each list read-only. The nested adapter writes only non-null fields by
 * numeric id and reads fields back into a fresh Builder, skipping anything it does not recognise.
 * The Parcel path is separate: writeToParcel and the Parcel constructor move the same four fields
 * in one fixed order. equals, hashCode and toString treat every field as nullable.
 */
package org.valrivik.plugin.map.thrift;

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
public final class MapGetNavigationDataRequest implements Struct, Parcelable {
  /**
   * Class loader passed to Parcel.readValue so the MapBBox and list values written by
   * writeToParcel are rebuilt through this class's own loader.
   */
  private static final ClassLoader CLASS_LOADER = MapGetNavigationDataRequest.class.getClassLoader();

  /**
   * Android entry point for recreating a request from a Parcel; it delegates to the private Parcel
   * constructor, so the read order there must stay in step with writeToParcel.
   */
  public static final Parcelable.Creator<MapGetNavigationDataRequest> CREATOR = new Parcelable.Creator<MapGetNavigationDataRequest>() {
    @Override
    public MapGetNavigationDataRequest createFromParcel(Parcel in) {
      return new MapGetNavigationDataRequest(in);
    }

    @Override
    public MapGetNavigationDataRequest[] newArray(int size) {
      return new MapGetNavigationDataRequest[size];
    }
  };

  /**
   * Shared stateless adapter used by write() to serialize or parse this type over a Thrift
   * protocol.
   */
  public static final Adapter<MapGetNavigationDataRequest, Builder> ADAPTER = new MapGetNavigationDataRequestAdapter();

  /**
   * All four fields are optional: null means the field was never set, and it is then left out of
   * the Thrift output.
   */
  public final MapBBox box;

  public final List<String> nodeIds;

  public final List<String> segmentIds;

  public final List<String> typeIds;

  /**
   * Non-null lists are wrapped with Collections.unmodifiableList, which does not copy, so later
   * changes to a list passed to the Builder still show through this struct; null lists stay null.
   */
  private MapGetNavigationDataRequest(Builder builder) {
    this.box = builder.box;
    this.nodeIds = builder.nodeIds == null ? null : Collections.unmodifiableList(builder.nodeIds);
    this.segmentIds = builder.segmentIds == null ? null : Collections.unmodifiableList(builder.segmentIds);
    this.typeIds = builder.typeIds == null ? null : Collections.unmodifiableList(builder.typeIds);
  }

  // Parcelable

  private MapGetNavigationDataRequest(Parcel in) {
    // Reads the values back in exactly the order writeToParcel wrote them: box, nodeIds,
    // segmentIds, typeIds. Swapping any pair would cast a value into the wrong field.
    this.box = (MapBBox) in.readValue(CLASS_LOADER);
    this.nodeIds = (List<String>) in.readValue(CLASS_LOADER);
    this.segmentIds = (List<String>) in.readValue(CLASS_LOADER);
    this.typeIds = (List<String>) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here fixes the order in which the Parcel constructor reads.
    dest.writeValue(this.box);
    dest.writeValue(this.nodeIds);
    dest.writeValue(this.segmentIds);
    dest.writeValue(this.typeIds);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MapGetNavigationDataRequest)) return false;
    MapGetNavigationDataRequest other = (MapGetNavigationDataRequest) o;
    // Each field matches when both sides are the same reference, which covers both being null, or
    // when this side is non-null and equals the other; a null on only one side makes the requests
    // unequal.
    return (this.box == other.box || (this.box != null && this.box.equals(other.box)))
      && (this.nodeIds == other.nodeIds || (this.nodeIds != null && this.nodeIds.equals(other.nodeIds)))
      && (this.segmentIds == other.segmentIds || (this.segmentIds != null && this.segmentIds.equals(other.segmentIds)))
      && (this.typeIds == other.typeIds || (this.typeIds != null && this.typeIds.equals(other.typeIds)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in that field's hash
    // (0 for null) and then multiplies by a fixed constant, so equal values placed in different
    // fields give different results; int overflow simply wraps.
    int hashCode = (int) 16777619;
    hashCode ^= (this.box == null ? 0 : this.box.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.nodeIds == null ? 0 : this.nodeIds.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.segmentIds == null ? 0 : this.segmentIds.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.typeIds == null ? 0 : this.typeIds.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "MapGetNavigationDataRequest{"
     + "box=" + this.box
     + ", " + "nodeIds=" + this.nodeIds
     + ", " + "segmentIds=" + this.segmentIds
     + ", " + "typeIds=" + this.typeIds
     + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MapGetNavigationDataRequestAdapter implements Adapter<MapGetNavigationDataRequest, Builder> {
    @Override
    public void write(Protocol protocol, MapGetNavigationDataRequest struct) throws IOException {
      // Fields are written in id order 1 to 4, each only if non-null, so an unset field is absent
      // on the wire rather than sent empty; an empty list is still written, with size 0.
      protocol.writeStructBegin("MapGetNavigationDataRequest");
      if (struct.box != null) {
        protocol.writeFieldBegin("box", 1, TType.STRUCT);
        MapBBox.ADAPTER.write(protocol, struct.box);
        protocol.writeFieldEnd();
      }
      if (struct.nodeIds != null) {
        protocol.writeFieldBegin("nodeIds", 2, TType.LIST);
        protocol.writeListBegin(TType.STRING, struct.nodeIds.size());
        for (String _item0 : struct.nodeIds) {
          protocol.writeString(_item0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.segmentIds != null) {
        protocol.writeFieldBegin("segmentIds", 3, TType.LIST);
        protocol.writeListBegin(TType.STRING, struct.segmentIds.size());
        for (String _item0 : struct.segmentIds) {
          protocol.writeString(_item0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.typeIds != null) {
        protocol.writeFieldBegin("typeIds", 4, TType.LIST);
        protocol.writeListBegin(TType.STRING, struct.typeIds.size());
        for (String _item0 : struct.typeIds) {
          protocol.writeString(_item0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // The stop marker ends the struct; the reader's loop depends on it to know that no more
      // fields follow.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MapGetNavigationDataRequest read(Protocol protocol) throws IOException {
      // Overload that parses into a new empty Builder.
      return read(protocol, new Builder());
    }

    @Override
    public MapGetNavigationDataRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Loops over fields in whatever order they arrive until a STOP marker. A field is used only
      // when both its id and its type match; for example, id 2 arriving as a STRING is skipped and
      // nodeIds stays null, as does any field that never appears.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRUCT) {
              MapBBox box = MapBBox.ADAPTER.read(protocol);
              builder.box(box);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata0 = protocol.readListBegin();
              // The list is presized with the count from the list header, and exactly that many
              // strings are read.
              List<String> nodeIds = new ArrayList<String>(listMetadata0.size);
              for (int _i0 = 0; _i0 < listMetadata0.size; _i0++) {
                String _item0 = protocol.readString();
                nodeIds.add(_item0);
              }
              protocol.readListEnd();
              builder.nodeIds(nodeIds);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata1 = protocol.readListBegin();
              List<String> segmentIds = new ArrayList<String>(listMetadata1.size);
              for (int _i1 = 0; _i1 < listMetadata1.size; _i1++) {
                String _item1 = protocol.readString();
                segmentIds.add(_item1);
              }
              protocol.readListEnd();
              builder.segmentIds(segmentIds);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata2 = protocol.readListBegin();
              List<String> typeIds = new ArrayList<String>(listMetadata2.size);
              for (int _i2 = 0; _i2 < listMetadata2.size; _i2++) {
                String _item2 = protocol.readString();
                typeIds.add(_item2);
              }
              protocol.readListEnd();
              builder.typeIds(typeIds);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field ids are skipped whole, so input carrying extra fields still parses.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // No field is required, so build() does not reject the result here; absent fields come out
      // null.
      return builder.build();
    }
  }

  public static final class Builder implements StructBuilder<MapGetNavigationDataRequest> {
    private MapBBox box;

    private List<String> nodeIds;

    private List<String> segmentIds;

    private List<String> typeIds;

    public Builder() {
    }

    /**
     * Takes over the struct's existing list references, which are the read-only wrappers, so a
     * request built from this Builder shares those lists with the original unless new lists are
     * set.
     */
    public Builder(MapGetNavigationDataRequest struct) {
      this.box = struct.box;
      this.nodeIds = struct.nodeIds;
      this.segmentIds = struct.segmentIds;
      this.typeIds = struct.typeIds;
    }

    public Builder box(MapBBox box) {
      this.box = box;
      return this;
    }

    public Builder nodeIds(List<String> nodeIds) {
      this.nodeIds = nodeIds;
      return this;
    }

    public Builder segmentIds(List<String> segmentIds) {
      this.segmentIds = segmentIds;
      return this;
    }

    public Builder typeIds(List<String> typeIds) {
      this.typeIds = typeIds;
      return this;
    }

    @Override
    public MapGetNavigationDataRequest build() {
      return new MapGetNavigationDataRequest(this);
    }

    /**
     * Clears every field back to null so the Builder can be reused, for example by read(protocol,
     * builder).
     */
    @Override
    public void reset() {
      this.box = null;
      this.nodeIds = null;
      this.segmentIds = null;
      this.typeIds = null;
    }
  }
}
