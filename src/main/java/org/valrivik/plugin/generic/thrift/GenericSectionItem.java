/*
 * Holds one immutable item record with a required id and eleven optional fields, and moves it
 * across two wire formats: Thrift through the nested adapter, and Android Parcel through
 * writeToParcel and CREATOR. Instances come only from Builder.build or from the Parcel
 * constructor. The adapter's read fills a Builder field by field from the protocol and then calls
 * build, while write emits each non-null field under a fixed numeric id. The Parcel path writes
 * and reads the twelve fields by position, so both methods must keep the same order.
 */
package org.valrivik.plugin.generic.thrift;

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
public final class GenericSectionItem implements Struct, Parcelable {
    /**
     * Shared stateless adapter instance; write(Protocol) below delegates to it, and callers decode
     * with ADAPTER.read(protocol).
     */
    public static final Adapter<GenericSectionItem, Builder> ADAPTER = new GenericSectionItemAdapter();

    /**
     * Passed to every Parcel.readValue call so that classes of nested values, such as the
     * quickActions elements, can be resolved when unparcelling.
     */
    private static final ClassLoader CLASS_LOADER = GenericSectionItem.class.getClassLoader();

    /**
     * Android looks up a static field with this exact name to rebuild Parcelable objects, so
     * renaming or making it non-static breaks unparcelling.
     */
    public static final Creator<GenericSectionItem> CREATOR = new Creator<GenericSectionItem>() {
        @Override
        public GenericSectionItem createFromParcel(Parcel parcel) {
            // Delegates to the private Parcel constructor, which consumes values in the same order
            // writeToParcel produced them.
            return new GenericSectionItem(parcel);
        }

        @Override
        public GenericSectionItem[] newArray(int size) {
            return new GenericSectionItem[size];
        }
    };

    /**
     * Required: build() refuses to produce an instance without it, and equals and hashCode call
     * methods on it with no null check.
     */
    public final String id;

    public final String template;

    public final String primaryText;

    public final String secondaryText;

    public final String tertiaryText;

    public final String icon;

    public final String imageUri;

    public final String backgroundColor;

    public final String itemColor;

    /**
     * When built through Builder this is an unmodifiable view, so adding or removing elements
     * through an instance throws UnsupportedOperationException.
     */
    public final List<GenericLabel> quickActions;

    public final String onTapUrl;

    /**
     * Boxed, so null means the field was never set; the Thrift writer then omits field 12 entirely
     * instead of writing false.
     */
    public final Boolean dismissible;

    /**
     * Reads values strictly by position. Each readValue consumes the next value from the parcel,
     * so this sequence must mirror writeToParcel exactly, or fields receive the wrong values and
     * the casts throw ClassCastException.
     */
    private GenericSectionItem(Parcel parcel) {
        this.id = (String) parcel.readValue(CLASS_LOADER);
        this.template = (String) parcel.readValue(CLASS_LOADER);
        this.primaryText = (String) parcel.readValue(CLASS_LOADER);
        this.secondaryText = (String) parcel.readValue(CLASS_LOADER);
        this.tertiaryText = (String) parcel.readValue(CLASS_LOADER);
        this.icon = (String) parcel.readValue(CLASS_LOADER);
        this.imageUri = (String) parcel.readValue(CLASS_LOADER);
        this.backgroundColor = (String) parcel.readValue(CLASS_LOADER);
        this.itemColor = (String) parcel.readValue(CLASS_LOADER);
        // Unchecked cast: the element type is not verified here, only that the value read back is
        // a List.
        this.quickActions = (List<GenericLabel>) parcel.readValue(CLASS_LOADER);
        this.onTapUrl = (String) parcel.readValue(CLASS_LOADER);
        this.dismissible = (Boolean) parcel.readValue(CLASS_LOADER);
    }

