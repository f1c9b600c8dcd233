/*
 * Holds one dashboard configuration reply as an immutable value and converts it to and from Thrift
 * protocol streams and Android parcels. Values are assembled through the nested Builder, whose
 * build step rejects a missing plugins or banners list. The Thrift adapter reads each field into a
 * fresh or supplied Builder and finishes with build, and writes fields back by numeric id, leaving
 * out null optional ones. The parcel path writes and reads the ten fields by position in one fixed
 * order and calls the private parcel constructor directly.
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
import java.util.Collections;
import java.util.List;

/**
 * Instances are created only by Builder.build or by CREATOR from a parcel; all fields are final,
 * so a changed value means building a new instance, for example via new Builder(existing).
 */
public final class DashboardConfigResponse implements Struct, Parcelable {

    /**
     * Required, thrift id 1; never null when built through the Builder, and wrapped as
     * unmodifiable there, so callers cannot add or remove entries through this reference.
     */
    public final List<DashboardPluginData> plugins;

    /**
     * Required, thrift id 2; follows the same null and wrapping rules as plugins.
     */
    public final List<DashboardBanner> banners;

    public final String searchUrl;

    public final String appTitleOverrideUrl;

    /**
     * Optional, thrift id 9; null means the field was absent, which stays distinct from an empty
     * list both in this field and on the wire.
     */
    public final List<DashboardButton> topBarButtons;

    public final String institutionLogoUri;

    public final String institutionPhotoUri;

    public final String emergencyUrl;

    public final String institutionLogoId;

    public final String institutionPhotoId;

    /**
     * Passed to Parcel.readValue so that list and element classes can be resolved while
     * unparceling.
     */
    private static final ClassLoader CLASS_LOADER = DashboardConfigResponse.class.getClassLoader();

    /**
     * Android calls this to rebuild instances; each new object reads its fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<DashboardConfigResponse> CREATOR = new Parcelable.Creator<DashboardConfigResponse>() {
        @Override
        public DashboardConfigResponse createFromParcel(Parcel source) {
            return new DashboardConfigResponse(source);
        }

        @Override
        public DashboardConfigResponse[] newArray(int size) {
            return new DashboardConfigResponse[size];
        }
    };

    /**
     * A single shared codec with no fields of its own; each read creates its own Builder unless
     * one is passed in.
     */
    public static final Adapter<DashboardConfigResponse, Builder> ADAPTER = new DashboardConfigResponseAdapter();

    /**
     * Lists are wrapped, not copied, so later changes to a list handed to the Builder still show
     * through these fields. Precondition: build has already checked that plugins and banners are
     * non-null, since unmodifiableList throws on null.
     */
    private DashboardConfigResponse(Builder builder) {
        this.plugins = Collections.unmodifiableList(builder.plugins);
        this.banners = Collections.unmodifiableList(builder.banners);
        this.searchUrl = builder.searchUrl;
        this.appTitleOverrideUrl = builder.appTitleOverrideUrl;
        // topBarButtons is the only optional list, so it is checked for null before wrapping to
        // keep absent distinct from empty.
        this.topBarButtons = builder.topBarButtons == null ? null : Collections.unmodifiableList(builder.topBarButtons);
        this.institutionLogoUri = builder.institutionLogoUri;
        this.institutionPhotoUri = builder.institutionPhotoUri;
        this.emergencyUrl = builder.emergencyUrl;
        this.institutionLogoId = builder.institutionLogoId;
        this.institutionPhotoId = builder.institutionPhotoId;
    }

    /**
     * Mutable holder with no synchronization; setters return this for chaining, and nothing is
     * validated until build except that the two required-list setters refuse null.
     */
    public static final class Builder implements StructBuilder<DashboardConfigResponse> {
        private List<DashboardPluginData> plugins;

        private List<DashboardBanner> banners;

        private String searchUrl;

        private String appTitleOverrideUrl;

