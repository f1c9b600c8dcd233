/*
 * Holds the immutable result for a dashboard widget: a required list of DashboardWidgetItem
 * entries plus an optional settings URL and optional no-data text. Values are assembled through
 * the nested Builder, which rejects a null list both when it is set and at build time. The private
 * adapter encodes and decodes the struct over a Thrifty Protocol and hands each list element to
 * DashboardWidgetItem.ADAPTER. A separate path moves instances across Android Parcels by writing
 * the three fields with writeValue and reading them back in the same order. equals, hashCode and
 * toString treat the two strings as nullable and the list as always present.
 */
package org.valrivik.plugin.dashboard.thrift;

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
public final class DashboardWidgetResponse implements Struct, Parcelable {
    /**
     * Passed to Parcel.readValue so the list and its nested values are resolved with this class's
     * loader when unparceling.
     */
    private static final ClassLoader CLASS_LOADER = DashboardWidgetResponse.class.getClassLoader();

    

    /**
     * Set only through a Builder that refuses null, and held as an unmodifiable view, so it cannot
     * be changed through this field.
     */
    public final List<DashboardWidgetItem> items;

    public final String settingsUrl;

    public final String noDataText;


    /**
     * Reads the three values in exactly the order writeToParcel writes them, because a Parcel
     * carries no field names; reordering either side would assign values to the wrong fields.
     * Values are taken as read, without the Builder's required-field checks.
     */
    private DashboardWidgetResponse(Parcel in) {
        this.items = (List<DashboardWidgetItem>) in.readValue(CLASS_LOADER);
        this.settingsUrl = (String) in.readValue(CLASS_LOADER);
        this.noDataText = (String) in.readValue(CLASS_LOADER);
    }

    private DashboardWidgetResponse(Builder builder) {
        // Collections.unmodifiableList wraps rather than copies, so later changes to the list
        // handed to the Builder stay visible through items.
        this.items = Collections.unmodifiableList(builder.items);
        this.settingsUrl = builder.settingsUrl;
        this.noDataText = builder.noDataText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.items);
        dest.writeValue(this.settingsUrl);
        dest.writeValue(this.noDataText);
    }

    public static final Parcelable.Creator<DashboardWidgetResponse> CREATOR = new Parcelable.Creator<DashboardWidgetResponse>() {
        @Override
        public DashboardWidgetResponse createFromParcel(Parcel parcel) {
            return new DashboardWidgetResponse(parcel);
        }

        @Override
        public DashboardWidgetResponse[] newArray(int size) {
            return new DashboardWidgetResponse[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (other instanceof DashboardWidgetResponse) {
            DashboardWidgetResponse o = (DashboardWidgetResponse) other;
            // items is compared without a null guard, relying on it being set; each string matches
            // when both are null or equals agrees.
            return (this.items == o.items || this.items.equals(o.items))
                && (this.settingsUrl == o.settingsUrl || (this.settingsUrl != null && this.settingsUrl.equals(o.settingsUrl)))
                && (this.noDataText == o.noDataText || (this.noDataText != null && this.noDataText.equals(o.noDataText)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by XOR and then a multiply, so field order affects the result; a
        // null string folds in as 0.
        int hashCode = 0x1000193;
        hashCode ^= this.items.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (settingsUrl == null ? 0 : this.settingsUrl.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (noDataText == null ? 0 : this.noDataText.hashCode());
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "DashboardWidgetResponse{"
            + "items=" + items
            + ", settingsUrl=" + settingsUrl
            + ", noDataText=" + noDataText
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

    public static final Adapter<DashboardWidgetResponse, Builder> ADAPTER = new DashboardWidgetResponseAdapter();

    @SuppressWarnings("unused")
    private static final class DashboardWidgetResponseAdapter implements Adapter<DashboardWidgetResponse, Builder> {
        @Override
        public void write(Protocol protocol, DashboardWidgetResponse struct) throws IOException {
            protocol.writeStructBegin("DashboardWidgetResponse");
            protocol.writeFieldBegin("items", 1, TType.LIST);
            // The list header carries the element type and count ahead of the elements, so the
            // reader can size its list and loop exactly that many times.
            protocol.writeListBegin(TType.STRUCT, struct.items.size());
            for (DashboardWidgetItem _elem : struct.items) {
                DashboardWidgetItem.ADAPTER.write(protocol, _elem);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            // Optional fields are left out entirely when null; on reading, the builder's field
            // then stays null.
            if (struct.settingsUrl != null) {
                protocol.writeFieldBegin("settingsUrl", 2, TType.STRING);
                protocol.writeString(struct.settingsUrl);
                protocol.writeFieldEnd();
            }
            if (struct.noDataText != null) {
                protocol.writeFieldBegin("noDataText", 3, TType.STRING);
                protocol.writeString(struct.noDataText);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence and is what read's loop waits for.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardWidgetResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // Fields may arrive in any order and are dispatched by field id until the stop
                // marker appears.
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.LIST) {
                            {
                                ListMetadata metadata = protocol.readListBegin();
                                // Initial capacity comes from the count declared in the list
                                // header.
                                List<DashboardWidgetItem> _result = new ArrayList<>(metadata.size);
                                for (int _i = 0; _i < metadata.size; _i++) {
                                    DashboardWidgetItem _elem;
                                    _elem = DashboardWidgetItem.ADAPTER.read(protocol);
                                    _result.add(_elem);
                                }
                                protocol.readListEnd();
                                // Only a fully read list replaces the builder's items; a field 1
                                // of any other type is skipped and leaves items unset.
                                builder.items(_result);
                            }
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.settingsUrl(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            builder.noDataText(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                // Unknown field ids are skipped, so data carrying extra fields can still be read.
                default:
                    ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // build throws IllegalStateException if no list field was read, so a payload without
            // items fails here.
            return builder.build();
        }

        @Override
        public DashboardWidgetResponse read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder; the two-argument form lets a caller reuse one, for
            // example after reset.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<DashboardWidgetResponse> {
        private List<DashboardWidgetItem> items;
        private String settingsUrl;
        private String noDataText;

        public Builder() {
        }

        /**
         * Copies references only, so the new builder shares the source struct's list object.
         */
        public Builder(DashboardWidgetResponse struct) {
            this.items = struct.items;
            this.settingsUrl = struct.settingsUrl;
            this.noDataText = struct.noDataText;
        }

        /**
         * Rejects null at once; build repeats the check for a builder whose items were never set.
         */
        public Builder items(List<DashboardWidgetItem> items) {
            if (items == null) {
                throw new NullPointerException("Required field 'items' cannot be null");
            }
            this.items = items;
            return this;
        }

        public Builder settingsUrl(String settingsUrl) {
            this.settingsUrl = settingsUrl;
            return this;
        }

        public Builder noDataText(String noDataText) {
            this.noDataText = noDataText;
            return this;
        }

        @Override
        public DashboardWidgetResponse build() {
            if (this.items == null) {
                throw new IllegalStateException("Required field 'items' is missing");
            }
            return new DashboardWidgetResponse(this);
        }

        /**
         * Clears all three fields, so build fails until items is set again.
         */
        @Override
        public void reset() {
            this.items = null;
            this.settingsUrl = null;
            this.noDataText = null;
        }
    }
}
