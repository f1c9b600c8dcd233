/*
 * Immutable reply holding the required list of CommTab entries, passed through Android Parcels or
 * a Thrift Protocol. Reading a Thrift list sizes an ArrayList from the list header, decodes each
 * element with CommTab.ADAPTER and hands the list to the Builder. Writing emits the list header
 * and then each tab in turn through the same adapter. The Builder rejects a null list, but an
 * empty list is accepted and round-trips as a zero-length list.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class CommTabsReply implements Struct, Parcelable {
  public final List<CommTab> tabs;

  private CommTabsReply(List<CommTab> tabs) {
    // Wraps the given list in a read-only view without copying it, so changes made through the
    // caller's own reference to the list still show through.
    this.tabs = Collections.unmodifiableList(tabs);
  }

  private static final ClassLoader CLASS_LOADER = CommTabsReply.class.getClassLoader();

  @Override
  public void writeToParcel(Parcel out, int ignored) {
    // The whole list goes through Parcel's generic value encoding and comes back from readValue in
    // the Parcel constructor below.
    out.writeValue(this.tabs);
  }

  public static final Creator<CommTabsReply> CREATOR = new Creator<CommTabsReply>() {
    @Override
    public CommTabsReply createFromParcel(Parcel in) {
      return new CommTabsReply(in);
    }

    @Override
    public CommTabsReply[] newArray(int size) {
      return new CommTabsReply[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommTabsReply(Parcel in) {
    this.tabs = (List<CommTab>) in.readValue(CLASS_LOADER);
  }

  public static final class Builder implements StructBuilder<CommTabsReply> {
    private List<CommTab> tabs;

    public Builder() {
    }

    public Builder(CommTabsReply source) {
      // Takes the source's read-only view directly, so calling tabs with a new list replaces it
      // rather than editing it.
      this.tabs = source.tabs;
    }

    @Override
    public void reset() {
      this.tabs = null;
    }

    public Builder tabs(List<CommTab> tabs) {
      if(tabs == null) {
        throw new NullPointerException("Required field 'tabs' cannot be null");
      }
      this.tabs = tabs;
      return this;
    }

    public CommTabsReply build() {
      if(this.tabs == null) {
        throw new IllegalStateException("Required field 'tabs' is missing");
      }
      return new CommTabsReply(
          this.tabs
      );
    }
  }

  public static final Adapter<CommTabsReply, Builder> ADAPTER = new CommTabsReplyAdapter();

  private static final class CommTabsReplyAdapter implements Adapter<CommTabsReply, Builder> {
    @Override
    public CommTabsReply read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // type id 0 marks the end of the struct
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case FIELD_TABS: {
            // Type id 15 is the Thrift list type, and a tabs field sent under another type is
            // skipped, which leaves tabs null so build throws.
            if (field.typeId == 15) {
              ListMetadata md = protocol.readListBegin();
              List<CommTab> list = new ArrayList<CommTab>(md.size);
              // Each element is read as a full CommTab struct, so one bad element, such as one
              // with an unknown folder value, aborts the whole reply with that element's
              // exception.
              for(int i = 0; i < md.size; i++) {
                list.add(CommTab.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.tabs(list);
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
    public CommTabsReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommTabsReply struct) throws IOException {
      protocol.writeStructBegin("CommTabsReply");

      protocol.writeFieldBegin("tabs", FIELD_TABS, (byte) 15);
      // Element type 12 is the Thrift struct type, matching the per-element CommTab.ADAPTER writes
      // that follow, and the size is written first so the reader can presize its list.
      protocol.writeListBegin((byte) 12, struct.tabs.size());
      for(CommTab tab : struct.tabs) {
        CommTab.ADAPTER.write(protocol, tab);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  private static final int FIELD_TABS = 1;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommTabsReply{"
        + "tabs=" + tabs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommTabsReply)) return false;

    @SuppressWarnings("unchecked")
    CommTabsReply other = (CommTabsReply) o;
    // Delegates to List.equals, so two replies are equal when their tabs match element by element
    // and in the same order.
    return (this.tabs == other.tabs || this.tabs.equals(other.tabs));
  }

  @Override
  public int hashCode() {
    int h = 16777619;
    h ^= tabs.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
