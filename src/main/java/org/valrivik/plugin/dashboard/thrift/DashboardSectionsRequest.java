/*
 * Represents a request for dashboard sections that carries no fields. Writing produces only an
 * empty Thrift struct, reading discards any fields found in the input, and all instances compare
 * equal. Builder and Parcel support exist so it fits the same interfaces as the other request and
 * response structs.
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

public final class DashboardSectionsRequest implements Struct, Parcelable {
    private final static ClassLoader CLASS_LOADER
            = DashboardSectionsRequest.class.getClassLoader();

    public static final Parcelable.Creator<DashboardSectionsRequest> CREATOR
            = new Parcelable.Creator<DashboardSectionsRequest>() {
        @Override
        public DashboardSectionsRequest createFromParcel(Parcel in) {
            return new DashboardSectionsRequest(in);
        }

        @Override
        public DashboardSectionsRequest[] newArray(int size) {
            return new DashboardSectionsRequest[size];
        }
    };
    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    private DashboardSectionsRequest(Parcel in) {
    }
    private DashboardSectionsRequest(Builder builder) {
    }
    public static final Adapter<DashboardSectionsRequest, Builder> ADAPTER = new DashboardSectionsRequestAdapter();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        // With no fields to compare, any instance of this type is equal to any other.
        return other instanceof DashboardSectionsRequest;
    }

    @Override
    public int hashCode() {
        // The same constant for every instance, consistent with equals treating all instances as
        // equal.
        int code = 16777619;
        return code;
    }

    @Override
    public String toString() {
        return "DashboardSectionsRequest{"
         + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class DashboardSectionsRequestAdapter implements Adapter<DashboardSectionsRequest, Builder> {
        @Override
        public void write(Protocol protocol, DashboardSectionsRequest struct) throws IOException {
            protocol.writeStructBegin("DashboardSectionsRequest");
            // The output is only a struct holding a stop marker.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public DashboardSectionsRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == 0) { break; }
                // Every field in the input is consumed and ignored, so input with unexpected
                // fields still produces a request.
                ProtocolUtil.skip(protocol, field.typeId);
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public DashboardSectionsRequest read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<DashboardSectionsRequest> {
        public Builder() {
        }

        public Builder(DashboardSectionsRequest struct) {
        }

        @Override
        public DashboardSectionsRequest build() {
            // Nothing is required, so build() always succeeds.
            return new DashboardSectionsRequest(this);
        }

        @Override
        public void reset() {
        }
    }
}
