/*
 * Holds layout settings for child cards as an immutable value with eight optional fields: integer
 * sizes and line limits, a thumbnail style enum, a height-to-width ratio and a fit flag. Each
 * instance travels through an Android Parcel, written and read in one fixed order, or through a
 * Thrift protocol via ADAPTER, which encodes the fields with ids 1 to 8. No field is required, so
 * Builder.build always succeeds, and any subset of fields, even none, makes a valid config. The
 * writer leaves out null fields and the reader leaves absent ones null, so null means not set on
 * both paths.
 */
package org.valrivik.plugin.events.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * How the children cards of a pool or item are laid out (sizes in dp).
 */
public final class EventChildConfig2 implements Struct, Parcelable {
    /**
     * Passed to every readValue so classes named in the Parcel, such as the thumbnail style's enum
     * type, can be resolved.
     */
    private static final ClassLoader CLASS_LOADER = EventChildConfig2.class.getClassLoader();

    /**
     * Rebuilds configs through the private Parcel constructor; newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<EventChildConfig2> CREATOR = new Parcelable.Creator<EventChildConfig2>() {
        @Override
        public EventChildConfig2 createFromParcel(Parcel source) {
            return new EventChildConfig2(source);
        }

        @Override
        public EventChildConfig2[] newArray(int size) {
            return new EventChildConfig2[size];
        }
    };

    /**
     * A single stateless codec for the Thrift form; EventItem2 also uses it for its childrenConfig
     * field.
     */
    public static final Adapter<EventChildConfig2, Builder> ADAPTER = new EventChildConfig2Adapter();

    /**
     * Boxed types let null mean not sent; unboxing a null, as in int h = config.height, throws
     * NullPointerException.
     */
    public final Integer height;

    public final Integer minWidth;

    public final Integer maxWidth;

    public final Integer maxLinesTitle;

    public final Integer maxLinesSubtitle;

    /**
     * Carried on the wire as the enum's int value and mapped back with findByValue when read.
     */
    public final EventThumbnailStyle thumbnailStyle;

    /**
     * The only floating-point setting, sent as a Thrift DOUBLE.
     */
    public final Double heightWidthRatio;

    public final Boolean scaleThumbnailToFit;

    @SuppressWarnings("unchecked")
    private EventChildConfig2(Parcel in) {
        // Reads in exactly the order writeToParcel writes; moving one line here without the
        // matching line there shifts every later value into the wrong field and fails the casts.
        this.height = (Integer) in.readValue(CLASS_LOADER);
        this.minWidth = (Integer) in.readValue(CLASS_LOADER);
        this.maxWidth = (Integer) in.readValue(CLASS_LOADER);
        this.maxLinesTitle = (Integer) in.readValue(CLASS_LOADER);
        this.maxLinesSubtitle = (Integer) in.readValue(CLASS_LOADER);
        this.thumbnailStyle = (EventThumbnailStyle) in.readValue(CLASS_LOADER);
        this.heightWidthRatio = (Double) in.readValue(CLASS_LOADER);
        this.scaleThumbnailToFit = (Boolean) in.readValue(CLASS_LOADER);
    }

