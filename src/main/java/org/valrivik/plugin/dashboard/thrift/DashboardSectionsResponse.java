/*
 * Holds a dashboard sections reply as an immutable value with five optional fields (two labels,
 * two URI strings and a list of sections) and moves it over two channels. The nested adapter
 * writes and reads it in Thrift's field-tagged form, filling a Builder while reading and calling
 * build() at the end. The Parcelable members copy it between Android components through a Parcel,
 * writing and reading the fields in one fixed order. Any field may be null: the Thrift writer
 * leaves null fields out, and the reader leaves missing ones null.
 */
package org.valrivik.plugin.dashboard.thrift;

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
import java.util.List;

public final class DashboardSectionsResponse implements Struct, Parcelable {
    /**
     * Single shared codec used by write() below and by callers that read this type; the adapter
     * class declares no fields, so sharing one instance carries no state from one call to the
     * next.
     */
    public static final Adapter<DashboardSectionsResponse, Builder> ADAPTER = new DashboardSectionsResponseAdapter();
    /**
     * Class loader handed to Parcel.readValue so the nested label and section types inside a
     * parcel can be resolved when they are unmarshalled.
     */
    private static final ClassLoader CLASS_LOADER = DashboardSectionsResponse.class.getClassLoader();

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<DashboardSectionsResponse> CREATOR = new Creator<DashboardSectionsResponse>() {
        @Override
        public DashboardSectionsResponse createFromParcel(Parcel source) {
            return new DashboardSectionsResponse(source);
        }

        @Override
        public DashboardSectionsResponse[] newArray(int length) {
            return new DashboardSectionsResponse[length];
        }
    };

    /**
     * All five fields are public, final and may be null; null means the field was absent from the
     * Thrift stream, never set on the builder, or written as null into the parcel.
     */
    public final org.valrivik.plugin.generic.thrift.GenericLabel titleLabel;

    public final org.valrivik.plugin.generic.thrift.GenericLabel campusSelector;

    public final String institutionLogoUri;

    public final String institutionPhotoUri;

    /**
     * Through the Builder this is a read-only view over the builder's list; when rebuilt from a
     * Parcel it holds whatever list readValue returned, without that wrapper.
     */
    public final List<org.valrivik.plugin.generic.thrift.GenericSection> sections;

    /**
     * Reads values in exactly the order writeToParcel writes them; reordering one side without the
     * other would hand a string to a label field and fail the cast with ClassCastException.
     */
    private DashboardSectionsResponse(Parcel in) {
        this.titleLabel = (org.valrivik.plugin.generic.thrift.GenericLabel) in.readValue(CLASS_LOADER);
        this.campusSelector = (org.valrivik.plugin.generic.thrift.GenericLabel) in.readValue(CLASS_LOADER);
        this.institutionLogoUri = (String) in.readValue(CLASS_LOADER);
        this.institutionPhotoUri = (String) in.readValue(CLASS_LOADER);
        this.sections = (List) in.readValue(CLASS_LOADER);
    }

    private DashboardSectionsResponse(Builder builder) {
        this.titleLabel = builder.titleLabel;
        this.campusSelector = builder.campusSelector;
        this.institutionLogoUri = builder.institutionLogoUri;
        this.institutionPhotoUri = builder.institutionPhotoUri;
        // Wraps the builder's list rather than copying it, so the field cannot be modified through
        // this object but still shows later changes made to that same list by whoever holds it; a
        // null list stays null.
        this.sections = builder.sections == null ? null : java.util.Collections.unmodifiableList(builder.sections);
    }

