/*
 * Immutable banner record that crosses two boundaries: Thrift encoding through the nested adapter
 * held in ADAPTER, and Android Parcel bundling through CREATOR and writeToParcel. Builder is the
 * normal way to make one, and its build() insists on text; the other eight fields may be null. On
 * the wire each field is tagged with a numeric id, so the adapter writes in declaration order but
 * reads fields in any order, dispatching by id and skipping ones it does not know. equals,
 * hashCode and toString take all nine fields into account.
 */
package org.valrivik.plugin.dashboard.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class DashboardBanner implements Struct, Parcelable {
    /**
     * Passed to every Parcel.readValue call so the Parcel can resolve the classes of the values it
     * reads back, such as the purpose enum.
     */
    private static final ClassLoader CLASS_LOADER = DashboardBanner.class.getClassLoader();
    /**
     * Required by the Parcelable contract; createFromParcel hands the Parcel to the private
     * constructor, which must read in writeToParcel's order.
     */
    public static final Parcelable.Creator<DashboardBanner> CREATOR = new Parcelable.Creator<DashboardBanner>() {
        @Override
        public DashboardBanner createFromParcel(Parcel in) {
            return new DashboardBanner(in);
        }

        @Override
        public DashboardBanner[] newArray(int size) {
            return new DashboardBanner[size];
        }
    };

    /**
     * Shared codec with no state of its own; callers encode with ADAPTER.write and decode with its
     * read methods.
     */
    public static final Adapter<DashboardBanner, Builder> ADAPTER = new DashboardBannerAdapter();

    public final String id;

    public final String title;

    /**
     * The only required field: Builder rejects null for it and the adapter writes it
     * unconditionally, as Thrift field 1.
     */
    public final String text;

    public final String url;

    /**
     * Goes on the wire as its int value in field 3; decoding an int that matches no constant fails
     * the whole read.
     */
    public final DashboardBannerPurpose purpose;

    public final String thumbnailUri;

    /**
     * Boxed so that absent (null) stays distinct from false; the adapter writes it only when
     * non-null.
     */
    public final Boolean showInSettings;

    public final Boolean requestCriticalEmergencyNotifPermission;

    public final String backgroundThemedColor;

    /**
     * Copies the builder's current values; reached only through build(), which has already checked
     * text.
     */
    private DashboardBanner(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.text = builder.text;
        this.url = builder.url;
        this.purpose = builder.purpose;
        this.thumbnailUri = builder.thumbnailUri;
        this.showInSettings = builder.showInSettings;
        this.requestCriticalEmergencyNotifPermission = builder.requestCriticalEmergencyNotifPermission;
        this.backgroundThemedColor = builder.backgroundThemedColor;
    }

    /**
     * Delegates to ADAPTER so the struct and its adapter share one encoding.
     */
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field in
     * one without the other shifts every following value, so the casts fail or put data in the
     * wrong field.
     */
    private DashboardBanner(Parcel parcel) {
        ClassLoader cl = CLASS_LOADER;
        id = (String) parcel.readValue(cl);
        title = (String) parcel.readValue(cl);
        text = (String) parcel.readValue(cl);
        url = (String) parcel.readValue(cl);
        purpose = (DashboardBannerPurpose) parcel.readValue(cl);
        thumbnailUri = (String) parcel.readValue(cl);
        showInSettings = (Boolean) parcel.readValue(cl);
        requestCriticalEmergencyNotifPermission = (Boolean) parcel.readValue(cl);
        backgroundThemedColor = (String) parcel.readValue(cl);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue tags each value with its type, so null fields survive the round trip as null.
        parcel.writeValue(id);
        parcel.writeValue(title);
        parcel.writeValue(text);
        parcel.writeValue(url);
        parcel.writeValue(purpose);
        parcel.writeValue(thumbnailUri);
        parcel.writeValue(showInSettings);
        parcel.writeValue(requestCriticalEmergencyNotifPermission);
        parcel.writeValue(backgroundThemedColor);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares field by field in declaration order, a nullable field matching when both sides are
     * null or equals() holds; the first mismatch drops through to the final return false.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Because the class is final, instanceof accepts only DashboardBanner itself.
        if (!(o instanceof DashboardBanner)) {
            return false;
        }
        DashboardBanner that = (DashboardBanner) o;
        String id = this.id;
        String id2 = that.id;
        if ((id == id2 || (id != null && id.equals(id2)))) {
            String title = this.title;
            String title2 = that.title;
            if ((title == title2 || (title != null && title.equals(title2)))) {
                String text = this.text;
                String text2 = that.text;
                if ((text == text2 || text.equals(text2))) {
                    String url = this.url;
                    String url2 = that.url;
                    if ((url == url2 || (url != null && url.equals(url2)))) {
                        DashboardBannerPurpose purpose = this.purpose;
                        DashboardBannerPurpose purpose2 = that.purpose;
                        if ((purpose == purpose2 || (purpose != null && purpose.equals(purpose2)))) {
                            String thumbnailUri = this.thumbnailUri;
                            String thumbnailUri2 = that.thumbnailUri;
                            if ((thumbnailUri == thumbnailUri2 || (thumbnailUri != null && thumbnailUri.equals(thumbnailUri2)))) {
                                Boolean showInSettings = this.showInSettings;
                                Boolean showInSettings2 = that.showInSettings;
                                if ((showInSettings == showInSettings2 || (showInSettings != null && showInSettings.equals(showInSettings2)))) {
                                    Boolean reqNotif = this.requestCriticalEmergencyNotifPermission;
                                    Boolean reqNotif2 = that.requestCriticalEmergencyNotifPermission;
                                    if ((reqNotif == reqNotif2 || (reqNotif != null && reqNotif.equals(reqNotif2)))) {
                                        String backgroundThemedColor = this.backgroundThemedColor;
                                        String backgroundThemedColor2 = that.backgroundThemedColor;
                                        return (backgroundThemedColor == backgroundThemedColor2 || (backgroundThemedColor != null && backgroundThemedColor.equals(backgroundThemedColor2)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from one constant and, for each field in declaration order, xors in that field's
        // hash and multiplies by a second constant, letting int overflow wrap; a null field xors
        // in 0. Worked case: a null url and an empty url both xor in 0, since "".hashCode() is 0,
        // so they hash alike while equals still tells them apart.
        int _hash = 16777619;
        _hash = (_hash ^ (this.id == null ? 0 : this.id.hashCode())) * -2128831035;
        _hash = (_hash ^ (this.title == null ? 0 : this.title.hashCode())) * -2128831035;
        _hash = (_hash ^ this.text.hashCode()) * -2128831035;
        _hash = (_hash ^ (this.url == null ? 0 : this.url.hashCode())) * -2128831035;
        _hash = (_hash ^ (this.purpose == null ? 0 : this.purpose.hashCode())) * -2128831035;
        _hash = (_hash ^ (this.thumbnailUri == null ? 0 : this.thumbnailUri.hashCode())) * -2128831035;
        _hash = (_hash ^ (this.showInSettings == null ? 0 : this.showInSettings.hashCode())) * -2128831035;
        _hash = (_hash ^ (this.requestCriticalEmergencyNotifPermission == null ? 0 : this.requestCriticalEmergencyNotifPermission.hashCode())) * -2128831035;
        _hash = (_hash ^ (this.backgroundThemedColor == null ? 0 : this.backgroundThemedColor.hashCode())) * -2128831035;
        return _hash;
    }

    public String toString() {
        return "DashboardBanner{"
                + "id=" + id
                + ", title=" + title
                + ", text=" + text
                + ", url=" + url
                + ", purpose=" + purpose
                + ", thumbnailUri=" + thumbnailUri
                + ", showInSettings=" + showInSettings
                + ", requestCriticalEmergencyNotifPermission=" + requestCriticalEmergencyNotifPermission
                + ", backgroundThemedColor=" + backgroundThemedColor
                + "}";
    }

    /**
     * Encodes only the fields that are set and decodes into a Builder; the field ids and Thrift
     * type codes (11 string, 8 i32, 2 bool) used in write must match those checked in read.
     */
    private static final class DashboardBannerAdapter implements Adapter<DashboardBanner, Builder> {
        @Override
        public void write(Protocol protocol, DashboardBanner struct) throws IOException {
            // Fields go out in declaration order, not id order; a reader matches them by id, so
            // the order carries no meaning.
            protocol.writeStructBegin("DashboardBanner");
            // Optional fields are left out entirely when null, so a reader sees them as absent and
            // leaves the builder's value for them untouched.
            if (struct.id != null) {
                protocol.writeFieldBegin("id", 9, (byte) 11);
                protocol.writeString(struct.id);
                protocol.writeFieldEnd();
            }
            if (struct.title != null) {
                protocol.writeFieldBegin("title", 5, (byte) 11);
                protocol.writeString(struct.title);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldBegin("text", 1, (byte) 11);
            protocol.writeString(struct.text);
            protocol.writeFieldEnd();
            if (struct.url != null) {
                protocol.writeFieldBegin("url", 2, (byte) 11);
                protocol.writeString(struct.url);
                protocol.writeFieldEnd();
            }
            if (struct.purpose != null) {
                protocol.writeFieldBegin("purpose", 3, (byte) 8);
                // Only the enum's int value is written; read() maps it back with findByValue.
                protocol.writeI32(struct.purpose.value);
                protocol.writeFieldEnd();
            }
            if (struct.thumbnailUri != null) {
                protocol.writeFieldBegin("thumbnailUri", 4, (byte) 11);
                protocol.writeString(struct.thumbnailUri);
                protocol.writeFieldEnd();
            }
            if (struct.showInSettings != null) {
                protocol.writeFieldBegin("showInSettings", 8, (byte) 2);
                protocol.writeBool(struct.showInSettings);
                protocol.writeFieldEnd();
            }
            if (struct.requestCriticalEmergencyNotifPermission != null) {
                protocol.writeFieldBegin("requestCriticalEmergencyNotifPermission", 10, (byte) 2);
                protocol.writeBool(struct.requestCriticalEmergencyNotifPermission);
                protocol.writeFieldEnd();
            }
            if (struct.backgroundThemedColor != null) {
                protocol.writeFieldBegin("backgroundThemedColor", 11, (byte) 11);
                protocol.writeString(struct.backgroundThemedColor);
                protocol.writeFieldEnd();
            }
            // The stop marker, type 0, ends the field list; read() loops until it sees it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Fills the given builder and returns build(), so fields missing from the input keep
         * whatever the builder already held, and input with no text ends in IllegalStateException.
         */
        @Override
        public DashboardBanner read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata schemeField = protocol.readFieldBegin();
                // Type id 0 is the stop marker that writeFieldStop emits.
                if (schemeField.typeId == 0) {
                    break;
                }
                // Dispatch by field id; a known id arriving with the wrong type is skipped rather
                // than rejected, so the builder keeps its prior value for that field.
                switch (schemeField.fieldId) {
                    case 1: {
                        if (schemeField.typeId == 11) {
                            String text = protocol.readString();
                            builder.text(text);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 2: {
                        if (schemeField.typeId == 11) {
                            String url = protocol.readString();
                            builder.url(url);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 3: {
                        if (schemeField.typeId == 8) {
                            int value = protocol.readI32();
                            DashboardBannerPurpose purpose = DashboardBannerPurpose.findByValue(value);
                            // Unlike an unknown field id, an i32 that findByValue maps to no
                            // constant aborts the whole read with a PROTOCOL_ERROR.
                            if (purpose == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type DashboardBannerPurpose: " + value);
                            }
                            builder.purpose(purpose);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 4: {
                        if (schemeField.typeId == 11) {
                            String thumbnailUri = protocol.readString();
                            builder.thumbnailUri(thumbnailUri);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 5: {
                        if (schemeField.typeId == 11) {
                            String title = protocol.readString();
                            builder.title(title);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 8: {
                        if (schemeField.typeId == 2) {
                            // Read as a primitive and boxed into the builder, so a field present
                            // on the wire never decodes to null.
                            boolean showInSettings = protocol.readBool();
                            builder.showInSettings(showInSettings);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 9: {
                        if (schemeField.typeId == 11) {
                            String id = protocol.readString();
                            builder.id(id);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 10: {
                        if (schemeField.typeId == 2) {
                            boolean requestCriticalEmergencyNotifPermission = protocol.readBool();
                            builder.requestCriticalEmergencyNotifPermission(requestCriticalEmergencyNotifPermission);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    case 11: {
                        if (schemeField.typeId == 11) {
                            String backgroundThemedColor = protocol.readString();
                            builder.backgroundThemedColor(backgroundThemedColor);
                        } else {
                            ProtocolUtil.skip(protocol, schemeField.typeId);
                        }
                        break;
                    }

                    // Ids with no case here, including 6 and 7, are skipped whole, so input
                    // carrying extra fields still decodes.
                    default: {
                        ProtocolUtil.skip(protocol, schemeField.typeId);
                        break;
                    }
                }
                // Each field, whether read or skipped, is closed before the next readFieldBegin.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        /**
         * Starts from an empty builder, so every field absent from the input ends up null and a
         * missing text fails in build().
         */
        public DashboardBanner read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }

    /**
     * Mutable staging area for a banner; setters return this for chaining, and only text is
     * checked, both in its setter and in build().
     */
    public static final class Builder implements StructBuilder<DashboardBanner> {
        private String id;

        private String title;

        private String text;

        private String url;

        private DashboardBannerPurpose purpose;

        private String thumbnailUri;

        private Boolean showInSettings;

        private Boolean requestCriticalEmergencyNotifPermission;

        private String backgroundThemedColor;

        public Builder() {
        }

        /**
         * Starts from an existing banner's values, the way to derive a changed copy, since the
         * banner's own fields are final.
         */
        public Builder(DashboardBanner struct) {
            this.id = struct.id;
            this.title = struct.title;
            this.text = struct.text;
            this.url = struct.url;
            this.purpose = struct.purpose;
            this.thumbnailUri = struct.thumbnailUri;
            this.showInSettings = struct.showInSettings;
            this.requestCriticalEmergencyNotifPermission = struct.requestCriticalEmergencyNotifPermission;
            this.backgroundThemedColor = struct.backgroundThemedColor;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Fails at once with NullPointerException on null, while a text that is simply never set
         * is caught later by build() with IllegalStateException.
         */
        public Builder text(String text) {
            if (text == null) {
                throw new NullPointerException("Required field 'text' cannot be null");
            }
            this.text = text;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder purpose(DashboardBannerPurpose purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder thumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder showInSettings(Boolean showInSettings) {
            this.showInSettings = showInSettings;
            return this;
        }

        public Builder requestCriticalEmergencyNotifPermission(Boolean requestCriticalEmergencyNotifPermission) {
            this.requestCriticalEmergencyNotifPermission = requestCriticalEmergencyNotifPermission;
            return this;
        }

        public Builder backgroundThemedColor(String backgroundThemedColor) {
            this.backgroundThemedColor = backgroundThemedColor;
            return this;
        }

        /**
         * Clears every field back to null so the same builder can be reused for another struct;
         * after reset, build() fails until text is set again.
         */
        @Override
        public void reset() {
            this.id = null;
            this.title = null;
            this.text = null;
            this.url = null;
            this.purpose = null;
            this.thumbnailUri = null;
            this.showInSettings = null;
            this.requestCriticalEmergencyNotifPermission = null;
            this.backgroundThemedColor = null;
        }

        /**
         * Only text is validated; any other field may still be null in the result.
         */
        public DashboardBanner build() {
            if (text == null) {
                throw new IllegalStateException("Required field 'text' is missing");
            }
            return new DashboardBanner(this);
        }
    }
}
