/*
 * Holds one session's details: a required id and title plus a required list of IsaTapableText
 * entries. A Builder collects the values, rejecting null in each setter and refusing in build()
 * while any is unset; SessionDetailsAdapter decodes Thrift fields into that Builder and encodes
 * all three fields with no null checks. CREATOR and writeToParcel carry the same three values
 * through an Android Parcel in a fixed order.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class SessionDetails implements Struct, Parcelable {
    private static final ClassLoader CLASS_LOADER = SessionDetails.class.getClassLoader();

    public static final Parcelable.Creator<SessionDetails> CREATOR = new Parcelable.Creator<SessionDetails>() {
        @Override
        public SessionDetails createFromParcel(Parcel parcel) {
            return new SessionDetails(parcel);
        }

        @Override
        public SessionDetails[] newArray(int size) {
            return new SessionDetails[size];
        }
    };

    /**
     * Stateless Thrift codec used by write() and for decoding.
     */
    public static final Adapter<SessionDetails, Builder> ADAPTER = new SessionDetailsAdapter();

    public final String id;

    public final String title;

    public final List<IsaTapableText> entries;

    /**
     * Reads id, title and entries in the order writeToParcel writes them, so the two must change
     * together. No required-field check or unmodifiable wrapper runs on this path.
     */
    private SessionDetails(Parcel parcel) {
        this.id = (String) parcel.readValue(CLASS_LOADER);
        this.title = (String) parcel.readValue(CLASS_LOADER);
        this.entries = (List<IsaTapableText>) parcel.readValue(CLASS_LOADER);
    }

    private SessionDetails(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        // Unmodifiable view of the builder's list, not a copy; build() has already required it to
        // be non-null.
        this.entries = Collections.unmodifiableList(builder.entries);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(entries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SessionDetails)) return false;
        SessionDetails o = (SessionDetails) other;
        // Calls equals on this object's fields without a null check, relying on build() to require
        // all three; the == test only shortcuts identical references.
        return (this.id == o.id || this.id.equals(o.id))
                && (this.title == o.title || this.title.equals(o.title))
                && (this.entries == o.entries || this.entries.equals(o.entries));
    }

    @Override
    public int hashCode() {
        // Mixes the three field hashes in declaration order: XOR each into the running value, then
        // multiply by a fixed constant with int wraparound.
        int hashCode = 16777619;
        hashCode ^= id.hashCode();
        hashCode *= -2128831035;
        hashCode ^= title.hashCode();
        hashCode *= -2128831035;
        hashCode ^= entries.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        return "SessionDetails{"
                + "id=" + id
                + ", title=" + title
                + ", entries=" + entries
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<SessionDetails> {
        private String id;
        private String title;
        private List<IsaTapableText> entries;

        public Builder() {
        }

        /**
         * Copies references, so entries remains the source's unmodifiable list until replaced.
         */
        public Builder(SessionDetails source) {
            this.id = source.id;
            this.title = source.title;
            this.entries = source.entries;
        }

        /**
         * Each setter throws NullPointerException on null at once, so a field can only be unset if
         * its setter was never called.
         */
        public Builder id(String id) {
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        public Builder entries(List<IsaTapableText> entries) {
            if (entries == null) {
                throw new NullPointerException("Required field 'entries' cannot be null");
            }
            this.entries = entries;
            return this;
        }

        @Override
        public SessionDetails build() {
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            if (entries == null) {
                throw new IllegalStateException("Required field 'entries' is missing");
            }
            return new SessionDetails(this);
        }

        @Override
        public void reset() {
            this.id = null;
            this.title = null;
            this.entries = null;
        }
    }

    private static final class SessionDetailsAdapter implements Adapter<SessionDetails, Builder> {
        @Override
        public void write(Protocol protocol, SessionDetails struct) throws IOException {
            protocol.writeStructBegin("SessionDetails");
            // All three fields are written without null checks because a built instance has them
            // all; ids 1 to 3 here must match the cases in read().
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("title", 2, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("entries", 3, TType.LIST);
            {
                // Writes the element count first, then each entry through IsaTapableText's
                // adapter, so count and entries must agree.
                protocol.writeListBegin(TType.STRUCT, struct.entries.size());
                for (IsaTapableText text : struct.entries) {
                    IsaTapableText.ADAPTER.write(protocol, text);
                }
                protocol.writeListEnd();
            }
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public SessionDetails read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            builder.id(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRING) {
                            builder.title(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata metadata = protocol.readListBegin();
                            // Capacity and loop count both come from the list header's size.
                            final List<IsaTapableText> list = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                list.add(IsaTapableText.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.entries(list);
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
        public SessionDetails read(Protocol protocol) throws IOException {
            // A fresh Builder ensures the required-field checks see only this stream's values.
            return read(protocol, new Builder());
        }
    }
}