    /**
     * Writes the five fields in declaration order, nulls included, which the Parcel constructor
     * above relies on; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(titleLabel);
        dest.writeValue(campusSelector);
        dest.writeValue(institutionLogoUri);
        dest.writeValue(institutionPhotoUri);
        dest.writeValue(sections);
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all five fields, treating two nulls as equal: the == test covers both-null and
     * same-object cases, so equals() is only called on a non-null side. The class is final, so
     * instanceof admits only this exact type and the comparison stays symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof DashboardSectionsResponse)) return false;
        DashboardSectionsResponse that = (DashboardSectionsResponse) o;
        return (this.titleLabel == that.titleLabel || (this.titleLabel != null && this.titleLabel.equals(that.titleLabel)))
         && (this.campusSelector == that.campusSelector || (this.campusSelector != null && this.campusSelector.equals(that.campusSelector)))
         && (this.institutionLogoUri == that.institutionLogoUri || (this.institutionLogoUri != null && this.institutionLogoUri.equals(that.institutionLogoUri)))
         && (this.institutionPhotoUri == that.institutionPhotoUri || (this.institutionPhotoUri != null && this.institutionPhotoUri.equals(that.institutionPhotoUri)))
         && (this.sections == that.sections || (this.sections != null && this.sections.equals(that.sections)));
    }

    /**
     * For each field in declaration order, XORs in the field's hash (0 for null) and then
     * multiplies by a constant, letting int overflow wrap. Because every step multiplies, the same
     * value placed in a different field changes the result; equal objects give equal hashes,
     * matching equals().
     */
    @Override
    public int hashCode() {
        int hashCode = 16777619;
        hashCode ^= (titleLabel == null ? 0 : titleLabel.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (campusSelector == null ? 0 : campusSelector.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (institutionLogoUri == null ? 0 : institutionLogoUri.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (institutionPhotoUri == null ? 0 : institutionPhotoUri.hashCode());
        hashCode *= 0x811c9dc5;
        hashCode ^= (sections == null ? 0 : sections.hashCode());
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    /**
     * Prints every field through its own toString, including nested labels and the whole section
     * list; null fields print as "null".
     */
    @Override
    public String toString() {
        return "DashboardSectionsResponse{"
         + "titleLabel=" + titleLabel
         + ", campusSelector=" + campusSelector
         + ", institutionLogoUri=" + institutionLogoUri
         + ", institutionPhotoUri=" + institutionPhotoUri
         + ", sections=" + sections
         + "}";
    }

    /**
     * Delegates to the shared adapter, so writing through the Struct interface and writing through
     * ADAPTER directly produce the same output.
     */
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable collector used by the adapter's read loop and by callers; no field is validated, so
     * build() succeeds even when every field is null.
     */
    public static final class Builder implements StructBuilder<DashboardSectionsResponse> {
        private org.valrivik.plugin.generic.thrift.GenericLabel titleLabel;
        private org.valrivik.plugin.generic.thrift.GenericLabel campusSelector;
        private String institutionLogoUri;
        private String institutionPhotoUri;
        private List<org.valrivik.plugin.generic.thrift.GenericSection> sections;

        public Builder() {
        }

        /**
         * Copies references, not contents; sections is the struct's existing list (the read-only
         * view when the struct came from a builder), so a later build() wraps it once more.
         */
        public Builder(DashboardSectionsResponse struct) {
            this.titleLabel = struct.titleLabel;
            this.campusSelector = struct.campusSelector;
            this.institutionLogoUri = struct.institutionLogoUri;
            this.institutionPhotoUri = struct.institutionPhotoUri;
            this.sections = struct.sections;
        }

        public Builder titleLabel(org.valrivik.plugin.generic.thrift.GenericLabel titleLabel) {
            this.titleLabel = titleLabel;
            return this;
        }

        public Builder campusSelector(org.valrivik.plugin.generic.thrift.GenericLabel campusSelector) {
            this.campusSelector = campusSelector;
            return this;
        }

        public Builder institutionLogoUri(String institutionLogoUri) {
            this.institutionLogoUri = institutionLogoUri;
            return this;
        }

        public Builder institutionPhotoUri(String institutionPhotoUri) {
            this.institutionPhotoUri = institutionPhotoUri;
            return this;
        }

        /**
         * The list is kept by reference, so changes made to it before or after build() show
         * through the built object's sections field.
         */
        public Builder sections(List<org.valrivik.plugin.generic.thrift.GenericSection> sections) {
            this.sections = sections;
            return this;
        }

        @Override
        public DashboardSectionsResponse build() {
            return new DashboardSectionsResponse(this);
        }

        /**
         * Clears all fields back to null so one builder can be reused; the adapter's read does not
         * call this, so a builder passed to read(protocol, builder) keeps any value the stream
         * does not overwrite.
         */
        @Override
        public void reset() {
            this.titleLabel = null;
            this.campusSelector = null;
            this.institutionLogoUri = null;
            this.institutionPhotoUri = null;
            this.sections = null;
        }
    }

    /**
     * Maps the struct to Thrift field ids: 1 titleLabel, 2 campusSelector, 3 institutionLogoUri, 4
     * institutionPhotoUri, 5 sections. The reader matches on the same ids, so changing one here
     * breaks exchange with peers that still use the old id.
     */
    private static final class DashboardSectionsResponseAdapter implements Adapter<DashboardSectionsResponse, Builder> {
        @Override
        public void write(Protocol protocol, DashboardSectionsResponse struct) throws IOException {
            // Null fields are left out entirely, not written as empty values, so a reader sees
            // them as absent and leaves them null.
            protocol.writeStructBegin("DashboardSectionsResponse");
            if (struct.titleLabel != null) {
                protocol.writeFieldBegin("titleLabel", 1, TType.STRUCT);
                org.valrivik.plugin.generic.thrift.GenericLabel.ADAPTER.write(protocol, struct.titleLabel);
                protocol.writeFieldEnd();
            }
            if (struct.campusSelector != null) {
                protocol.writeFieldBegin("campusSelector", 2, TType.STRUCT);
                org.valrivik.plugin.generic.thrift.GenericLabel.ADAPTER.write(protocol, struct.campusSelector);
                protocol.writeFieldEnd();
            }
            if (struct.institutionLogoUri != null) {
                protocol.writeFieldBegin("institutionLogoUri", 3, TType.STRING);
                protocol.writeString(struct.institutionLogoUri);
                protocol.writeFieldEnd();
            }
            if (struct.institutionPhotoUri != null) {
                protocol.writeFieldBegin("institutionPhotoUri", 4, TType.STRING);
                protocol.writeString(struct.institutionPhotoUri);
                protocol.writeFieldEnd();
            }
            if (struct.sections != null) {
                protocol.writeFieldBegin("sections", 5, TType.LIST);
                // Element type and count go before the elements so the reader can presize its list
                // and loop; the count comes from size() here, so the list must not change while it
                // is being written.
                protocol.writeListBegin(TType.STRUCT, struct.sections.size());
                for (org.valrivik.plugin.generic.thrift.GenericSection section : struct.sections) {
                    org.valrivik.plugin.generic.thrift.GenericSection.ADAPTER.write(protocol, section);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence; the reader's loop exits only when it meets
            // this marker.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Reads fields in whatever order they arrive until the stop marker, storing each one into
         * the builder. A field with an unknown id, or with a wire type other than the expected
         * one, is skipped instead of failing, so streams with extra or changed fields can still be
         * read. If an id repeats, the later value replaces the earlier one.
         */
        @Override
        public DashboardSectionsResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRUCT) {
                            org.valrivik.plugin.generic.thrift.GenericLabel titleLabel = org.valrivik.plugin.generic.thrift.GenericLabel.ADAPTER.read(protocol);
                            builder.titleLabel(titleLabel);
                        } else {
                            // A type mismatch skips the value and leaves the builder's titleLabel
                            // as it was; the other cases below handle mismatches the same way.
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.STRUCT) {
                            org.valrivik.plugin.generic.thrift.GenericLabel campusSelector = org.valrivik.plugin.generic.thrift.GenericLabel.ADAPTER.read(protocol);
                            builder.campusSelector(campusSelector);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            String institutionLogoUri = protocol.readString();
                            builder.institutionLogoUri(institutionLogoUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRING) {
                            String institutionPhotoUri = protocol.readString();
                            builder.institutionPhotoUri(institutionPhotoUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.LIST) {
                            // The declared count drives both the presize and the loop: a count of
                            // 0 gives an empty list, not null, and a negative count makes the
                            // ArrayList constructor throw IllegalArgumentException.
                            ListMetadata sections = protocol.readListBegin();
                            List<org.valrivik.plugin.generic.thrift.GenericSection> list = new ArrayList<org.valrivik.plugin.generic.thrift.GenericSection>(sections.size);
                            for (int i = 0; i < sections.size; i++) {
                                org.valrivik.plugin.generic.thrift.GenericSection section;
                                section = org.valrivik.plugin.generic.thrift.GenericSection.ADAPTER.read(protocol);
                                list.add(section);
                            }
                            protocol.readListEnd();
                            builder.sections(list);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Runs after every handled or skipped field, keeping the protocol in step with the
                // field framing.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();

            return builder.build();
        }

        /**
         * Starts from a fresh builder, so every field absent from the stream ends up null.
         */
        @Override
        public DashboardSectionsResponse read(Protocol _protocol) throws IOException {
            return read(_protocol, new Builder());
        }
    }
}