    /**
     * Copies the builder's values, so later changes to the builder's scalar fields do not affect
     * this instance. The list is wrapped but not copied, so the new instance shares the builder's
     * list object.
     */
    private GenericSectionItem(Builder builder) {
        this.id = builder.id;
        this.template = builder.template;
        this.primaryText = builder.primaryText;
        this.secondaryText = builder.secondaryText;
        this.tertiaryText = builder.tertiaryText;
        this.icon = builder.icon;
        this.imageUri = builder.imageUri;
        this.backgroundColor = builder.backgroundColor;
        this.itemColor = builder.itemColor;
        // A null list stays null rather than becoming an empty list, so "absent" and "empty"
        // remain distinct for equals and for the Thrift writer.
        this.quickActions = builder.quickActions == null ? null : Collections.unmodifiableList(builder.quickActions);
        this.onTapUrl = builder.onTapUrl;
        this.dismissible = builder.dismissible;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.id);
        parcel.writeValue(this.template);
        parcel.writeValue(this.primaryText);
        parcel.writeValue(this.secondaryText);
        parcel.writeValue(this.tertiaryText);
        parcel.writeValue(this.icon);
        parcel.writeValue(this.imageUri);
        parcel.writeValue(this.backgroundColor);
        parcel.writeValue(this.itemColor);
        parcel.writeValue(this.quickActions);
        parcel.writeValue(this.onTapUrl);
        parcel.writeValue(this.dismissible);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled form contains no special objects such as file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Fast path for identity, followed by a type check, so comparing against null or another
        // class returns false instead of throwing.
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof GenericSectionItem)) return false;
        GenericSectionItem that = (GenericSectionItem) other;
        // The id clause uses id.equals directly, relying on id being non-null as build() requires.
        // Each other clause treats two nulls as equal through the reference check and a null
        // against a non-null as unequal.
        return (this.id == that.id || this.id.equals(that.id))
            && (this.template == that.template || (this.template != null && this.template.equals(that.template)))
            && (this.primaryText == that.primaryText || (this.primaryText != null && this.primaryText.equals(that.primaryText)))
            && (this.secondaryText == that.secondaryText || (this.secondaryText != null && this.secondaryText.equals(that.secondaryText)))
            && (this.tertiaryText == that.tertiaryText || (this.tertiaryText != null && this.tertiaryText.equals(that.tertiaryText)))
            && (this.icon == that.icon || (this.icon != null && this.icon.equals(that.icon)))
            && (this.imageUri == that.imageUri || (this.imageUri != null && this.imageUri.equals(that.imageUri)))
            && (this.backgroundColor == that.backgroundColor || (this.backgroundColor != null && this.backgroundColor.equals(that.backgroundColor)))
            && (this.itemColor == that.itemColor || (this.itemColor != null && this.itemColor.equals(that.itemColor)))
            && (this.quickActions == that.quickActions || (this.quickActions != null && this.quickActions.equals(that.quickActions)))
            && (this.onTapUrl == that.onTapUrl || (this.onTapUrl != null && this.onTapUrl.equals(that.onTapUrl)))
            && (this.dismissible == that.dismissible || (this.dismissible != null && this.dismissible.equals(that.dismissible)));
    }

    @Override
    public int hashCode() {
        // Mixes each field in declaration order by XOR-ing in its hash and then multiplying by a
        // constant; int overflow simply wraps. A null field contributes 0, and because the state
        // is multiplied after every field, swapping two fields' values generally changes the
        // result. Fields that are equal under equals always yield the same hash.
        int hashCode = 16777619;
        // No null guard here, matching equals: an instance with a null id would throw
        // NullPointerException.
        hashCode ^= this.id.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.template == null) ? 0 : this.template.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.primaryText == null) ? 0 : this.primaryText.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.secondaryText == null) ? 0 : this.secondaryText.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.tertiaryText == null) ? 0 : this.tertiaryText.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.icon == null) ? 0 : this.icon.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.imageUri == null) ? 0 : this.imageUri.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.backgroundColor == null) ? 0 : this.backgroundColor.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.itemColor == null) ? 0 : this.itemColor.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.quickActions == null) ? 0 : this.quickActions.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.onTapUrl == null) ? 0 : this.onTapUrl.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.dismissible == null) ? 0 : this.dismissible.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and quickActions prints through the list's own toString, so
        // element output depends on GenericLabel.toString.
        return "GenericSectionItem{"
            + "id=" + this.id
            + ", template=" + this.template
            + ", primaryText=" + this.primaryText
            + ", secondaryText=" + this.secondaryText
            + ", tertiaryText=" + this.tertiaryText
            + ", icon=" + this.icon
            + ", imageUri=" + this.imageUri
            + ", backgroundColor=" + this.backgroundColor
            + ", itemColor=" + this.itemColor
            + ", quickActions=" + this.quickActions
            + ", onTapUrl=" + this.onTapUrl
            + ", dismissible=" + this.dismissible
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Serialisation is fully handled by the adapter, which keeps Struct.write and
        // ADAPTER.write consistent.
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable, reusable builder; setters return this for chaining, and build() checks only that id
     * is present.
     */
    public static final class Builder implements StructBuilder<GenericSectionItem> {
        private String id;

        private String template;

        private String primaryText;

        private String secondaryText;

        private String tertiaryText;

        private String icon;

        private String imageUri;

        private String backgroundColor;

        private String itemColor;

        private List<GenericLabel> quickActions;

        private String onTapUrl;

        private Boolean dismissible;

        public Builder() {
        }

        /**
         * Seeds every field from an existing instance so a copy can be modified. quickActions
         * takes the source's unmodifiable list itself, and build() wraps that same list again.
         */
        public Builder(GenericSectionItem source) {
            this.id = source.id;
            this.template = source.template;
            this.primaryText = source.primaryText;
            this.secondaryText = source.secondaryText;
            this.tertiaryText = source.tertiaryText;
            this.icon = source.icon;
            this.imageUri = source.imageUri;
            this.backgroundColor = source.backgroundColor;
            this.itemColor = source.itemColor;
            this.quickActions = source.quickActions;
            this.onTapUrl = source.onTapUrl;
            this.dismissible = source.dismissible;
        }

        /**
         * Unlike the other setters, rejects null immediately with NullPointerException, so the
         * required field cannot be cleared once set; only reset() clears it.
         */
        public Builder id(String id) {
            if (id == null) throw new NullPointerException("Required field 'id' cannot be null");
            this.id = id;
            return this;
        }

        /**
         * Optional setters accept null, which clears a previously set value.
         */
        public Builder template(String template) {
            this.template = template;
            return this;
        }

        public Builder primaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public Builder secondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public Builder tertiaryText(String tertiaryText) {
            this.tertiaryText = tertiaryText;
            return this;
        }

        public Builder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder imageUri(String imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder backgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder itemColor(String itemColor) {
            this.itemColor = itemColor;
            return this;
        }

        /**
         * Stores the caller's list reference without copying, so changes made to that list before
         * or after build() show through the built instance's unmodifiable view.
         */
        public Builder quickActions(List<GenericLabel> quickActions) {
            this.quickActions = quickActions;
            return this;
        }

        public Builder onTapUrl(String onTapUrl) {
            this.onTapUrl = onTapUrl;
            return this;
        }

        public Builder dismissible(Boolean dismissible) {
            this.dismissible = dismissible;
            return this;
        }

        @Override
        public GenericSectionItem build() {
            // The only validation at build time: a builder whose id was never set, or was cleared
            // by reset(), fails with IllegalStateException rather than producing an invalid
            // instance.
            if (id == null) throw new IllegalStateException("Required field 'id' is missing");
            return new GenericSectionItem(this);
        }

        @Override
        public void reset() {
            this.id = null;
            this.template = null;
            this.primaryText = null;
            this.secondaryText = null;
            this.tertiaryText = null;
            this.icon = null;
            this.imageUri = null;
            this.backgroundColor = null;
            this.itemColor = null;
            this.quickActions = null;
            this.onTapUrl = null;
            this.dismissible = null;
        }
    }

    /**
     * Translates between instances and a Thrift protocol stream. Field ids 1 through 12 and their
     * wire types here must match the cases in read, or values are skipped on decode.
     */
    private static final class GenericSectionItemAdapter implements Adapter<GenericSectionItem, Builder> {
        @Override
        public void write(Protocol protocol, GenericSectionItem struct) throws IOException {
            protocol.writeStructBegin("GenericSectionItem");
            // Field 1 is written unconditionally; writeString would receive null if id were
            // missing, which build() prevents for builder-made instances.
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            // Each optional field is emitted only when non-null, so an unset field is absent from
            // the stream rather than written as an empty value.
            if (struct.template != null) {
                protocol.writeFieldBegin("template", 2, TType.STRING);
                protocol.writeString(struct.template);
                protocol.writeFieldEnd();
            }
            if (struct.primaryText != null) {
                protocol.writeFieldBegin("primaryText", 3, TType.STRING);
                protocol.writeString(struct.primaryText);
                protocol.writeFieldEnd();
            }
            if (struct.secondaryText != null) {
                protocol.writeFieldBegin("secondaryText", 4, TType.STRING);
                protocol.writeString(struct.secondaryText);
                protocol.writeFieldEnd();
            }
            if (struct.tertiaryText != null) {
                protocol.writeFieldBegin("tertiaryText", 5, TType.STRING);
                protocol.writeString(struct.tertiaryText);
                protocol.writeFieldEnd();
            }
            if (struct.icon != null) {
                protocol.writeFieldBegin("icon", 6, TType.STRING);
                protocol.writeString(struct.icon);
                protocol.writeFieldEnd();
            }
            if (struct.imageUri != null) {
                protocol.writeFieldBegin("imageUri", 7, TType.STRING);
                protocol.writeString(struct.imageUri);
                protocol.writeFieldEnd();
            }
            if (struct.backgroundColor != null) {
                protocol.writeFieldBegin("backgroundColor", 8, TType.STRING);
                protocol.writeString(struct.backgroundColor);
                protocol.writeFieldEnd();
            }
            if (struct.itemColor != null) {
                protocol.writeFieldBegin("itemColor", 9, TType.STRING);
                protocol.writeString(struct.itemColor);
                protocol.writeFieldEnd();
            }
            if (struct.quickActions != null) {
                protocol.writeFieldBegin("quickActions", 10, TType.LIST);
                // Writes the element type and count before the elements; the count comes from
                // size(), so the number of elements looped over below matches the header.
                protocol.writeListBegin(TType.STRUCT, struct.quickActions.size());
                for (GenericLabel label : struct.quickActions) {
                    // Each element is encoded by the GenericLabel adapter as a nested struct.
                    GenericLabel.ADAPTER.write(protocol, label);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.onTapUrl != null) {
                protocol.writeFieldBegin("onTapUrl", 11, TType.STRING);
                protocol.writeString(struct.onTapUrl);
                protocol.writeFieldEnd();
            }
            if (struct.dismissible != null) {
                protocol.writeFieldBegin("dismissible", 12, TType.BOOL);
                // Auto-unboxing is safe here only because of the enclosing null check.
                protocol.writeBool(struct.dismissible);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field list; read's loop terminates only when it sees it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public GenericSectionItem read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            // Reads fields in whatever order they arrive. A repeated field id simply calls the
            // setter again, so the last occurrence wins.
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) { break; }
                switch (field.fieldId) {
                    case 1: {
                        // A field whose id matches but whose wire type does not is skipped whole
                        // instead of misread, leaving the builder's value unchanged.
                        if (field.typeId == TType.STRING) {
                            String id = protocol.readString();
                            // Builder.id throws NullPointerException on null, so a null returned
                            // by readString would surface here.
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String template = protocol.readString();
                            builder.template(template);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (field.typeId == TType.STRING) {
                            String primaryText = protocol.readString();
                            builder.primaryText(primaryText);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 4: {
                        if (field.typeId == TType.STRING) {
                            String secondaryText = protocol.readString();
                            builder.secondaryText(secondaryText);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 5: {
                        if (field.typeId == TType.STRING) {
                            String tertiaryText = protocol.readString();
                            builder.tertiaryText(tertiaryText);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 6: {
                        if (field.typeId == TType.STRING) {
                            String icon = protocol.readString();
                            builder.icon(icon);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            String imageUri = protocol.readString();
                            builder.imageUri(imageUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 8: {
                        if (field.typeId == TType.STRING) {
                            String backgroundColor = protocol.readString();
                            builder.backgroundColor(backgroundColor);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 9: {
                        if (field.typeId == TType.STRING) {
                            String itemColor = protocol.readString();
                            builder.itemColor(itemColor);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 10: {
                        if (field.typeId == TType.LIST) {
                            ListMetadata listMetadata = protocol.readListBegin();
                            // Pre-sizes the list from the declared count. For a header saying 3,
                            // the loop below reads exactly three GenericLabel structs, so a short
                            // stream fails inside the element read.
                            ArrayList<GenericLabel> quickActions = new ArrayList<GenericLabel>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; ++i) {
                                GenericLabel label = GenericLabel.ADAPTER.read(protocol);
                                quickActions.add(label);
                            }
                            protocol.readListEnd();
                            // Replaces, rather than appends to, any list already in the builder.
                            builder.quickActions(quickActions);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 11: {
                        if (field.typeId == TType.STRING) {
                            String onTapUrl = protocol.readString();
                            builder.onTapUrl(onTapUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 12: {
                        if (field.typeId == TType.BOOL) {
                            Boolean dismissible = protocol.readBool();
                            builder.dismissible(dismissible);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    // Unknown field ids are consumed and ignored, which lets this reader accept
                    // streams carrying fields it does not know.
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                }
                // Called after every field, whether it was read or skipped, to keep the protocol's
                // field framing balanced.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // If the stream lacked field 1, or carried it with a non-string type, build() throws
            // IllegalStateException here.
            return builder.build();
        }

        @Override
        public GenericSectionItem read(Protocol protocol) throws IOException {
            // Convenience entry point that decodes into a fresh Builder, so no earlier state can
            // leak into the result.
            return read(protocol, new Builder());
        }
    }
}
