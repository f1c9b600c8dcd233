/*
 * Carries a plugin id and a redirect URL as an immutable pair, encoded to Thrift through the
 * static ADAPTER and to Android Parcels through CREATOR and writeToParcel. Both fields are
 * required: Builder setters reject null, and build rejects a field that was never set. The
 * adapter's read fills a Builder and ends with build, so decoded input missing either field throws
 * IllegalStateException. The Parcel path reads the two strings back in the order they were
 * written.
 */
package org.valrivik.plugin.dashboard.thrift;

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

public final class DashboardPluginUrlRequest implements Struct, Parcelable {
    /**
     * Passed to readValue so that classes resolve through this class's loader while unparcelling.
     */
    private static final ClassLoader CLASS_LOADER = DashboardPluginUrlRequest.class.getClassLoader();

    public static final Parcelable.Creator<DashboardPluginUrlRequest> CREATOR = new Parcelable.Creator<DashboardPluginUrlRequest>() {
        @Override
        public DashboardPluginUrlRequest createFromParcel(Parcel source) {
            return new DashboardPluginUrlRequest(source);
        }

        @Override
        public DashboardPluginUrlRequest[] newArray(int size) {
            return new DashboardPluginUrlRequest[size];
        }
    };

    public static final Adapter<DashboardPluginUrlRequest, Builder> ADAPTER = new DashboardPluginUrlRequestAdapter();

    public final String pluginId;

    public final String redirectUrl;

    private DashboardPluginUrlRequest(Parcel in) {
        // Must follow the order of writeToParcel. Both fields are Strings, so swapping either side
        // would silently exchange pluginId and redirectUrl rather than fail.
        this.pluginId = (String) in.readValue(CLASS_LOADER);
        this.redirectUrl = (String) in.readValue(CLASS_LOADER);
    }

    private DashboardPluginUrlRequest(Builder builder) {
        this.pluginId = builder.pluginId;
        this.redirectUrl = builder.redirectUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pluginId);
        dest.writeValue(this.redirectUrl);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardPluginUrlRequest)) return false;
        DashboardPluginUrlRequest o = (DashboardPluginUrlRequest) other;
        return (this.pluginId == o.pluginId || this.pluginId.equals(o.pluginId))
                && (this.redirectUrl == o.redirectUrl || this.redirectUrl.equals(o.redirectUrl));
    }

    @Override
    public int hashCode() {
        int h = 16777619;
        h ^= this.pluginId.hashCode();
        h *= 0x811c9dc5;

        h ^= this.redirectUrl.hashCode();
        h *= 0x811c9dc5;

        return h;
    }

    @Override
    public String toString() {
        return "DashboardPluginUrlRequest{"
                + "pluginId=" + pluginId + ", "
                + "redirectUrl=" + redirectUrl
                + "}";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final class DashboardPluginUrlRequestAdapter implements Adapter<DashboardPluginUrlRequest, Builder> {
        @Override
        @SuppressWarnings({"unchecked", "UnusedAssignment"})
        public void write(Protocol protocol, DashboardPluginUrlRequest struct) throws IOException {
            protocol.writeStructBegin("DashboardPluginUrlRequest");
            protocol.writeFieldBegin("pluginId", 1, (byte) 11);
            protocol.writeString(struct.pluginId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("redirectUrl", 2, (byte) 11);
            protocol.writeString(struct.redirectUrl);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        @SuppressWarnings({"unchecked", "UnusedAssignment"})
        public DashboardPluginUrlRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.STRING) {
                            String _pluginId = protocol.readString();
                            builder.pluginId(_pluginId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String _redirectUrl = protocol.readString();
                            builder.redirectUrl(_redirectUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                }
                // Pairs every readFieldBegin, whichever branch ran.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public DashboardPluginUrlRequest read(Protocol protocol) throws IOException {
            // Starts from an empty Builder, so nothing from an earlier decode carries over.
            return read(protocol, new Builder());
        }
    }

    /**
     * Both setters enforce non-null at call time, and build catches fields that were never set.
     * reset clears both fields so an instance can be reused, as read(Protocol, Builder) allows.
     */
    public static final class Builder implements StructBuilder<DashboardPluginUrlRequest> {
        private String pluginId;

        private String redirectUrl;

        public Builder() {
        }

        /**
         * Starts an edit from an existing request by taking over both of its strings.
         */
        public Builder(DashboardPluginUrlRequest struct) {
            this.pluginId = struct.pluginId;
            this.redirectUrl = struct.redirectUrl;
        }

        public Builder pluginId(String pluginId) {
            if (pluginId == null) {
                throw new NullPointerException("Required field 'pluginId' cannot be null");
            }
            this.pluginId = pluginId;
            return this;
        }

        public Builder redirectUrl(String redirectUrl) {
            if (redirectUrl == null) {
                throw new NullPointerException("Required field 'redirectUrl' cannot be null");
            }
            this.redirectUrl = redirectUrl;
            return this;
        }

        @Override
        public DashboardPluginUrlRequest build() {
            if (this.pluginId == null) {
                throw new IllegalStateException("Required field 'pluginId' is missing");
            }
            if (this.redirectUrl == null) {
                throw new IllegalStateException("Required field 'redirectUrl' is missing");
            }
            return new DashboardPluginUrlRequest(this);
        }

        @Override
        public void reset() {
            this.pluginId = null;
            this.redirectUrl = null;
        }
    }
}
