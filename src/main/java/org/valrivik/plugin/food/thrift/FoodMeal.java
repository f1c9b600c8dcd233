/*
 * An immutable meal record that is both a Thrift struct and an Android Parcelable. Values come in
 * through Builder, whose setters reject null for id, title, restaurantId and typeIds, and whose
 * build() checks those four again before the private constructor wraps the collections as
 * read-only. FoodMealAdapter writes a struct to a Thrift Protocol field by field and reads one
 * back into a Builder, so decoding ends in the same build() checks. Parcel transport is a separate
 * path, and writeToParcel and the Parcel constructor must keep the same field order. equals,
 * hashCode and toString all cover the same thirteen fields.
 */
package org.valrivik.plugin.food.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thrift {@code FoodMeal} struct.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FoodMeal implements Struct, Parcelable {
    // Passed to every readValue call, so values of this plugin's own classes in a parcel resolve
    // against the loader that loaded FoodMeal.
    private static final ClassLoader CLASS_LOADER = FoodMeal.class.getClassLoader();

    // Parcelable requires this public static CREATOR so Android can rebuild instances;
    // createFromParcel delegates to the private Parcel constructor.
    public static final Creator<FoodMeal> CREATOR = new Creator<FoodMeal>() {
        @Override
        public FoodMeal createFromParcel(Parcel parcel) {
            return new FoodMeal(parcel);
        }

        @Override
        public FoodMeal[] newArray(int size) {
            return new FoodMeal[size];
        }
    };

    // A single shared adapter instance; write(Protocol) delegates to it, and callers decode with
    // ADAPTER.read(protocol).
    public static final Adapter<FoodMeal, Builder> ADAPTER = new FoodMealAdapter();

    // Required, and sent as field 1. build() refuses a null id, which is why equals and hashCode
    // dereference it without a null check.
    public final String id;

    public final String title;

    public final String kind;

    public final String details;

    // Optional, and sent as field 5 only when non-null. A null price means absent, which is
    // distinct from 0.0 in equals and hashCode.
    public final Double price;

    public final String priceUrl;

    public final String restaurantId;

    // Required set, sent as field 9. When built, this is a read-only view over the set the builder
    // held, so changes made through another reference to that set still show here.
    public final Set<String> typeIds;

    public final String detailsUrl;

    // Optional enum, sent as its int value in field 11 and mapped back on read.
    public final FoodPictureStyle pictureStyle;

    // Optional list of nested structs, sent as field 12. It stays null when the builder had none,
    // rather than becoming an empty list.
    public final List<FoodBadge> badges;

    public final String priceCurrency;

    // Optional, unlike typeIds, so it may be null. It is sent as field 14.
    public final Set<String> tagIds;

    // Reads values in exactly the order writeToParcel wrote them, so reordering either method
    // alone corrupts every later field. This path bypasses Builder, so the required-field checks
    // do not run here.
    private FoodMeal(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.kind = (String) in.readValue(CLASS_LOADER);
        this.details = (String) in.readValue(CLASS_LOADER);
        this.price = (Double) in.readValue(CLASS_LOADER);
        this.priceUrl = (String) in.readValue(CLASS_LOADER);
        this.restaurantId = (String) in.readValue(CLASS_LOADER);
        this.typeIds = (Set<String>) in.readValue(CLASS_LOADER);
        this.detailsUrl = (String) in.readValue(CLASS_LOADER);
        this.pictureStyle = (FoodPictureStyle) in.readValue(CLASS_LOADER);
        this.badges = (List<FoodBadge>) in.readValue(CLASS_LOADER);
        this.priceCurrency = (String) in.readValue(CLASS_LOADER);
        this.tagIds = (Set<String>) in.readValue(CLASS_LOADER);
    }

    // typeIds is wrapped unconditionally because build() has already ensured it is non-null.
    // badges and tagIds may be null, so they are wrapped only when present.
    private FoodMeal(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.kind = builder.kind;
        this.details = builder.details;
        this.price = builder.price;
        this.priceUrl = builder.priceUrl;
        this.restaurantId = builder.restaurantId;
        this.typeIds = Collections.unmodifiableSet(builder.typeIds);
        this.detailsUrl = builder.detailsUrl;
        this.pictureStyle = builder.pictureStyle;
        this.badges = builder.badges == null ? null : Collections.unmodifiableList(builder.badges);
        this.priceCurrency = builder.priceCurrency;
        this.tagIds = builder.tagIds == null ? null : Collections.unmodifiableSet(builder.tagIds);
    }

    // 0 declares that the parcel contents carry no special objects such as file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    // The flags argument is ignored. Values are written in field declaration order, which the
    // Parcel constructor reads back in the same sequence.
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeValue(id);
        out.writeValue(title);
        out.writeValue(kind);
        out.writeValue(details);
        out.writeValue(price);
        out.writeValue(priceUrl);
        out.writeValue(restaurantId);
        out.writeValue(typeIds);
        out.writeValue(detailsUrl);
        out.writeValue(pictureStyle);
        out.writeValue(badges);
        out.writeValue(priceCurrency);
        out.writeValue(tagIds);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof FoodMeal)) return false;
        FoodMeal that = (FoodMeal) other;
        // Each field matches if both references are the same, null included, or if equals holds.
        // For optional fields a null on this side only matches null. Price uses Double.equals, so
        // 0.0 and -0.0 differ while NaN equals NaN.
        return (this.id == that.id || this.id.equals(that.id))
            && (this.title == that.title || this.title.equals(that.title))
            && (this.kind == that.kind || (this.kind != null && this.kind.equals(that.kind)))
            && (this.details == that.details || (this.details != null && this.details.equals(that.details)))
            && (this.price == that.price || (this.price != null && this.price.equals(that.price)))
            && (this.priceUrl == that.priceUrl || (this.priceUrl != null && this.priceUrl.equals(that.priceUrl)))
            && (this.restaurantId == that.restaurantId || this.restaurantId.equals(that.restaurantId))
            && (this.typeIds == that.typeIds || this.typeIds.equals(that.typeIds))
            && (this.detailsUrl == that.detailsUrl || (this.detailsUrl != null && this.detailsUrl.equals(that.detailsUrl)))
            && (this.pictureStyle == that.pictureStyle || (this.pictureStyle != null && this.pictureStyle.equals(that.pictureStyle)))
            && (this.badges == that.badges || (this.badges != null && this.badges.equals(that.badges)))
            && (this.priceCurrency == that.priceCurrency || (this.priceCurrency != null && this.priceCurrency.equals(that.priceCurrency)))
            && (this.tagIds == that.tagIds || (this.tagIds != null && this.tagIds.equals(that.tagIds)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field in declaration order XORs in that field's
        // hash and multiplies by a fixed constant, letting int overflow wrap. A null optional
        // field contributes 0. It uses the same fields as equals, so equal structs hash alike.
        int hash = 16777619;
        hash = (hash ^ id.hashCode()) * 0x811c9dc5;
        hash = (hash ^ title.hashCode()) * 0x811c9dc5;
        hash = (hash ^ (kind == null ? 0 : kind.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (details == null ? 0 : details.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (price == null ? 0 : price.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (priceUrl == null ? 0 : priceUrl.hashCode())) * 0x811c9dc5;
        hash = (hash ^ restaurantId.hashCode()) * 0x811c9dc5;
        hash = (hash ^ typeIds.hashCode()) * 0x811c9dc5;
        hash = (hash ^ (detailsUrl == null ? 0 : detailsUrl.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (pictureStyle == null ? 0 : pictureStyle.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (badges == null ? 0 : badges.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (priceCurrency == null ? 0 : priceCurrency.hashCode())) * 0x811c9dc5;
        hash = (hash ^ (tagIds == null ? 0 : tagIds.hashCode())) * 0x811c9dc5;
        return hash;
    }

    @Override
    public String toString() {
        // Prints every field, including nulls as "null", so the output may contain URLs and ids
        // verbatim.
        return "FoodMeal{"
            + "id=" + id
            + ", title=" + title
            + ", kind=" + kind
            + ", details=" + details
            + ", price=" + price
            + ", priceUrl=" + priceUrl
            + ", restaurantId=" + restaurantId
            + ", typeIds=" + typeIds
            + ", detailsUrl=" + detailsUrl
            + ", pictureStyle=" + pictureStyle
            + ", badges=" + badges
            + ", priceCurrency=" + priceCurrency
            + ", tagIds=" + tagIds
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Serialization lives entirely in FoodMealAdapter.write.
        ADAPTER.write(protocol, this);
    }

    /**
     * Thrift {@code FoodMeal} struct builder.
     */
    public static final class Builder implements StructBuilder<FoodMeal> {
        /**
         * All fields start null. The four required ones must be set before build(), and the others
         * may stay null.
         */
        private String id;

        private String title;

        private String kind;

        private String details;

        private Double price;

        private String priceUrl;

        private String restaurantId;

        private Set<String> typeIds;

        private String detailsUrl;

        private FoodPictureStyle pictureStyle;

        private List<FoodBadge> badges;

        private String priceCurrency;

        private Set<String> tagIds;

        public Builder() {
        }

        /**
         * Takes over the struct's references as they are, including its read-only collection
         * views, so setting a new collection on the builder does not affect the source struct.
         */
        public Builder(FoodMeal struct) {
            this.id = struct.id;
            this.title = struct.title;
            this.kind = struct.kind;
            this.details = struct.details;
            this.price = struct.price;
            this.priceUrl = struct.priceUrl;
            this.restaurantId = struct.restaurantId;
            this.typeIds = struct.typeIds;
            this.detailsUrl = struct.detailsUrl;
            this.pictureStyle = struct.pictureStyle;
            this.badges = struct.badges;
            this.priceCurrency = struct.priceCurrency;
            this.tagIds = struct.tagIds;
        }

        /**
         * Fails fast with NullPointerException here, earlier than the IllegalStateException that
         * build() would raise for the same missing value.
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

        /**
         * Optional setters accept null, which clears the value so the adapter omits the field on
         * write.
         */
        public Builder kind(String kind) {
            this.kind = kind;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder price(Double price) {
            this.price = price;
            return this;
        }

        public Builder priceUrl(String priceUrl) {
            this.priceUrl = priceUrl;
            return this;
        }

        public Builder restaurantId(String restaurantId) {
            if (restaurantId == null) {
                throw new NullPointerException("Required field 'restaurantId' cannot be null");
            }
            this.restaurantId = restaurantId;
            return this;
        }

        /**
         * Keeps the caller's set by reference. A struct built afterwards exposes a read-only view
         * of that same set.
         */
        public Builder typeIds(Set<String> typeIds) {
            if (typeIds == null) {
                throw new NullPointerException("Required field 'typeIds' cannot be null");
            }
            this.typeIds = typeIds;
            return this;
        }

        public Builder detailsUrl(String detailsUrl) {
            this.detailsUrl = detailsUrl;
            return this;
        }

        public Builder pictureStyle(FoodPictureStyle pictureStyle) {
            this.pictureStyle = pictureStyle;
            return this;
        }

        /**
         * Stored by reference. build() wraps this list as read-only but does not detach it from
         * the caller.
         */
        public Builder badges(List<FoodBadge> badges) {
            this.badges = badges;
            return this;
        }

        public Builder priceCurrency(String priceCurrency) {
            this.priceCurrency = priceCurrency;
            return this;
        }

        public Builder tagIds(Set<String> tagIds) {
            this.tagIds = tagIds;
            return this;
        }

        /**
         * Checks the required fields in the order id, title, restaurantId, typeIds, and names the
         * first one missing. The builder stays usable afterwards, so repeated calls yield structs
         * that share its collection references.
         */
        @Override
        public FoodMeal build() {
            if (id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            if (restaurantId == null) {
                throw new IllegalStateException("Required field 'restaurantId' is missing");
            }
            if (typeIds == null) {
                throw new IllegalStateException("Required field 'typeIds' is missing");
            }
            return new FoodMeal(this);
        }

        /**
         * Clears every field, including the required ones, so a reused builder must have them set
         * again before build().
         */
        @Override
        public void reset() {
            this.id = null;
            this.title = null;
            this.kind = null;
            this.details = null;
            this.price = null;
            this.priceUrl = null;
            this.restaurantId = null;
            this.typeIds = null;
            this.detailsUrl = null;
            this.pictureStyle = null;
            this.badges = null;
            this.priceCurrency = null;
            this.tagIds = null;
        }
    }

    private static final class FoodMealAdapter implements Adapter<FoodMeal, Builder> {
        @Override
        public void write(Protocol protocol, FoodMeal struct) throws IOException {
            // Required fields are written unconditionally, and optional ones only when non-null,
            // so absent values take no bytes. The byte given to each writeFieldBegin is the wire
            // type that read() checks for that field id.
            protocol.writeStructBegin("FoodMeal");

            protocol.writeFieldBegin("id", 1, (byte) 11);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("title", 2, (byte) 11);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();

            if (struct.kind != null) {
                protocol.writeFieldBegin("kind", 3, (byte) 11);
                protocol.writeString(struct.kind);
                protocol.writeFieldEnd();
            }

            if (struct.details != null) {
                protocol.writeFieldBegin("details", 4, (byte) 11);
                protocol.writeString(struct.details);
                protocol.writeFieldEnd();
            }

            if (struct.price != null) {
                protocol.writeFieldBegin("price", 5, (byte) 4);
                protocol.writeDouble(struct.price);
                protocol.writeFieldEnd();
            }

            if (struct.priceUrl != null) {
                protocol.writeFieldBegin("priceUrl", 7, (byte) 11);
                protocol.writeString(struct.priceUrl);
                protocol.writeFieldEnd();
            }

            protocol.writeFieldBegin("restaurantId", 8, (byte) 11);
            protocol.writeString(struct.restaurantId);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("typeIds", 9, (byte) 14);
            // The set header carries the element type and count before the elements, which follow
            // in the set's iteration order.
            protocol.writeSetBegin((byte) 11, struct.typeIds.size());
            for (String item : struct.typeIds) {
                protocol.writeString(item);
            }
            protocol.writeSetEnd();
            protocol.writeFieldEnd();

            if (struct.detailsUrl != null) {
                protocol.writeFieldBegin("detailsUrl", 10, (byte) 11);
                protocol.writeString(struct.detailsUrl);
                protocol.writeFieldEnd();
            }

            if (struct.pictureStyle != null) {
                protocol.writeFieldBegin("pictureStyle", 11, (byte) 8);
                // Only the enum's int value goes on the wire. read() turns it back into a constant
                // with FoodPictureStyle.findByValue.
                protocol.writeI32(struct.pictureStyle.value);
                protocol.writeFieldEnd();
            }

            if (struct.badges != null) {
                protocol.writeFieldBegin("badges", 12, (byte) 15);
                // Each badge is written through FoodBadge.ADAPTER, which nests a full struct per
                // element.
                protocol.writeListBegin((byte) 12, struct.badges.size());
                for (FoodBadge _item0 : struct.badges) {
                    FoodBadge.ADAPTER.write(protocol, _item0);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }

            if (struct.priceCurrency != null) {
                protocol.writeFieldBegin("priceCurrency", 13, (byte) 11);
                protocol.writeString(struct.priceCurrency);
                protocol.writeFieldEnd();
            }

            if (struct.tagIds != null) {
                protocol.writeFieldBegin("tagIds", 14, (byte) 14);
                protocol.writeSetBegin((byte) 11, struct.tagIds.size());
                for (String item : struct.tagIds) {
                    protocol.writeString(item);
                }
                protocol.writeSetEnd();
                protocol.writeFieldEnd();
            }

            // The stop marker ends the field sequence. read() recognises it as a field whose type
            // is 0.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Fills the given builder without resetting it, so any value already in the builder
         * survives when the stream omits that field. If a field id appears twice, the later value
         * overwrites the earlier one.
         */
        @Override
        public FoodMeal read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // A type of 0 is the stop marker written by writeFieldStop, and it is the only way
                // out of this loop.
                if (field.typeId == 0) {
                    break;
                }

                // Each known id is accepted only with its expected wire type. A mismatch is
                // skipped and the builder keeps its prior value. For example, field 5 arriving
                // with the string type leaves price null.
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == 11) {
                            String _result0 = protocol.readString();
                            builder.id(_result0);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 2:
                        if (field.typeId == 11) {
                            String _result1 = protocol.readString();
                            builder.title(_result1);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 3:
                        if (field.typeId == 11) {
                            String _result2 = protocol.readString();
                            builder.kind(_result2);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 4:
                        if (field.typeId == 11) {
                            String _result3 = protocol.readString();
                            builder.details(_result3);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 5:
                        if (field.typeId == 4) {
                            Double _result4 = protocol.readDouble();
                            builder.price(_result4);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 7:
                        if (field.typeId == 11) {
                            String _result5 = protocol.readString();
                            builder.priceUrl(_result5);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 8:
                        if (field.typeId == 11) {
                            String _result6 = protocol.readString();
                            builder.restaurantId(_result6);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 9:
                        if (field.typeId == 14) {
                            SetMetadata metadata = protocol.readSetBegin();
                            // Sized from the header count. Duplicate strings collapse, so the
                            // resulting set can be smaller than metadata.size.
                            Set<String> _result7 = new HashSet<>(metadata.size);
                            for (int _i0 = 0; _i0 < metadata.size; ++_i0) {
                                String _item0 = protocol.readString();
                                _result7.add(_item0);
                            }
                            protocol.readSetEnd();
                            builder.typeIds(_result7);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 10:
                        if (field.typeId == 11) {
                            String _result8 = protocol.readString();
                            builder.detailsUrl(_result8);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 11:
                        if (field.typeId == 8) {
                            int _value = protocol.readI32();
                            // An unknown enum value is a hard protocol error, unlike unknown field
                            // ids, which are skipped.
                            FoodPictureStyle _result9 = FoodPictureStyle.findByValue(_value);
                            if (_result9 == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type FoodPictureStyle: " + _value);
                            }
                            builder.pictureStyle(_result9);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 12:
                        if (field.typeId == 15) {
                            ListMetadata metadata = protocol.readListBegin();
                            List<FoodBadge> _result10 = new ArrayList<>(metadata.size);
                            for (int _i1 = 0; _i1 < metadata.size; ++_i1) {
                                // Each element is decoded and built by FoodBadge.ADAPTER, so a
                                // badge missing its own required data fails the whole read.
                                FoodBadge _item1 = FoodBadge.ADAPTER.read(protocol);
                                _result10.add(_item1);
                            }
                            protocol.readListEnd();
                            builder.badges(_result10);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 13:
                        if (field.typeId == 11) {
                            String _result11 = protocol.readString();
                            builder.priceCurrency(_result11);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 14:
                        if (field.typeId == 14) {
                            SetMetadata metadata = protocol.readSetBegin();
                            Set<String> _result12 = new HashSet<>(metadata.size);
                            for (int _i2 = 0; _i2 < metadata.size; ++_i2) {
                                String _item2 = protocol.readString();
                                _result12.add(_item2);
                            }
                            protocol.readSetEnd();
                            builder.tagIds(_result12);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    default:
                        // Unknown field ids are skipped, so data carrying extra fields still
                        // decodes into the known ones.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Called after every field, including skipped ones, to keep the protocol's field
                // state in step.
                protocol.readFieldEnd();
            }

            protocol.readStructEnd();

            // Required fields are enforced only here, after the whole struct has been consumed.
            // For example, a stream without field 9 ends in IllegalStateException naming typeIds.
            return builder.build();
        }

        @Override
        public FoodMeal read(Protocol protocol) throws IOException {
            // Uses a fresh builder, so no values carry over between reads.
            return read(protocol, new Builder());
        }
    }
}
