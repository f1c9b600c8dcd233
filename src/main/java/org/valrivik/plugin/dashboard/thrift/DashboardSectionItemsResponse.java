/*
 * Holds the required list of generic section items returned for a dashboard section request.
 * Builder requires a non-null list, and build() wraps it in an unmodifiable view. ADAPTER writes
 * it as a Thrift list of structs, handing each element to GenericSectionItem.ADAPTER, and reads it
 * back the same way. A Parcel path passes the list as a single value.
 */
package org.valrivik.plugin.dashboard.thrift;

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

import org.valrivik.plugin.generic.thrift.GenericSectionItem;

public final class DashboardSectionItemsResponse implements Struct, Parcelable {
    private final static ClassLoader CLASS_LOADER
            = DashboardSectionItemsResponse.class.getClassLoader();

    public static final Parcelable.Creator<DashboardSectionItemsResponse> CREATOR
            = new Parcelable.Creator<DashboardSectionItemsResponse>() {
        @Override
        public DashboardSectionItemsResponse createFromParcel(Parcel in) {
            return new DashboardSectionItemsResponse(in);
        }

        @Override
        public DashboardSectionItemsResponse[] newArray(int size) {
            return new DashboardSectionItemsResponse[size];
        }
    };

    /**
     * items for the request section
     */
    public final List<GenericSectionItem> items;

    private DashboardSectionItemsResponse(Parcel in) {
        // Takes the list exactly as Parcel.readValue returns it, without the unmodifiable wrapping
        // or null check of the Builder path.
        this.items = ((List<GenericSectionItem>) in.readValue(CLASS_LOADER));
    }

    private DashboardSectionItemsResponse(Builder builder) {
        // Wrapping stops holders of the response from adding or removing items through the items
        // field.
        this.items = Collections.unmodifiableList(builder.items);
    }
    public static final Adapter<DashboardSectionItemsResponse, Builder> ADAPTER = new DashboardSectionItemsResponseAdapter();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardSectionItemsResponse)) return false;
        DashboardSectionItemsResponse that = (DashboardSectionItemsResponse) other;
        // List equality compares element by element in order, so the same items in a different
        // order are not equal.
        return (this.items == that.items || (this.items.equals(that.items)));
    }

    @Override
    public int hashCode() {
        int code = 16777619;
        // Uses the list's own hash, which depends on element order, mixed with the seed and
        // constant.
        code ^= this.items.hashCode();
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        return "DashboardSectionItemsResponse{"
         + "items=" + this.items
         + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class DashboardSectionItemsResponseAdapter implements Adapter<DashboardSectionItemsResponse, Builder> {
        @Override
        public void write(Protocol protocol, DashboardSectionItemsResponse struct) throws IOException {
            protocol.writeStructBegin("DashboardSectionItemsResponse");
            protocol.writeFieldBegin("items", 1, (byte) 15);
            // The list header records element type 12 (struct) and the count; for 3 items the
            // header says 3, and exactly 3 nested struct writes follow.
            protocol.writeListBegin((byte) 12, struct.items.size());
            for (GenericSectionItem item : struct.items) {
                GenericSectionItem.ADAPTER.write(protocol, item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardSectionItemsResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) { break; }
                switch (field.fieldId) {
                    case 1:
                        // Type 15 is the list type; field 1 of any other type is skipped, so
                        // build() will then fail because items is missing.
                        if (field.typeId == 15) {
                            ListMetadata listMetadata = protocol.readListBegin();
                            // Pre-sized from the header count. A count of 0 gives an empty list,
                            // which still counts as present for the required check.
                            List<GenericSectionItem> items = new ArrayList<>(listMetadata.size);
                            for (int i_items = 0; i_items < listMetadata.size; i_items++) {
                                // Each nested read consumes one whole item struct, up to and
                                // including its stop marker, so the loop stays aligned with the
                                // stream.
                                items.add(GenericSectionItem.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.items(items);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public DashboardSectionItemsResponse read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<DashboardSectionItemsResponse> {
        private List<GenericSectionItem> items;

        public Builder() {
        }

        public Builder(DashboardSectionItemsResponse struct) {
            // Assigns the existing list reference, which for a built response is the unmodifiable
            // view; build() then wraps it again.
            this.items = struct.items;
        }

        /**
         * items for the request section
         */
        public Builder items(List<GenericSectionItem> items) {
            // Rejects null at the setter; an empty list is accepted.
            if (items == null) {
                throw new NullPointerException("Required field 'items' cannot be null");
            }
            this.items = items;

            return this;
        }

        @Override
        public DashboardSectionItemsResponse build() {
            // Fails for a new or reset builder whose items were never set.
            if (items == null) {
                throw new IllegalStateException("Required field 'items' is missing");
            }
            return new DashboardSectionItemsResponse(this);
        }

        @Override
        public void reset() {
            this.items = null;
        }
    }
}