        private List<DashboardButton> topBarButtons;

        private String institutionLogoUri;

        private String institutionPhotoUri;

        private String emergencyUrl;

        private String institutionLogoId;

        private String institutionPhotoId;

        public Builder() {
        }

        /**
         * Copies references only, so lists taken from an existing value are its unmodifiable
         * wrappers; replace them through the setters rather than changing them in place.
         */
        public Builder(DashboardConfigResponse struct) {
            this.plugins = struct.plugins;
            this.banners = struct.banners;
            this.searchUrl = struct.searchUrl;
            this.appTitleOverrideUrl = struct.appTitleOverrideUrl;
            this.topBarButtons = struct.topBarButtons;
            this.institutionLogoUri = struct.institutionLogoUri;
            this.institutionPhotoUri = struct.institutionPhotoUri;
            this.emergencyUrl = struct.emergencyUrl;
            this.institutionLogoId = struct.institutionLogoId;
            this.institutionPhotoId = struct.institutionPhotoId;
        }

        /**
         * Null is rejected at once with NullPointerException, whereas never calling this setter
         * makes build fail with IllegalStateException instead. An empty list is accepted.
         */
        public Builder plugins(List<DashboardPluginData> plugins) {
            if (plugins == null) {
                throw new NullPointerException("Required field 'plugins' cannot be null");
            }
            this.plugins = plugins;
            return this;
        }

        public Builder banners(List<DashboardBanner> banners) {
            if (banners == null) {
                throw new NullPointerException("Required field 'banners' cannot be null");
            }
            this.banners = banners;
            return this;
        }

        public Builder searchUrl(String searchUrl) {
            this.searchUrl = searchUrl;
            return this;
        }

        public Builder appTitleOverrideUrl(String appTitleOverrideUrl) {
            this.appTitleOverrideUrl = appTitleOverrideUrl;
            return this;
        }

        /**
         * Null is allowed here and means absent; the adapter then omits field 9 entirely.
         */
        public Builder topBarButtons(List<DashboardButton> topBarButtons) {
            this.topBarButtons = topBarButtons;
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

        public Builder emergencyUrl(String emergencyUrl) {
            this.emergencyUrl = emergencyUrl;
            return this;
        }

        public Builder institutionLogoId(String institutionLogoId) {
            this.institutionLogoId = institutionLogoId;
            return this;
        }

        public Builder institutionPhotoId(String institutionPhotoId) {
            this.institutionPhotoId = institutionPhotoId;
            return this;
        }

        /**
         * Checks the two required lists in order, so if both are missing the message names
         * plugins. Every other field may stay null.
         */
        @Override
        public DashboardConfigResponse build() {
            if (plugins == null) {
                throw new IllegalStateException("Required field 'plugins' is missing");
            }
            if (banners == null) {
                throw new IllegalStateException("Required field 'banners' is missing");
            }
            return new DashboardConfigResponse(this);
        }

        /**
         * read(protocol, builder) does not call this, so a builder reused across reads must be
         * reset first, or values from the earlier read remain wherever the new stream lacks a
         * field.
         */
        @Override
        public void reset() {
            this.plugins = null;
            this.banners = null;
            this.searchUrl = null;
            this.appTitleOverrideUrl = null;
            this.topBarButtons = null;
            this.institutionLogoUri = null;
            this.institutionPhotoUri = null;
            this.emergencyUrl = null;
            this.institutionLogoId = null;
            this.institutionPhotoId = null;
        }
    }

