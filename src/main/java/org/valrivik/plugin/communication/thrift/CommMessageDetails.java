/*
 * Holds one immutable message-details record and converts it to and from two formats: Thrift
 * protocol streams through the nested adapter, and Android Parcels through writeToParcel and the
 * private Parcel constructor. Built instances come from the Builder, whose build method rejects a
 * missing title, sender, addressees, timestamp or bodyBlobId. The adapter's read loop fills a
 * Builder one field at a time and calls build when it reaches the stop marker. Its write method
 * emits the required fields unconditionally and each optional field only when it is non-null.
 * Equality, hashing and toString cover all twelve fields.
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

public final class CommMessageDetails implements Struct, Parcelable {
    /**
     * Passed to every Parcel.readValue call so that the classes of nested values, such as the
     * CommTappableText objects and the enum fields, can be resolved when unparceling.
     */
    private static final ClassLoader CLASS_LOADER = CommMessageDetails.class.getClassLoader();

    /**
     * Parcelable contract hook; each instance is rebuilt by the private Parcel constructor rather
     * than through the Builder.
     */
    public static final Parcelable.Creator<CommMessageDetails> CREATOR = new Parcelable.Creator<CommMessageDetails>() {
        @Override
        public CommMessageDetails createFromParcel(Parcel in) {
            return new CommMessageDetails(in);
        }

        @Override
        public CommMessageDetails[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new CommMessageDetails[size];
        }
    };

    /**
     * A single shared adapter that keeps no per-call state, so the instance method write and any
     * caller decoding a stream can use it concurrently.
     */
    public static final Adapter<CommMessageDetails, Builder> ADAPTER = new CommMessageDetailsAdapter();

    /**
     * Required: field 1 on the wire, and never null when the instance was produced by build.
     */
    public final String title;

    /**
     * Optional: when null, field 9 is left out of the Thrift output entirely.
     */
    public final String subtitle;

    public final CommTappableText sender;

    /**
     * Required field 3; it may be empty, but a built instance always has a list here.
     */
    public final List<CommTappableText> addressees;

    /**
     * Required field 4, held boxed so that the Builder can tell "unset" (null) apart from zero.
     */
    public final Long timestamp;

    /**
     * Optional field 8, sent on the wire as the enum's int value.
     */
    public final CommThumbnailStyle thumbnailStyle;

    public final String thumbnailId;

    public final String bodyBlobId;

    public final Boolean collapsed;

    /**
     * Optional field 11: null omits the field, while an empty list writes a list header with size
     * 0.
     */
    public final List<CommTappableText> buttons;

    public final Long lastEditTimestamp;

    public final CommMessageFolder folder;

    /**
     * Reached only from Builder.build, after the required-field checks have passed.
     */
    private CommMessageDetails(Builder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.sender = builder.sender;
        // Wraps the Builder's list as a read-only view without copying it, so later changes to the
        // list handed to the Builder still show through here.
        this.addressees = Collections.unmodifiableList(builder.addressees);
        this.timestamp = builder.timestamp;
        this.thumbnailStyle = builder.thumbnailStyle;
        this.thumbnailId = builder.thumbnailId;
        this.bodyBlobId = builder.bodyBlobId;
        this.collapsed = builder.collapsed;
        // A null buttons list is kept as null, so the optional field stays absent instead of
        // becoming an empty list.
        this.buttons = builder.buttons == null ? null : Collections.unmodifiableList(builder.buttons);
        this.lastEditTimestamp = builder.lastEditTimestamp;
        this.folder = builder.folder;
    }

    @SuppressWarnings("unchecked")
    private CommMessageDetails(Parcel in) {
        this.title = (String) in.readValue(CLASS_LOADER);
        this.subtitle = (String) in.readValue(CLASS_LOADER);
        this.sender = (CommTappableText) in.readValue(CLASS_LOADER);
        this.addressees = (List<CommTappableText>) in.readValue(CLASS_LOADER);
        this.timestamp = (Long) in.readValue(CLASS_LOADER);
        this.thumbnailStyle = (CommThumbnailStyle) in.readValue(CLASS_LOADER);
        this.thumbnailId = (String) in.readValue(CLASS_LOADER);
        this.bodyBlobId = (String) in.readValue(CLASS_LOADER);
        this.collapsed = (Boolean) in.readValue(CLASS_LOADER);
        this.buttons = (List<CommTappableText>) in.readValue(CLASS_LOADER);
        this.lastEditTimestamp = (Long) in.readValue(CLASS_LOADER);
        this.folder = (CommMessageFolder) in.readValue(CLASS_LOADER);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.title);
        dest.writeValue(this.subtitle);
        dest.writeValue(this.sender);
        dest.writeValue(this.addressees);
        dest.writeValue(this.timestamp);
        dest.writeValue(this.thumbnailStyle);
        dest.writeValue(this.thumbnailId);
        dest.writeValue(this.bodyBlobId);
        dest.writeValue(this.collapsed);
        dest.writeValue(this.buttons);
        dest.writeValue(this.lastEditTimestamp);
        dest.writeValue(this.folder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof CommMessageDetails)) return false;
        CommMessageDetails other = (CommMessageDetails) o;
        // The required fields title, sender, addressees, timestamp and bodyBlobId are dereferenced
        // without a null check, relying on build having set them. The optional fields are guarded
        // with "!= null" before equals is called.
        return (this.title == other.title || this.title.equals(other.title))
                && (this.subtitle == other.subtitle || this.subtitle != null && this.subtitle.equals(other.subtitle))
                && (this.sender == other.sender || this.sender.equals(other.sender))
                && (this.addressees == other.addressees || this.addressees.equals(other.addressees))
                && (this.timestamp == other.timestamp || this.timestamp.equals(other.timestamp))
                && (this.thumbnailStyle == other.thumbnailStyle || this.thumbnailStyle != null && this.thumbnailStyle.equals(other.thumbnailStyle))
                && (this.thumbnailId == other.thumbnailId || this.thumbnailId != null && this.thumbnailId.equals(other.thumbnailId))
                && (this.bodyBlobId == other.bodyBlobId || this.bodyBlobId.equals(other.bodyBlobId))
                && (this.collapsed == other.collapsed || this.collapsed != null && this.collapsed.equals(other.collapsed))
                && (this.buttons == other.buttons || this.buttons != null && this.buttons.equals(other.buttons))
                && (this.lastEditTimestamp == other.lastEditTimestamp || this.lastEditTimestamp != null && this.lastEditTimestamp.equals(other.lastEditTimestamp))
                && (this.folder == other.folder || this.folder != null && this.folder.equals(other.folder));
    }

    @Override
    public int hashCode() {
        int hashCode = 1;
        // Worked example: a title of "a" has hashCode 97, giving 1 * 16777619 ^ 97 = 0x01000193 ^
        // 0x61 = 0x010001F2 = 16777714.
        hashCode = hashCode * 16777619 ^ this.title.hashCode();
        // The long literal does not fit in an int, so the cast wraps it to 2166136261 - 2^32 =
        // -2128831035, and every step after this one multiplies by that negative value.
        hashCode = hashCode * (int) 2166136261L ^ (this.subtitle == null ? 0 : this.subtitle.hashCode());
        hashCode = hashCode * (int) 2166136261L ^ this.sender.hashCode();
        hashCode = hashCode * (int) 2166136261L ^ this.addressees.hashCode();
        hashCode = hashCode * (int) 2166136261L ^ this.timestamp.hashCode();
        hashCode = hashCode * (int) 2166136261L ^ (this.thumbnailStyle == null ? 0 : this.thumbnailStyle.hashCode());
        hashCode = hashCode * (int) 2166136261L ^ (this.thumbnailId == null ? 0 : this.thumbnailId.hashCode());
        hashCode = hashCode * (int) 2166136261L ^ this.bodyBlobId.hashCode();
        hashCode = hashCode * (int) 2166136261L ^ (this.collapsed == null ? 0 : this.collapsed.hashCode());
        hashCode = hashCode * (int) 2166136261L ^ (this.buttons == null ? 0 : this.buttons.hashCode());
        hashCode = hashCode * (int) 2166136261L ^ (this.lastEditTimestamp == null ? 0 : this.lastEditTimestamp.hashCode());
        hashCode = hashCode * (int) 2166136261L ^ (this.folder == null ? 0 : this.folder.hashCode());
        // A final multiply after the last field, so the folder contribution is spread through the
        // high bits as well.
        return hashCode * (int) 2166136261L;
    }

    @Override
    public String toString() {
        return "CommMessageDetails{"
                + "title=" + this.title
                + ", subtitle=" + this.subtitle
                + ", sender=" + this.sender
                + ", addressees=" + this.addressees
                + ", timestamp=" + this.timestamp
                + ", thumbnailStyle=" + this.thumbnailStyle
                + ", thumbnailId=" + this.thumbnailId
                + ", bodyBlobId=" + this.bodyBlobId
                + ", collapsed=" + this.collapsed
                + ", buttons=" + this.buttons
                + ", lastEditTimestamp=" + this.lastEditTimestamp
                + ", folder=" + this.folder
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class CommMessageDetailsAdapter implements Adapter<CommMessageDetails, Builder> {
        @Override
        public void write(Protocol protocol, CommMessageDetails struct) throws IOException {
            protocol.writeStructBegin("CommMessageDetails");
            // Required fields are written with no null check, relying on build having set them.
            protocol.writeFieldBegin("title", 1, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            if (struct.subtitle != null) {
                protocol.writeFieldBegin("subtitle", 9, TType.STRING);
                protocol.writeString(struct.subtitle);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("sender", 2, TType.STRUCT);
            CommTappableText.ADAPTER.write(protocol, struct.sender);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("addressees", 3, TType.LIST);
            // The list header records the element type and count, and the reader uses that count
            // to know how many structs follow. For example, two addressees give a header of
            // (STRUCT, 2) followed by two nested structs.
            protocol.writeListBegin(TType.STRUCT, struct.addressees.size());
            for (CommTappableText elem0 : struct.addressees) {
                CommTappableText.ADAPTER.write(protocol, elem0);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("timestamp", 4, TType.I64);
            protocol.writeI64(struct.timestamp);
            protocol.writeFieldEnd();
            if (struct.thumbnailStyle != null) {
                protocol.writeFieldBegin("thumbnailStyle", 8, TType.I32);
                // Only the enum's numeric value goes on the wire; read turns it back through
                // findByValue.
                protocol.writeI32(struct.thumbnailStyle.value);
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailId != null) {
                protocol.writeFieldBegin("thumbnailId", 5, TType.STRING);
                protocol.writeString(struct.thumbnailId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("bodyBlobId", 6, TType.STRING);
            protocol.writeString(struct.bodyBlobId);
            protocol.writeFieldEnd();
            if (struct.collapsed != null) {
                protocol.writeFieldBegin("collapsed", 10, TType.BOOL);
                protocol.writeBool(struct.collapsed);
                protocol.writeFieldEnd();
            }
            if (struct.buttons != null) {
                protocol.writeFieldBegin("buttons", 11, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.buttons.size());
                for (CommTappableText elem0 : struct.buttons) {
                    CommTappableText.ADAPTER.write(protocol, elem0);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.lastEditTimestamp != null) {
                protocol.writeFieldBegin("lastEditTimestamp", 13, TType.I64);
                protocol.writeI64(struct.lastEditTimestamp);
                protocol.writeFieldEnd();
            }
            if (struct.folder != null) {
                protocol.writeFieldBegin("folder", 7, TType.I32);
                protocol.writeI32(struct.folder.value);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the struct, and it is what breaks the read loop on the other
            // side.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public CommMessageDetails read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // STOP is the only way out of this loop, so a stream with no stop marker keeps
                // reading until the protocol itself fails.
                if (field.typeId == TType.STOP) {
                    break;
                }
                // Dispatches on the field id. For example, id 9 with type STRING sets the
                // subtitle, while id 9 arriving as an I32 is skipped and leaves subtitle
                // unchanged.
                switch (field.fieldId) {
                    case 1:
                        // A type mismatch on a required field is skipped rather than rejected. The
                        // field then stays unset, and build throws IllegalStateException at the
                        // end.
                        if (field.typeId == TType.STRING) {
                            String _result = protocol.readString();
                            builder.title(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 9:
                        if (field.typeId == TType.STRING) {
                            String _result = protocol.readString();
                            builder.subtitle(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRUCT) {
                            CommTappableText _result = CommTappableText.ADAPTER.read(protocol);
                            builder.sender(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata list = protocol.readListBegin();
                            // Presized to the count from the list header; a count of 0 yields an
                            // empty list, which still satisfies the required addressees field.
                            List<CommTappableText> _result = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                CommTappableText elem0 = CommTappableText.ADAPTER.read(protocol);
                                _result.add(elem0);
                            }
                            protocol.readListEnd();
                            builder.addressees(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.I64) {
                            Long _result = protocol.readI64();
                            builder.timestamp(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 8:
                        if (field.typeId == TType.I32) {
                            int temp = protocol.readI32();
                            // An int that matches no enum constant is a hard error here. That
                            // differs from an unknown field id, which is skipped.
                            CommThumbnailStyle _result = CommThumbnailStyle.findByValue(temp);
                            if (_result == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommThumbnailStyle: " + temp);
                            }
                            builder.thumbnailStyle(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.STRING) {
                            String _result = protocol.readString();
                            builder.thumbnailId(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == TType.STRING) {
                            String _result = protocol.readString();
                            builder.bodyBlobId(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 10:
                        if (field.typeId == TType.BOOL) {
                            Boolean _result = protocol.readBool();
                            builder.collapsed(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 11:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata list = protocol.readListBegin();
                            List<CommTappableText> _result = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                CommTappableText elem0 = CommTappableText.ADAPTER.read(protocol);
                                _result.add(elem0);
                            }
                            protocol.readListEnd();
                            builder.buttons(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 13:
                        if (field.typeId == TType.I64) {
                            Long _result = protocol.readI64();
                            builder.lastEditTimestamp(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 7:
                        if (field.typeId == TType.I32) {
                            int temp = protocol.readI32();
                            CommMessageFolder _result = CommMessageFolder.findByValue(temp);
                            if (_result == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommMessageFolder: " + temp);
                            }
                            builder.folder(_result);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown field ids are skipped along with their whole value, so data carrying
                    // extra fields still decodes.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Called after every field, whether it was handled or skipped, which keeps the
                // protocol's field framing balanced.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Here the required-field checks run, so a stream that lacks, say, the timestamp fails
            // with IllegalStateException only after the whole struct has been read.
            return builder.build();
        }

        @Override
        public CommMessageDetails read(Protocol protocol) throws IOException {
            // A fresh Builder, so no values are carried over from an earlier read.
            return read(protocol, new Builder());
        }
    }

    /**
     * A mutable accumulator for CommMessageDetails. Setters for required fields reject null at
     * once, build checks that all required fields are present, and reset clears the Builder for
     * reuse.
     */
    public static final class Builder implements StructBuilder<CommMessageDetails> {
        private String title;

        private String subtitle;

        private CommTappableText sender;

        private List<CommTappableText> addressees;

        private Long timestamp;

        private CommThumbnailStyle thumbnailStyle;

        private String thumbnailId;

        private String bodyBlobId;

        private Boolean collapsed;

        private List<CommTappableText> buttons;

        private Long lastEditTimestamp;

        private CommMessageFolder folder;

        public Builder() {
        }

        /**
         * Copies references only. The lists taken over are the struct's read-only views, and build
         * wraps them again, so the new instance shares the same underlying list.
         */
        public Builder(CommMessageDetails struct) {
            this.title = struct.title;
            this.subtitle = struct.subtitle;
            this.sender = struct.sender;
            this.addressees = struct.addressees;
            this.timestamp = struct.timestamp;
            this.thumbnailStyle = struct.thumbnailStyle;
            this.thumbnailId = struct.thumbnailId;
            this.bodyBlobId = struct.bodyBlobId;
            this.collapsed = struct.collapsed;
            this.buttons = struct.buttons;
            this.lastEditTimestamp = struct.lastEditTimestamp;
            this.folder = struct.folder;
        }

        /**
         * Required setters throw NullPointerException as soon as they are given null. build
         * reports a field that was never set with IllegalStateException instead.
         */
        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        /**
         * Optional setters accept null, which clears the field so that write leaves it out.
         */
        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder sender(CommTappableText sender) {
            if (sender == null) {
                throw new NullPointerException("Required field 'sender' cannot be null");
            }
            this.sender = sender;
            return this;
        }

        public Builder addressees(List<CommTappableText> addressees) {
            if (addressees == null) {
                throw new NullPointerException("Required field 'addressees' cannot be null");
            }
            this.addressees = addressees;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            if (timestamp == null) {
                throw new NullPointerException("Required field 'timestamp' cannot be null");
            }
            this.timestamp = timestamp;
            return this;
        }

        public Builder thumbnailStyle(CommThumbnailStyle thumbnailStyle) {
            this.thumbnailStyle = thumbnailStyle;
            return this;
        }

        public Builder thumbnailId(String thumbnailId) {
            this.thumbnailId = thumbnailId;
            return this;
        }

        public Builder bodyBlobId(String bodyBlobId) {
            if (bodyBlobId == null) {
                throw new NullPointerException("Required field 'bodyBlobId' cannot be null");
            }
            this.bodyBlobId = bodyBlobId;
            return this;
        }

        public Builder collapsed(Boolean collapsed) {
            this.collapsed = collapsed;
            return this;
        }

        /**
         * Passing null here makes the built instance keep null buttons rather than an empty list.
         */
        public Builder buttons(List<CommTappableText> buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder lastEditTimestamp(Long lastEditTimestamp) {
            this.lastEditTimestamp = lastEditTimestamp;
            return this;
        }

        public Builder folder(CommMessageFolder folder) {
            this.folder = folder;
            return this;
        }

        @Override
        public CommMessageDetails build() {
            if (this.title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            if (this.sender == null) {
                throw new IllegalStateException("Required field 'sender' is missing");
            }
            if (this.addressees == null) {
                throw new IllegalStateException("Required field 'addressees' is missing");
            }
            if (this.timestamp == null) {
                throw new IllegalStateException("Required field 'timestamp' is missing");
            }
            if (this.bodyBlobId == null) {
                throw new IllegalStateException("Required field 'bodyBlobId' is missing");
            }
            return new CommMessageDetails(this);
        }

        @Override
        public void reset() {
            this.title = null;
            this.subtitle = null;
            this.sender = null;
            this.addressees = null;
            this.timestamp = null;
            this.thumbnailStyle = null;
            this.thumbnailId = null;
            this.bodyBlobId = null;
            this.collapsed = null;
            this.buttons = null;
            this.lastEditTimestamp = null;
            this.folder = null;
        }
    }
}
