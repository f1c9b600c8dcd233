/*
 * Holds the reply to a request for a dashboard plugin URL: an optional URL string and an optional
 * status enum. Instances are built through Builder, read and written in Thrift form by the shared
 * ADAPTER, and passed across Android process boundaries through Parcel. The Thrift writer leaves
 * out null fields, and the reader skips any field it does not recognise. Builder does no
 * validation, so a response may have either field null, or both.
 */
package org.valrivik.plugin.dashboard.thrift;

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

public final class DashboardPluginUrlResponse implements Struct, Parcelable {
    /**
     * Class loader passed to Parcel.readValue so that values written by writeToParcel can be
     * resolved when they are read back.
     */
    private final static ClassLoader CLASS_LOADER
            = DashboardPluginUrlResponse.class.getClassLoader();

    public static final Parcelable.Creator<DashboardPluginUrlResponse> CREATOR
            = new Parcelable.Creator<DashboardPluginUrlResponse>() {
        @Override
        public DashboardPluginUrlResponse createFromParcel(Parcel in) {
            return new DashboardPluginUrlResponse(in);
        }

        @Override
        public DashboardPluginUrlResponse[] newArray(int size) {
            return new DashboardPluginUrlResponse[size];
        }
    };

    /**
     * URL to open
     */
    public final String pluginUrl;

    /**
     * status of the request
     */
    public final DashboardStatus status;

    /**
     * Reads values in the same order writeToParcel writes them, pluginUrl then status; if one side
     * changes order, each cast gets the other field's value.
     */
    private DashboardPluginUrlResponse(Parcel in) {
        this.pluginUrl = ((String) in.readValue(CLASS_LOADER));
        this.status = ((DashboardStatus) in.readValue(CLASS_LOADER));
    }

    private DashboardPluginUrlResponse(Builder builder) {
        this.pluginUrl = builder.pluginUrl;
        this.status = builder.status;
    }
    /**
     * Single stateless adapter shared by every instance; write() delegates to it, and callers use
     * it to read a response from a protocol.
     */
    public static final Adapter<DashboardPluginUrlResponse, Builder> ADAPTER = new DashboardPluginUrlResponseAdapter();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pluginUrl);
        dest.writeValue(this.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardPluginUrlResponse)) return false;
        DashboardPluginUrlResponse that = (DashboardPluginUrlResponse) other;
        // Null-safe per field: two nulls count as equal, and a null never equals a non-null value.
        return (this.pluginUrl == that.pluginUrl || (this.pluginUrl != null && this.pluginUrl.equals(that.pluginUrl)))
         && (this.status == that.status || (this.status != null && this.status.equals(that.status)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field XORs in its hash (0 for null) and
        // multiplies by a constant, with int overflow wrapping silently; the field order affects
        // the result.
        int code = 16777619;
        code ^= (this.pluginUrl == null) ? 0 : this.pluginUrl.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.status == null) ? 0 : this.status.hashCode();
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        return "DashboardPluginUrlResponse{"
         + "pluginUrl=" + this.pluginUrl
         + ", status=" + this.status
         + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class DashboardPluginUrlResponseAdapter implements Adapter<DashboardPluginUrlResponse, Builder> {
        @Override
        public void write(Protocol protocol, DashboardPluginUrlResponse struct) throws IOException {
            protocol.writeStructBegin("DashboardPluginUrlResponse");
            // Null fields are left out of the output entirely. pluginUrl goes out with id 2 before
            // status with id 1, which works because the reader matches fields by id, not by
            // position.
            if (struct.pluginUrl != null) {
                protocol.writeFieldBegin("pluginUrl", 2, (byte) 11);
                protocol.writeString(struct.pluginUrl);
                protocol.writeFieldEnd();
            }
            if (struct.status != null) {
                protocol.writeFieldBegin("status", 1, (byte) 8);
                // Writes the enum's numeric value as a 32-bit int; the reader turns it back into
                // the enum with findByValue.
                protocol.writeI32(struct.status.value);
                protocol.writeFieldEnd();
            }
            // The stop marker written here arrives as type id 0, which ends the read loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardPluginUrlResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) { break; }
                switch (field.fieldId) {
                    case 2:
                        // Accepts field 2 only as type 11, the string type used by writeString;
                        // any other type is skipped, and the builder keeps whatever value it
                        // already had.
                        if (field.typeId == 11) {
                            String value = protocol.readString();
                            builder.pluginUrl(value);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 1:
                        if (field.typeId == 8) {
                            int intValue = protocol.readI32();
                            DashboardStatus value = DashboardStatus.findByValue(intValue);
                            // An int with no matching DashboardStatus aborts the whole read with a
                            // protocol error, rather than building a response with a null status.
                            if (value == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type DashboardStatus: " + intValue);
                            }
                            builder.status(value);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Field ids this struct does not define are consumed and discarded, so a
                        // sender with extra fields can still be read.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public DashboardPluginUrlResponse read(Protocol protocol) throws IOException {
            // A fresh Builder means any field absent from the input comes out null.
            return read(protocol, new Builder());
        }
    }

    /**
     * Setters accept null and build() never throws, because neither field is required.
     */
    public static final class Builder implements StructBuilder<DashboardPluginUrlResponse> {
        private String pluginUrl;

        private DashboardStatus status;

        public Builder() {
        }

        public Builder(DashboardPluginUrlResponse struct) {
            this.pluginUrl = struct.pluginUrl;
            this.status = struct.status;
        }

        /**
         * URL to open
         */
        public Builder pluginUrl(String pluginUrl) {
            this.pluginUrl = pluginUrl;

            return this;
        }

        /**
         * status of the request
         */
        public Builder status(DashboardStatus status) {
            this.status = status;

            return this;
        }

        @Override
        public DashboardPluginUrlResponse build() {
            return new DashboardPluginUrlResponse(this);
        }

        @Override
        public void reset() {
            // Clears both fields so the builder can be reused with read(protocol, builder) without
            // carrying over values from an earlier read.
            this.pluginUrl = null;
            this.status = null;
        }
    }
}
