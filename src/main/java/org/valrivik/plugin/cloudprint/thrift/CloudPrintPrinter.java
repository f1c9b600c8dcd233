/*
 * Immutable Thrift struct for one printer node, with a required id and name and an optional list
 * of child printers, so instances nest into a tree. Instances are made only through Builder,
 * either by hand or by the nested adapter, which reads fields by numeric id from a Protocol into a
 * builder and calls build() to check the required fields. On write, the adapter always emits id
 * and name, but emits children only when non-null, writing each child through ADAPTER. The same
 * three values also travel through Android Parcels, in the fixed order id, name, children.
 */
package org.valrivik.plugin.cloudprint.thrift;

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

public final class CloudPrintPrinter implements Struct, Parcelable {
    /**
     * Passed to Parcel.readValue so that the CloudPrintPrinter elements inside a parcelled
     * children list can be rebuilt.
     */
    private static final ClassLoader CLASS_LOADER = CloudPrintPrinter.class.getClassLoader();

    public final String id;

    public final String name;

    /**
     * Null means the field was absent. That differs from an empty list, because the adapter omits
     * field 3 on write only when this is null.
     */
    public final List<CloudPrintPrinter> children;

    private CloudPrintPrinter(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        // The builder's list is wrapped so the struct cannot be changed through its own field.
        // Null stays null so an absent field stays distinguishable from an empty one.
        this.children = builder.children == null ? null : Collections.unmodifiableList(builder.children);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor exactly. writeValue
        // records each value's type, so a null children list comes back as null.
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(children);
    }

    public static final Parcelable.Creator<CloudPrintPrinter> CREATOR
            = new Parcelable.Creator<CloudPrintPrinter>() {
        @Override
        public CloudPrintPrinter createFromParcel(Parcel in) {
            return new CloudPrintPrinter(in);
        }

        @Override
        public CloudPrintPrinter[] newArray(int size) {
            return new CloudPrintPrinter[size];
        }
    };

    @SuppressWarnings("unchecked")
    private CloudPrintPrinter(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.name = (String) in.readValue(CLASS_LOADER);
        this.children = (List<CloudPrintPrinter>) in.readValue(CLASS_LOADER);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;

        if (!(other instanceof CloudPrintPrinter)) return false;

        CloudPrintPrinter that = (CloudPrintPrinter) other;
        // The identity test first lets two identical references, including two nulls, compare
        // equal. Children is null-guarded because it is optional.
        return (this.id == that.id || this.id.equals(that.id))
            && (this.name == that.name || this.name.equals(that.name))
            && (this.children == that.children || (this.children != null && this.children.equals(that.children)));
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed into the running code and then multiplied, so the order of
        // the fields affects the result. A null children list contributes 0.
        int code = 16777619;
        code ^= this.id.hashCode();
        code *= 0x811c9dc5;
        code ^= this.name.hashCode();
        code *= 0x811c9dc5;
        code ^= (this.children == null ? 0 : this.children.hashCode());
        code *= 0x811c9dc5;
        return code;
    }

    @Override
    public String toString() {
        return "CloudPrintPrinter{"
            + "id=" + id
            + ", name=" + name
            + ", children=" + children
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegates to the shared ADAPTER so that Struct.write and direct adapter writes produce
        // the same bytes.
        ADAPTER.write(protocol, this);
    }

    public static final Adapter<CloudPrintPrinter, Builder> ADAPTER = new CloudPrintPrinterAdapter();

    private static final class CloudPrintPrinterAdapter implements Adapter<CloudPrintPrinter, Builder> {
        @Override
        public void write(Protocol protocol, CloudPrintPrinter struct) throws IOException {
            protocol.writeStructBegin("CloudPrintPrinter");

            // Field ids 1, 2 and 3 are the wire identity. The reader below matches on these
            // numbers; the names are not used to find fields.
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();

            protocol.writeFieldBegin("name", 2, TType.STRING);
            protocol.writeString(struct.name);
            protocol.writeFieldEnd();

            // When children is null the field is not written, so a reader leaves the builder's
            // children null. An empty list is still written, as a zero-length list.
            if (struct.children != null) {
                protocol.writeFieldBegin("children", 3, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.children.size());
                for (CloudPrintPrinter _item : struct.children) {
                    // Each child is written as a nested struct by the same adapter, so the
                    // recursion goes as deep as the tree.
                    CloudPrintPrinter.ADAPTER.write(protocol, _item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }

            // The stop marker ends the field sequence; read() loops until it sees it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public CloudPrintPrinter read(Protocol protocol) throws IOException {
            // Uses a fresh builder, so no values carry over from an earlier read.
            return read(protocol, new Builder());
        }

        @Override
        public CloudPrintPrinter read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        // A field with the expected id but the wrong type is skipped rather than
                        // misread. If that happens to id or name, build() later throws
                        // IllegalStateException.
                        if (field.typeId == TType.STRING) {
                            String id = protocol.readString();
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String name = protocol.readString();
                            builder.name(name);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (field.typeId == TType.LIST) {
                            final ListMetadata listMetadata = protocol.readListBegin();
                            // Presized to the declared element count. Each element is read
                            // recursively as a full CloudPrintPrinter struct.
                            final List<CloudPrintPrinter> children = new ArrayList<>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                CloudPrintPrinter _item;
                                _item = CloudPrintPrinter.ADAPTER.read(protocol);
                                children.add(_item);
                            }
                            protocol.readListEnd();
                            builder.children(children);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    }
                    default: {
                        // Unknown field ids are skipped, so messages carrying extra fields can
                        // still be read.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // A message lacking id or name fails here, after its whole struct has been consumed.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<CloudPrintPrinter> {
        private String id;

        private String name;

        private List<CloudPrintPrinter> children;

        public Builder() {
        }

        /**
         * Copies the three references from an existing struct so that a modified copy can be
         * built. The children list object is shared, not duplicated.
         */
        public Builder(CloudPrintPrinter struct) {
            this.id = struct.id;
            this.name = struct.name;
            this.children = struct.children;
        }

        public Builder id(String id) {
            // The setters reject null at once. build() separately catches required fields that
            // were never set at all.
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Required field 'name' cannot be null");
            }
            this.name = name;
            return this;
        }

        /**
         * Accepts null, which makes the field absent on write.
         */
        public Builder children(List<CloudPrintPrinter> children) {
            this.children = children;
            return this;
        }

        @Override
        public CloudPrintPrinter build() {
            // Required fields are checked at build time because a reader may never see them in the
            // stream.
            if (this.id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (this.name == null) {
                throw new IllegalStateException("Required field 'name' is missing");
            }
            return new CloudPrintPrinter(this);
        }

        @Override
        public void reset() {
            // Clears every field so the builder can be reused without stale values leaking into
            // the next struct.
            this.id = null;
            this.name = null;
            this.children = null;
        }
    }
}
