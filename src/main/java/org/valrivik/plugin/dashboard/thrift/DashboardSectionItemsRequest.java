/*
 * Carries a single required section id naming the dashboard section whose items are wanted.
 * Builder enforces that the id is present, both when it is set and when build() runs, and ADAPTER
 * converts between the struct and Thrift fields, with Parcel support for passing it between
 * Android components. The methods that follow rely on sectionId being non-null.
 */
package org.valrivik.plugin.dashboard.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class DashboardSectionItemsRequest implements Struct, Parcelable {
    private final static ClassLoader CLASS_LOADER
            = DashboardSectionItemsRequest.class.getClassLoader();

    public static final Parcelable.Creator<DashboardSectionItemsRequest> CREATOR
            = new Parcelable.Creator<DashboardSectionItemsRequest>() {
        @Override
        public DashboardSectionItemsRequest createFromParcel(Parcel in) {
            return new DashboardSectionItemsRequest(in);
        }

        @Override
        public DashboardSectionItemsRequest[] newArray(int size) {
            return new DashboardSectionItemsRequest[size];
        }
    };

    /**
     * the section for which we want the items
     */
    public final String sectionId;

    /**
     * The Parcel path assigns whatever readValue returns, without the null checks that Builder
     * performs.
     */
    private DashboardSectionItemsRequest(Parcel in) {
        this.sectionId = ((String) in.readValue(CLASS_LOADER));
    }

    /**
     * Reached only through build(), which has already rejected a null sectionId.
     */
    private DashboardSectionItemsRequest(Builder builder) {
        this.sectionId = builder.sectionId;
    }
    public static final Adapter<DashboardSectionItemsRequest, Builder> ADAPTER = new DashboardSectionItemsRequestAdapter();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.sectionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardSectionItemsRequest)) return false;
        DashboardSectionItemsRequest that = (DashboardSectionItemsRequest) other;
        // Calls equals on sectionId directly, relying on the non-null invariant that Builder
        // enforces.
        return (this.sectionId == that.sectionId || (this.sectionId.equals(that.sectionId)));
    }

    @Override
    public int hashCode() {
        int code = 16777619;
        // Hashes sectionId without a null check, for the same reason; the result is the seed XOR
        // the string hash, times a constant.
        code ^= this.sectionId.hashCode();
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        return "DashboardSectionItemsRequest{"
         + "sectionId=" + this.sectionId
         + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class DashboardSectionItemsRequestAdapter implements Adapter<DashboardSectionItemsRequest, Builder> {
        @Override
        public void write(Protocol protocol, DashboardSectionItemsRequest struct) throws IOException {
            protocol.writeStructBegin("DashboardSectionItemsRequest");
            // Written unconditionally because the field is required; there is no optional-field
            // branch as in response structs.
            protocol.writeFieldBegin("sectionId", 1, (byte) 11);
            protocol.writeString(struct.sectionId);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardSectionItemsRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) { break; }
                switch (field.fieldId) {
                    case 1:
                        // Type 11 is the string type that writeString produces; a field 1 of any
                        // other type is skipped and leaves sectionId unset.
                        if (field.typeId == 11) {
                            String value = protocol.readString();
                            builder.sectionId(value);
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
            // If the input had no valid field 1, for example nothing but a stop marker, build()
            // throws IllegalStateException and no request is returned.
            return builder.build();
        }

        @Override
        public DashboardSectionItemsRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<DashboardSectionItemsRequest> {
        private String sectionId;

        public Builder() {
        }

        public Builder(DashboardSectionItemsRequest struct) {
            this.sectionId = struct.sectionId;
        }

        /**
         * the section for which we want the items
         */
        public Builder sectionId(String sectionId) {
            // Rejects null at the setter, so the error points at the caller instead of surfacing
            // later in build().
            if (sectionId == null) {
                throw new NullPointerException("Required field 'sectionId' cannot be null");
            }
            this.sectionId = sectionId;

            return this;
        }

        @Override
        public DashboardSectionItemsRequest build() {
            // Catches a builder that never had sectionId set, including one just cleared by
            // reset().
            if (sectionId == null) {
                throw new IllegalStateException("Required field 'sectionId' is missing");
            }
            return new DashboardSectionItemsRequest(this);
        }

        @Override
        public void reset() {
            // After this, build() will throw until sectionId is set again.
            this.sectionId = null;
        }
    }
}