    private EventChildConfig2(Builder builder) {
        this.height = builder.height;
        this.minWidth = builder.minWidth;
        this.maxWidth = builder.maxWidth;
        this.maxLinesTitle = builder.maxLinesTitle;
        this.maxLinesSubtitle = builder.maxLinesSubtitle;
        this.thumbnailStyle = builder.thumbnailStyle;
        this.heightWidthRatio = builder.heightWidthRatio;
        this.scaleThumbnailToFit = builder.scaleThumbnailToFit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag for each value, so nulls round-trip as null and the enum
        // comes back as the same constant.
        dest.writeValue(height);
        dest.writeValue(minWidth);
        dest.writeValue(maxWidth);
        dest.writeValue(maxLinesTitle);
        dest.writeValue(maxLinesSubtitle);
        dest.writeValue(thumbnailStyle);
        dest.writeValue(heightWidthRatio);
        dest.writeValue(scaleThumbnailToFit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventChildConfig2)) return false;
        EventChildConfig2 o = (EventChildConfig2) other;
        // A field matches when both sides are null or equals agrees; Integer and Double compare by
        // value, and Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
        return (this.height == o.height || (this.height != null && this.height.equals(o.height)))
            && (this.minWidth == o.minWidth || (this.minWidth != null && this.minWidth.equals(o.minWidth)))
            && (this.maxWidth == o.maxWidth || (this.maxWidth != null && this.maxWidth.equals(o.maxWidth)))
            && (this.maxLinesTitle == o.maxLinesTitle || (this.maxLinesTitle != null && this.maxLinesTitle.equals(o.maxLinesTitle)))
            && (this.maxLinesSubtitle == o.maxLinesSubtitle || (this.maxLinesSubtitle != null && this.maxLinesSubtitle.equals(o.maxLinesSubtitle)))
            && (this.thumbnailStyle == o.thumbnailStyle || (this.thumbnailStyle != null && this.thumbnailStyle.equals(o.thumbnailStyle)))
            && (this.heightWidthRatio == o.heightWidthRatio || (this.heightWidthRatio != null && this.heightWidthRatio.equals(o.heightWidthRatio)))
            && (this.scaleThumbnailToFit == o.scaleThumbnailToFit || (this.scaleThumbnailToFit != null && this.scaleThumbnailToFit.equals(o.scaleThumbnailToFit)));
    }

    @Override
    public int hashCode() {
        // Folds all eight fields in order: XOR each field's hash in, null as 0, then multiply,
        // letting the int wrap. An all-null config hashes to the seed multiplied eight times, and
        // a config with only height set to 0 hashes the same, because Integer 0 also hashes to 0;
        // equals still tells them apart.
        int hashCode = 16777619;
        hashCode = (hashCode ^ (this.height == null ? 0 : this.height.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.minWidth == null ? 0 : this.minWidth.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.maxWidth == null ? 0 : this.maxWidth.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.maxLinesTitle == null ? 0 : this.maxLinesTitle.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.maxLinesSubtitle == null ? 0 : this.maxLinesSubtitle.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.thumbnailStyle == null ? 0 : this.thumbnailStyle.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.heightWidthRatio == null ? 0 : this.heightWidthRatio.hashCode())) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.scaleThumbnailToFit == null ? 0 : this.scaleThumbnailToFit.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Null fields print as null, e.g. a config with only height 48 starts
        // EventChildConfig2{height=48, minWidth=null.
        return "EventChildConfig2{"
            + "height=" + height
            + ", minWidth=" + minWidth
            + ", maxWidth=" + maxWidth
            + ", maxLinesTitle=" + maxLinesTitle
            + ", maxLinesSubtitle=" + maxLinesSubtitle
            + ", thumbnailStyle=" + thumbnailStyle
            + ", heightWidthRatio=" + heightWidthRatio
            + ", scaleThumbnailToFit=" + scaleThumbnailToFit
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Serialization lives in the adapter; the instance only hands itself over.
        ADAPTER.write(protocol, this);
    }

    /**
     * Field ids 1 to 8 and their wire types must stay in step between write and read, because the
     * reader skips any field whose type differs from the one it expects.
     */
    private static final class EventChildConfig2Adapter implements Adapter<EventChildConfig2, Builder> {
        @Override
        public void write(Protocol protocol, EventChildConfig2 struct) throws IOException {
            protocol.writeStructBegin("EventChildConfig2");
            // Every field is optional, so each is guarded and written only when set; an all-null
            // config encodes as just the struct frame and the STOP marker.
            if (struct.height != null) {
                protocol.writeFieldBegin("height", 1, TType.I32);
                protocol.writeI32(struct.height);
                protocol.writeFieldEnd();
            }
            if (struct.minWidth != null) {
                protocol.writeFieldBegin("minWidth", 2, TType.I32);
                protocol.writeI32(struct.minWidth);
                protocol.writeFieldEnd();
            }
            if (struct.maxWidth != null) {
                protocol.writeFieldBegin("maxWidth", 3, TType.I32);
                protocol.writeI32(struct.maxWidth);
                protocol.writeFieldEnd();
            }
            if (struct.maxLinesTitle != null) {
                protocol.writeFieldBegin("maxLinesTitle", 4, TType.I32);
                protocol.writeI32(struct.maxLinesTitle);
                protocol.writeFieldEnd();
            }
            if (struct.maxLinesSubtitle != null) {
                protocol.writeFieldBegin("maxLinesSubtitle", 5, TType.I32);
                protocol.writeI32(struct.maxLinesSubtitle);
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailStyle != null) {
                protocol.writeFieldBegin("thumbnailStyle", 6, TType.I32);
                // The enum goes out as its int value, so the reader needs a constant with the same
                // value or it rejects the struct.
                protocol.writeI32(struct.thumbnailStyle.value);
                protocol.writeFieldEnd();
            }
            if (struct.heightWidthRatio != null) {
                protocol.writeFieldBegin("heightWidthRatio", 7, TType.DOUBLE);
                protocol.writeDouble(struct.heightWidthRatio);
                protocol.writeFieldEnd();
            }
            if (struct.scaleThumbnailToFit != null) {
                protocol.writeFieldBegin("scaleThumbnailToFit", 8, TType.BOOL);
                protocol.writeBool(struct.scaleThumbnailToFit);
                protocol.writeFieldEnd();
            }
            // The STOP marker ends the field list and is what ends the reader's loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public EventChildConfig2 read(Protocol protocol) throws IOException {
            // A fresh Builder means nothing carries over from an earlier read.
            return read(protocol, new Builder());
        }

        @Override
        public EventChildConfig2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads fields until STOP, in any order, handing each id's value to the matching
            // setter; a repeated id overwrites the earlier value, since setters only assign.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        // The type check comes first: a field 1 sent with any other type is
                        // skipped, leaving height unset instead of failing the read.
                        if (field.typeId == TType.I32) {
                            Integer value_;
                            value_ = protocol.readI32();
                            builder.height(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 2: {
                        if (field.typeId == TType.I32) {
                            Integer value_;
                            value_ = protocol.readI32();
                            builder.minWidth(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 3: {
                        if (field.typeId == TType.I32) {
                            Integer value_;
                            value_ = protocol.readI32();
                            builder.maxWidth(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 4: {
                        if (field.typeId == TType.I32) {
                            Integer value_;
                            value_ = protocol.readI32();
                            builder.maxLinesTitle(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 5: {
                        if (field.typeId == TType.I32) {
                            Integer value_;
                            value_ = protocol.readI32();
                            builder.maxLinesSubtitle(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 6: {
                        if (field.typeId == TType.I32) {
                            EventThumbnailStyle value_;
                            int enumValue = protocol.readI32();
                            // findByValue returns null for a number with no matching constant, and
                            // that null aborts the whole read with a PROTOCOL_ERROR whose message
                            // carries the number read, rather than leaving thumbnailStyle unset.
                            value_ = EventThumbnailStyle.findByValue(enumValue);
                            if (value_ == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type EventThumbnailStyle: " + enumValue);
                            }
                            builder.thumbnailStyle(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 7: {
                        if (field.typeId == TType.DOUBLE) {
                            Double value_;
                            value_ = protocol.readDouble();
                            builder.heightWidthRatio(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    case 8: {
                        if (field.typeId == TType.BOOL) {
                            Boolean value_;
                            value_ = protocol.readBool();
                            builder.scaleThumbnailToFit(value_);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    } break;
                    default: {
                        // Unknown ids are skipped whole, so the next field header is read from the
                        // right place.
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // build checks nothing here, so whatever subset arrived becomes the result; a builder
            // passed in by a caller keeps its own values for ids the stream lacks.
            return builder.build();
        }
    }

    /**
     * Setters accept null, which clears a field, and nothing is validated, so build never throws.
     */
    public static final class Builder implements StructBuilder<EventChildConfig2> {
        private Integer height;

        private Integer minWidth;

        private Integer maxWidth;

        private Integer maxLinesTitle;

        private Integer maxLinesSubtitle;

        private EventThumbnailStyle thumbnailStyle;

        private Double heightWidthRatio;

        private Boolean scaleThumbnailToFit;

        public Builder() {
        }

        /**
         * Copies all eight references so a caller can change one setting, e.g. maxWidth, and build
         * a new config while the original keeps its values.
         */
        public Builder(EventChildConfig2 struct) {
            this.height = struct.height;
            this.minWidth = struct.minWidth;
            this.maxWidth = struct.maxWidth;
            this.maxLinesTitle = struct.maxLinesTitle;
            this.maxLinesSubtitle = struct.maxLinesSubtitle;
            this.thumbnailStyle = struct.thumbnailStyle;
            this.heightWidthRatio = struct.heightWidthRatio;
            this.scaleThumbnailToFit = struct.scaleThumbnailToFit;
        }

        public Builder height(Integer val) {
            height = val;
            return this;
        }

        public Builder minWidth(Integer val) {
            minWidth = val;
            return this;
        }

        public Builder maxWidth(Integer val) {
            maxWidth = val;
            return this;
        }

        public Builder maxLinesTitle(Integer val) {
            maxLinesTitle = val;
            return this;
        }

        public Builder maxLinesSubtitle(Integer val) {
            maxLinesSubtitle = val;
            return this;
        }

        public Builder thumbnailStyle(EventThumbnailStyle val) {
            thumbnailStyle = val;
            return this;
        }

        public Builder heightWidthRatio(Double val) {
            heightWidthRatio = val;
            return this;
        }

        public Builder scaleThumbnailToFit(Boolean val) {
            scaleThumbnailToFit = val;
            return this;
        }

        @Override
        public EventChildConfig2 build() {
            // The private constructor copies each field, so later changes to this builder do not
            // reach the config it returns.
            return new EventChildConfig2(this);
        }

        @Override
        public void reset() {
            // Returns the builder to its all-null start state; configs already built keep their
            // values in their own final fields.
            height = null;
            minWidth = null;
            maxWidth = null;
            maxLinesTitle = null;
            maxLinesSubtitle = null;
            thumbnailStyle = null;
            heightWidthRatio = null;
            scaleThumbnailToFit = null;
        }
    }
}