    /**
     * Field ids tie writes to reads: read dispatches on the id, not on position, so the write
     * order here can differ from id order without breaking decoding.
     */
    private static final class DashboardConfigResponseAdapter implements Adapter<DashboardConfigResponse, Builder> {
        /**
         * Both required lists are always written, even when empty; each optional field is written
         * only when non-null. Ids go out as 1, 2, 7, 8, 9, 10, 11, 4, 5, 6, which a reader accepts
         * because matching is by id. Each element is encoded by its own type's ADAPTER.
         */
        @Override
        public void write(Protocol protocol, DashboardConfigResponse struct) throws IOException {
            protocol.writeStructBegin("DashboardConfigResponse");
            protocol.writeFieldBegin("plugins", 1, TType.LIST);
            // The size is written before the elements, so the list must not change between this
            // call and the end of the loop.
            protocol.writeListBegin(TType.STRUCT, struct.plugins.size());
            for (DashboardPluginData _item : struct.plugins) {
                DashboardPluginData.ADAPTER.write(protocol, _item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("banners", 2, TType.LIST);
            protocol.writeListBegin(TType.STRUCT, struct.banners.size());
            for (DashboardBanner _item : struct.banners) {
                DashboardBanner.ADAPTER.write(protocol, _item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            // An absent optional string leaves nothing on the wire, and a reader then sees that
            // field as null.
            if (struct.searchUrl != null) {
                protocol.writeFieldBegin("searchUrl", 7, TType.STRING);
                protocol.writeString(struct.searchUrl);
                protocol.writeFieldEnd();
            }
            if (struct.appTitleOverrideUrl != null) {
                protocol.writeFieldBegin("appTitleOverrideUrl", 8, TType.STRING);
                protocol.writeString(struct.appTitleOverrideUrl);
                protocol.writeFieldEnd();
            }
            if (struct.topBarButtons != null) {
                protocol.writeFieldBegin("topBarButtons", 9, TType.LIST);
                protocol.writeListBegin(TType.STRUCT, struct.topBarButtons.size());
                for (DashboardButton _item : struct.topBarButtons) {
                    DashboardButton.ADAPTER.write(protocol, _item);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.institutionLogoUri != null) {
                protocol.writeFieldBegin("institutionLogoUri", 10, TType.STRING);
                protocol.writeString(struct.institutionLogoUri);
                protocol.writeFieldEnd();
            }
            if (struct.institutionPhotoUri != null) {
                protocol.writeFieldBegin("institutionPhotoUri", 11, TType.STRING);
                protocol.writeString(struct.institutionPhotoUri);
                protocol.writeFieldEnd();
            }
            if (struct.emergencyUrl != null) {
                protocol.writeFieldBegin("emergencyUrl", 4, TType.STRING);
                protocol.writeString(struct.emergencyUrl);
                protocol.writeFieldEnd();
            }
            if (struct.institutionLogoId != null) {
                protocol.writeFieldBegin("institutionLogoId", 5, TType.STRING);
                protocol.writeString(struct.institutionLogoId);
                protocol.writeFieldEnd();
            }
            if (struct.institutionPhotoId != null) {
                protocol.writeFieldBegin("institutionPhotoId", 6, TType.STRING);
                protocol.writeString(struct.institutionPhotoId);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the struct; read loops until it meets this marker.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Loops over fields until the stop marker, filling the builder. A field whose id is known
         * but whose wire type differs, or whose id is unknown, is skipped rather than failing. A
         * field seen twice keeps its last value because the setters overwrite. Example: a stream
         * holding only field 1 with a two-element list, then stop, ends with build throwing
         * IllegalStateException for banners.
         */
        @Override
        public DashboardConfigResponse read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // The stop check must come before the id switch, since a stop header ends the
                // field list rather than naming a field.
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.LIST) {
                            ListMetadata listMetadata = protocol.readListBegin();
                            List<DashboardPluginData> plugins = new ArrayList<DashboardPluginData>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; ++i) {
                                DashboardPluginData _item = DashboardPluginData.ADAPTER.read(protocol);
                                plugins.add(_item);
                            }
                            protocol.readListEnd();
                            // Passing the new list to the setter keeps the non-null rule; a wire
                            // list of size 0 sets an empty but valid list.
                            builder.plugins(plugins);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.LIST) {
                            ListMetadata listMetadata = protocol.readListBegin();
                            List<DashboardBanner> banners = new ArrayList<DashboardBanner>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; ++i) {
                                DashboardBanner _item = DashboardBanner.ADAPTER.read(protocol);
                                banners.add(_item);
                            }
                            protocol.readListEnd();
                            builder.banners(banners);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 7:
                        if (field.typeId == TType.STRING) {
                            String searchUrl = protocol.readString();
                            builder.searchUrl(searchUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 8:
                        if (field.typeId == TType.STRING) {
                            String appTitleOverrideUrl = protocol.readString();
                            builder.appTitleOverrideUrl(appTitleOverrideUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 9:
                        if (field.typeId == TType.LIST) {
                            ListMetadata listMetadata = protocol.readListBegin();
                            List<DashboardButton> topBarButtons = new ArrayList<DashboardButton>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; ++i) {
                                DashboardButton _item = DashboardButton.ADAPTER.read(protocol);
                                topBarButtons.add(_item);
                            }
                            protocol.readListEnd();
                            builder.topBarButtons(topBarButtons);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 10:
                        if (field.typeId == TType.STRING) {
                            String institutionLogoUri = protocol.readString();
                            builder.institutionLogoUri(institutionLogoUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 11:
                        if (field.typeId == TType.STRING) {
                            String institutionPhotoUri = protocol.readString();
                            builder.institutionPhotoUri(institutionPhotoUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRING) {
                            String emergencyUrl = protocol.readString();
                            builder.emergencyUrl(emergencyUrl);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.STRING) {
                            String institutionLogoId = protocol.readString();
                            builder.institutionLogoId(institutionLogoId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == TType.STRING) {
                            String institutionPhotoId = protocol.readString();
                            builder.institutionPhotoId(institutionPhotoId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    // Unknown ids are skipped according to their wire type, so the stream stays
                    // aligned on the next field header.
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                // Each field header is closed here, skipped ones included, before the next header
                // is read.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Required-field checks run only here, after the whole struct has been consumed.
            return builder.build();
        }

        /**
         * Uses a fresh Builder, so no values carry over between reads on this path.
         */
        @Override
        public DashboardConfigResponse read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    /**
     * Ten values go out in a fixed order that the parcel constructor reads back one by one;
     * adding, removing or reordering a field here needs the same change there. Null optional
     * fields are written as nulls, so positions stay aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(plugins);
        dest.writeValue(banners);
        dest.writeValue(searchUrl);
        dest.writeValue(appTitleOverrideUrl);
        dest.writeValue(topBarButtons);
        dest.writeValue(institutionLogoUri);
        dest.writeValue(institutionPhotoUri);
        dest.writeValue(emergencyUrl);
        dest.writeValue(institutionLogoId);
        dest.writeValue(institutionPhotoId);
    }

    /**
     * Bypasses the Builder, so no required-field check runs and lists are stored as readValue
     * returns them, without the unmodifiable wrapping. The casts are unchecked; a parcel written
     * in another field order would fail with ClassCastException or put values into the wrong
     * fields.
     */
    @SuppressWarnings("unchecked")
    private DashboardConfigResponse(Parcel in) {
        this.plugins = (List<DashboardPluginData>) in.readValue(CLASS_LOADER);
        this.banners = (List<DashboardBanner>) in.readValue(CLASS_LOADER);
        this.searchUrl = (String) in.readValue(CLASS_LOADER);
        this.appTitleOverrideUrl = (String) in.readValue(CLASS_LOADER);
        this.topBarButtons = (List<DashboardButton>) in.readValue(CLASS_LOADER);
        this.institutionLogoUri = (String) in.readValue(CLASS_LOADER);
        this.institutionPhotoUri = (String) in.readValue(CLASS_LOADER);
        this.emergencyUrl = (String) in.readValue(CLASS_LOADER);
        this.institutionLogoId = (String) in.readValue(CLASS_LOADER);
        this.institutionPhotoId = (String) in.readValue(CLASS_LOADER);
    }

    /**
     * Zero means the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two values are equal when every field matches by equals, with two nulls counting as equal
     * for the optional fields.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardConfigResponse)) return false;
        DashboardConfigResponse o = (DashboardConfigResponse) other;
        // plugins and banners are dereferenced on this side without a null check, relying on the
        // Builder guarantee that both are set.
        return (this.plugins == o.plugins || this.plugins.equals(o.plugins))
            && (this.banners == o.banners || this.banners.equals(o.banners))
            && (this.searchUrl == o.searchUrl || (this.searchUrl != null && this.searchUrl.equals(o.searchUrl)))
            && (this.appTitleOverrideUrl == o.appTitleOverrideUrl || (this.appTitleOverrideUrl != null && this.appTitleOverrideUrl.equals(o.appTitleOverrideUrl)))
            && (this.topBarButtons == o.topBarButtons || (this.topBarButtons != null && this.topBarButtons.equals(o.topBarButtons)))
            && (this.institutionLogoUri == o.institutionLogoUri || (this.institutionLogoUri != null && this.institutionLogoUri.equals(o.institutionLogoUri)))
            && (this.institutionPhotoUri == o.institutionPhotoUri || (this.institutionPhotoUri != null && this.institutionPhotoUri.equals(o.institutionPhotoUri)))
            && (this.emergencyUrl == o.emergencyUrl || (this.emergencyUrl != null && this.emergencyUrl.equals(o.emergencyUrl)))
            && (this.institutionLogoId == o.institutionLogoId || (this.institutionLogoId != null && this.institutionLogoId.equals(o.institutionLogoId)))
            && (this.institutionPhotoId == o.institutionPhotoId || (this.institutionPhotoId != null && this.institutionPhotoId.equals(o.institutionPhotoId)));
    }

    /**
     * Starts from a fixed seed, then for each field XORs in that field's hash, or 0 for null, and
     * multiplies by a fixed constant, so field order affects the result; int multiplication wraps
     * on overflow. Example: with every optional field null, those steps only multiply. Values
     * equal under equals get equal hashes, since the same ten fields feed both methods.
     */
    @Override
    public int hashCode() {
        int h = 16777619;
        h ^= this.plugins.hashCode();
        h *= 0x811c9dc5;
        h ^= this.banners.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.searchUrl == null) ? 0 : this.searchUrl.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.appTitleOverrideUrl == null) ? 0 : this.appTitleOverrideUrl.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.topBarButtons == null) ? 0 : this.topBarButtons.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.institutionLogoUri == null) ? 0 : this.institutionLogoUri.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.institutionPhotoUri == null) ? 0 : this.institutionPhotoUri.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.emergencyUrl == null) ? 0 : this.emergencyUrl.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.institutionLogoId == null) ? 0 : this.institutionLogoId.hashCode();
        h *= 0x811c9dc5;
        h ^= (this.institutionPhotoId == null) ? 0 : this.institutionPhotoId.hashCode();
        h *= 0x811c9dc5;
        return h;
    }

    /**
     * Lists print through their own toString; null optional fields appear as the text null.
     */
    @Override
    public String toString() {
        return "DashboardConfigResponse{"
            + "plugins=" + plugins
            + ", banners=" + banners
            + ", searchUrl=" + searchUrl
            + ", appTitleOverrideUrl=" + appTitleOverrideUrl
            + ", topBarButtons=" + topBarButtons
            + ", institutionLogoUri=" + institutionLogoUri
            + ", institutionPhotoUri=" + institutionPhotoUri
            + ", emergencyUrl=" + emergencyUrl
            + ", institutionLogoId=" + institutionLogoId
            + ", institutionPhotoId=" + institutionPhotoId
            + "}";
    }

    /**
     * Produces the same encoding as calling ADAPTER.write with this instance.
     */
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }
}
