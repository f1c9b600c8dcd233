/*
 * Carries a list of group ids and an optional subscription level, and moves it between three
 * forms: Thrift data through the nested adapter, Android parcels through CREATOR and
 * writeToParcel, and immutable instances through the Builder. Reading Thrift data fills a Builder
 * one field at a time and ends in build(), which rejects a missing group list, while writing reads
 * straight from the final fields. The parcel path writes and reads the two fields with writeValue
 * and readValue in one fixed order, so both sides must change together.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommGroupSubscriptionRequest implements Struct, Parcelable {
    /**
     * Passed to readValue so the parcel can load the classes of the values it reads back, such as
     * the enum.
     */
    private static final ClassLoader CLASS_LOADER = CommGroupSubscriptionRequest.class.getClassLoader();

    public final List<String> groupIds;

    public final CommSubscriptionLevel subscriptionLevel;

    private CommGroupSubscriptionRequest(Builder builder) {
        // Wrapped read-only so holders of a request cannot add or remove ids through this field;
        // build() has already made sure the list is not null.
        this.groupIds = Collections.unmodifiableList(builder.groupIds);
        this.subscriptionLevel = builder.subscriptionLevel;
    }

    public static final Adapter<CommGroupSubscriptionRequest, Builder> ADAPTER = new CommGroupSubscriptionRequestAdapter();

    public static final Parcelable.Creator<CommGroupSubscriptionRequest> CREATOR = new Parcelable.Creator<CommGroupSubscriptionRequest>() {
        @Override
        public CommGroupSubscriptionRequest createFromParcel(Parcel source) {
            return new CommGroupSubscriptionRequest(source);
        }

        @Override
        public CommGroupSubscriptionRequest[] newArray(int size) {
            return new CommGroupSubscriptionRequest[size];
        }
    };

    private CommGroupSubscriptionRequest(Parcel in) {
        // Reads in the order writeToParcel wrote, groupIds first and then subscriptionLevel, so
        // each cast matches the value at its position.
        this.groupIds = (List<String>) in.readValue(CLASS_LOADER);
        this.subscriptionLevel = (CommSubscriptionLevel) in.readValue(CLASS_LOADER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.groupIds);
        dest.writeValue(this.subscriptionLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof CommGroupSubscriptionRequest)) return false;
        CommGroupSubscriptionRequest o = (CommGroupSubscriptionRequest) other;
        // groupIds is compared without a null check because build() never lets it be null;
        // subscriptionLevel may be null, and two nulls count as equal through ==.
        return (this.groupIds == o.groupIds || this.groupIds.equals(o.groupIds))
                && (this.subscriptionLevel == o.subscriptionLevel || (this.subscriptionLevel != null && this.subscriptionLevel.equals(o.subscriptionLevel)));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed into h and then multiplied, in int arithmetic that wraps on
        // overflow, so field order changes the result. Example: an empty list (List hash 1) with a
        // null level gives ((0x01000193 ^ 1) * 0x811c9dc5) * 0x811c9dc5.
        int h = 0x01000193;
        h ^= this.groupIds.hashCode();
        h *= 0x811c9dc5;
        h ^= this.subscriptionLevel == null ? 0 : this.subscriptionLevel.hashCode();
        h *= 0x811c9dc5;
        return h;
    }

    @Override
    public String toString() {
        return "CommGroupSubscriptionRequest{"
                + "groupIds=" + groupIds + ", "
                + "subscriptionLevel=" + subscriptionLevel
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable staging area used both by callers and by the adapter's read(). groupIds is guarded
     * twice: the setter refuses null, and build() refuses a value that was never set.
     */
    public static final class Builder implements StructBuilder<CommGroupSubscriptionRequest> {
        private List<String> groupIds;

        private CommSubscriptionLevel subscriptionLevel;

        public Builder() {
        }

        /**
         * Copies references, so a builder started from an existing request holds that request's
         * read-only list until groupIds() replaces it.
         */
        public Builder(CommGroupSubscriptionRequest source) {
            this.groupIds = source.groupIds;
            this.subscriptionLevel = source.subscriptionLevel;
        }

        public Builder groupIds(List<String> groupIds) {
            if (groupIds == null) {
                throw new NullPointerException("Required field 'groupIds' cannot be null");
            }
            this.groupIds = groupIds;
            return this;
        }

        public Builder subscriptionLevel(CommSubscriptionLevel subscriptionLevel) {
            this.subscriptionLevel = subscriptionLevel;
            return this;
        }

        @Override
        public CommGroupSubscriptionRequest build() {
            if (groupIds == null) throw new IllegalStateException("Required field 'groupIds' is missing");
            return new CommGroupSubscriptionRequest(this);
        }

        @Override
        public void reset() {
            // After a reset, build() throws until groupIds is set again.
            this.groupIds = null;
            this.subscriptionLevel = null;
        }
    }

    private static final class CommGroupSubscriptionRequestAdapter implements Adapter<CommGroupSubscriptionRequest, Builder> {
        @Override
        public void write(Protocol protocol, CommGroupSubscriptionRequest struct) throws IOException {
            protocol.writeStructBegin("CommGroupSubscriptionRequest");
            protocol.writeFieldBegin("groupIds", 1, TType.LIST);
            // The list header carries the element type and count that read() uses to size its
            // loop; groupIds is written every time because it is required.
            protocol.writeListBegin(TType.STRING, struct.groupIds.size());
            for (String _item : struct.groupIds) {
                protocol.writeString(_item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            // An absent level is left out entirely, so a reader sees no field 2 and keeps the
            // builder's value null.
            if (struct.subscriptionLevel != null) {
                protocol.writeFieldBegin("subscriptionLevel", 2, TType.I32);
                protocol.writeI32(struct.subscriptionLevel.value);
                protocol.writeFieldEnd();
            }
            // The stop marker is what ends the field loop in read().
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public CommGroupSubscriptionRequest read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Fields may arrive in any order; a repeated field id overwrites the value read before
            // it.
            while (true) {
                FieldMetadata schemeField = protocol.readFieldBegin();
                if (schemeField.typeId == TType.STOP) {
                    break;
                }
                switch (schemeField.fieldId) {
                    case 1: {
                        // A field 1 of the wrong type is skipped, not rejected, which leaves
                        // groupIds unset and makes build() throw at the end.
                        if (schemeField.typeId == TType.LIST) {
                            final ListMetadata list = protocol.readListBegin();
                            final List<String> _list = new ArrayList<>(list.size);
                            for (int listItemsI1 = 0; listItemsI1 < list.size; ++listItemsI1) {
                                String _listItem;
                                _listItem = protocol.readString();
                                _list.add(_listItem);
                            }
                            protocol.readListEnd();
                            builder.groupIds(_list);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (schemeField.typeId == TType.I32) {
                            int temp = protocol.readI32();
                            CommSubscriptionLevel findValue = CommSubscriptionLevel.findByValue(temp);
                            // An int with no matching enum constant fails the whole read instead
                            // of leaving the level null.
                            if (findValue == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommSubscriptionLevel: " + temp);
                            }
                            builder.subscriptionLevel(findValue);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, schemeField.typeId);
                        break;
                    }
                }
                // Called after every field, skipped ones included, to keep the protocol's framing
                // in step.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException if no usable field 1 arrived.
            return builder.build();
        }

        @Override
        public CommGroupSubscriptionRequest read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder, so nothing from an earlier read carries over.
            return read(protocol, new Builder());
        }
    }
}
