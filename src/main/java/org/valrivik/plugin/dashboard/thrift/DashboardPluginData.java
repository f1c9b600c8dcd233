/*
 * Holds one dashboard plugin's description as an immutable value and moves it across two channels:
 * Thrift protocols through the static ADAPTER, and Android Parcels through CREATOR and
 * writeToParcel. Instances come only from Builder.build, which rejects a missing pluginId,
 * localizedName or uri, or from the Parcel constructor, which reads the nine fields back in the
 * order writeToParcel wrote them. The adapter's read fills a Builder field by field and calls
 * build at the end, so decoded data goes through the same required-field checks. Optional fields
 * stay null when absent and are then left out of the Thrift output.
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

public final class DashboardPluginData implements Struct, Parcelable {
    /**
     * Passed to every Parcel.readValue call so that nested values, such as the elements of the
     * widget list, resolve their classes through this class's loader.
     */
    private static final ClassLoader CLASS_LOADER = DashboardPluginData.class.getClassLoader();

    /**
     * Android looks this field up by name to rebuild instances from a Parcel; createFromParcel
     * hands the Parcel to the private Parcel constructor.
     */
    public static final Parcelable.Creator<DashboardPluginData> CREATOR = new Parcelable.Creator<DashboardPluginData>() {
        @Override
        public DashboardPluginData createFromParcel(Parcel source) {
            return new DashboardPluginData(source);
        }

        @Override
        public DashboardPluginData[] newArray(int size) {
            return new DashboardPluginData[size];
        }
    };

    /**
     * The adapter holds no state, so this one instance serves every encode and decode;
     * write(Protocol) routes through it.
     */
    public static final Adapter<DashboardPluginData, Builder> ADAPTER = new DashboardPluginDataAdapter();

    /**
     * Required, together with localizedName and uri: Builder.build refuses to create an instance
     * while any of the three is null.
     */
    public final String pluginId;

    public final String localizedName;

    public final String uri;

    /**
     * From here on the fields are optional and may be null; null means absent, and such a field is
     * then omitted from the Thrift output.
     */
    public final String thumbnailUri;

    public final String badge;

    /**
     * When built through Builder this is a read-only view; a Parcel-built instance holds whatever
     * list readValue returned.
     */
    public final List<DashboardWidgetTemplate> widgets;

    public final String defaultWidgetId;

    public final Boolean disableShowAsMenuItem;

    public final Boolean disableHideEntry;

    @SuppressWarnings("unchecked")
    private DashboardPluginData(Parcel in) {
        this.pluginId = (String) in.readValue(CLASS_LOADER);
        this.localizedName = (String) in.readValue(CLASS_LOADER);
        this.uri = (String) in.readValue(CLASS_LOADER);
        this.thumbnailUri = (String) in.readValue(CLASS_LOADER);
        this.badge = (String) in.readValue(CLASS_LOADER);
        this.widgets = (List<DashboardWidgetTemplate>) in.readValue(CLASS_LOADER);
        this.defaultWidgetId = (String) in.readValue(CLASS_LOADER);
        this.disableShowAsMenuItem = (Boolean) in.readValue(CLASS_LOADER);
        this.disableHideEntry = (Boolean) in.readValue(CLASS_LOADER);
    }

    private DashboardPluginData(Builder builder) {
        this.pluginId = builder.pluginId;
        this.localizedName = builder.localizedName;
        this.uri = builder.uri;
        this.thumbnailUri = builder.thumbnailUri;
        this.badge = builder.badge;
        // Wraps rather than copies, so later changes to the list passed to Builder.widgets still
        // show through this read-only view.
        this.widgets = builder.widgets == null ? null : Collections.unmodifiableList(builder.widgets);
        this.defaultWidgetId = builder.defaultWidgetId;
        this.disableShowAsMenuItem = builder.disableShowAsMenuItem;
        this.disableHideEntry = builder.disableHideEntry;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.pluginId);
        dest.writeValue(this.localizedName);
        dest.writeValue(this.uri);
        dest.writeValue(this.thumbnailUri);
        dest.writeValue(this.badge);
        dest.writeValue(this.widgets);
        dest.writeValue(this.defaultWidgetId);
        dest.writeValue(this.disableShowAsMenuItem);
        dest.writeValue(this.disableHideEntry);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof DashboardPluginData)) return false;
        DashboardPluginData o = (DashboardPluginData) other;
        return (this.pluginId == o.pluginId || this.pluginId.equals(o.pluginId))
                && (this.localizedName == o.localizedName || this.localizedName.equals(o.localizedName))
                && (this.uri == o.uri || this.uri.equals(o.uri))
                && (this.thumbnailUri == o.thumbnailUri || (this.thumbnailUri != null && this.thumbnailUri.equals(o.thumbnailUri)))
                && (this.badge == o.badge || (this.badge != null && this.badge.equals(o.badge)))
                && (this.widgets == o.widgets || (this.widgets != null && this.widgets.equals(o.widgets)))
                && (this.defaultWidgetId == o.defaultWidgetId || (this.defaultWidgetId != null && this.defaultWidgetId.equals(o.defaultWidgetId)))
                && (this.disableShowAsMenuItem == o.disableShowAsMenuItem || (this.disableShowAsMenuItem != null && this.disableShowAsMenuItem.equals(o.disableShowAsMenuItem)))
                && (this.disableHideEntry == o.disableHideEntry || (this.disableHideEntry != null && this.disableHideEntry.equals(o.disableHideEntry)));
    }

    @Override
    public int hashCode() {
        int h = 16777619;
        h ^= this.pluginId.hashCode();
        h *= 0x811c9dc5;

        h ^= this.localizedName.hashCode();
        h *= 0x811c9dc5;

        h ^= this.uri.hashCode();
        h *= 0x811c9dc5;

        h ^= this.thumbnailUri == null ? 0 : this.thumbnailUri.hashCode();
        h *= 0x811c9dc5;

        h ^= this.badge == null ? 0 : this.badge.hashCode();
        h *= 0x811c9dc5;

        h ^= this.widgets == null ? 0 : this.widgets.hashCode();
        h *= 0x811c9dc5;

        h ^= this.defaultWidgetId == null ? 0 : this.defaultWidgetId.hashCode();
        h *= 0x811c9dc5;

        h ^= this.disableShowAsMenuItem == null ? 0 : this.disableShowAsMenuItem.hashCode();
        h *= 0x811c9dc5;

        h ^= this.disableHideEntry == null ? 0 : this.disableHideEntry.hashCode();
        h *= 0x811c9dc5;

        return h;
    }

    @Override
    public String toString() {
        return "DashboardPluginData{"
                + "pluginId=" + pluginId + ", "
                + "localizedName=" + localizedName + ", "
                + "uri=" + uri + ", "
                + "thumbnailUri=" + thumbnailUri + ", "
                + "badge=" + badge + ", "
                + "widgets=" + widgets + ", "
                + "defaultWidgetId=" + defaultWidgetId + ", "
                + "disableShowAsMenuItem=" + disableShowAsMenuItem + ", "
                + "disableHideEntry=" + disableHideEntry
                + "}";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Encodes and decodes one struct; it keeps no fields of its own.
     */
    private static final class DashboardPluginDataAdapter implements Adapter<DashboardPluginData, Builder> {
        @Override
        @SuppressWarnings({"unchecked", "UnusedAssignment"})
        public void write(Protocol protocol, DashboardPluginData struct) throws IOException {
            protocol.writeStructBegin("DashboardPluginData");
            // read matches on field ids, not names or write order. The type byte written here must
            // agree with the TType that read checks for the same id, or read skips the value.
            protocol.writeFieldBegin("pluginId", 1, (byte) 11);
            protocol.writeString(struct.pluginId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("localizedName", 2, (byte) 11);
            protocol.writeString(struct.localizedName);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("uri", 3, (byte) 11);
            protocol.writeString(struct.uri);
            protocol.writeFieldEnd();
            // thumbnailUri carries id 10 yet is written before badge (id 5); read dispatches by
            // id, so this order has no effect on decoding.
            if (struct.thumbnailUri != null) {
                protocol.writeFieldBegin("thumbnailUri", 10, (byte) 11);
                protocol.writeString(struct.thumbnailUri);
                protocol.writeFieldEnd();
            }
            if (struct.badge != null) {
                protocol.writeFieldBegin("badge", 5, (byte) 11);
                protocol.writeString(struct.badge);
                protocol.writeFieldEnd();
            }
            if (struct.widgets != null) {
                protocol.writeFieldBegin("widgets", 6, (byte) 15);
                // The list header records the element type byte and the count; read uses the count
                // to size its ArrayList and bound its loop. Each element is then written by
                // DashboardWidgetTemplate's adapter.
                protocol.writeListBegin((byte) 12, struct.widgets.size());
                for (DashboardWidgetTemplate v : struct.widgets) {
                    DashboardWidgetTemplate.ADAPTER.write(protocol, v);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.defaultWidgetId != null) {
                protocol.writeFieldBegin("defaultWidgetId", 7, (byte) 11);
                protocol.writeString(struct.defaultWidgetId);
                protocol.writeFieldEnd();
            }
            if (struct.disableShowAsMenuItem != null) {
                protocol.writeFieldBegin("disableShowAsMenuItem", 8, (byte) 2);
                protocol.writeBool(struct.disableShowAsMenuItem);
                protocol.writeFieldEnd();
            }
            if (struct.disableHideEntry != null) {
                protocol.writeFieldBegin("disableHideEntry", 9, (byte) 2);
                protocol.writeBool(struct.disableHideEntry);
                protocol.writeFieldEnd();
            }
            // The read loop stops only at this marker, so it must come last, after every field.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        @SuppressWarnings({"unchecked", "UnusedAssignment"})
        public DashboardPluginData read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1: {
                        if (field.typeId == TType.STRING) {
                            String _pluginId = protocol.readString();
                            builder.pluginId(_pluginId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 2: {
                        if (field.typeId == TType.STRING) {
                            String _localizedName = protocol.readString();
                            builder.localizedName(_localizedName);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 3: {
                        if (field.typeId == TType.STRING) {
                            String _uri = protocol.readString();
                            builder.uri(_uri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 10: {
                        if (field.typeId == TType.STRING) {
                            String _thumbnailUri = protocol.readString();
                            builder.thumbnailUri(_thumbnailUri);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 5: {
                        if (field.typeId == TType.STRING) {
                            String _badge = protocol.readString();
                            builder.badge(_badge);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 6: {
                        if (field.typeId == TType.LIST) {
                            ListMetadata list1 = protocol.readListBegin();
                            // Example: a header with size 3 gives an ArrayList with capacity 3 and
                            // exactly three element reads; readListEnd then keeps the protocol
                            // position in step.
                            List<DashboardWidgetTemplate> _widgets = new ArrayList<>(list1.size);
                            DashboardWidgetTemplate _list1_item;
                            for (int i_list1 = 0; i_list1 < list1.size; i_list1++) {
                                _list1_item = DashboardWidgetTemplate.ADAPTER.read(protocol);
                                _widgets.add(_list1_item);
                            }
                            protocol.readListEnd();
                            builder.widgets(_widgets);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 7: {
                        if (field.typeId == TType.STRING) {
                            String _defaultWidgetId = protocol.readString();
                            builder.defaultWidgetId(_defaultWidgetId);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 8: {
                        if (field.typeId == TType.BOOL) {
                            Boolean _disableShowAsMenuItem = protocol.readBool();
                            builder.disableShowAsMenuItem(_disableShowAsMenuItem);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    case 9: {
                        if (field.typeId == TType.BOOL) {
                            Boolean _disableHideEntry = protocol.readBool();
                            builder.disableHideEntry(_disableHideEntry);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                    }
                    break;
                    default: {
                        ProtocolUtil.skip(protocol, field.typeId);
                    }
                    break;
                }
                // Called after every field, including skipped and unknown ones, so each
                // readFieldBegin is paired with an end.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public DashboardPluginData read(Protocol protocol) throws IOException {
            // Uses a fresh Builder, so no values from an earlier decode carry over.
            return read(protocol, new Builder());
        }
    }

    /**
     * Setters return this for chaining. Required setters reject null at once with
     * NullPointerException, while build reports a required field that was never set with
     * IllegalStateException.
     */
    public static final class Builder implements StructBuilder<DashboardPluginData> {
        private String pluginId;

        private String localizedName;

        private String uri;

        private String thumbnailUri;

        private String badge;

        private List<DashboardWidgetTemplate> widgets;

        private String defaultWidgetId;

        private Boolean disableShowAsMenuItem;

        private Boolean disableHideEntry;

        public Builder() {
        }

        /**
         * Starts an edited copy from an existing struct by taking over its references, including
         * the widgets list, which is not duplicated.
         */
        public Builder(DashboardPluginData struct) {
            this.pluginId = struct.pluginId;
            this.localizedName = struct.localizedName;
            this.uri = struct.uri;
            this.thumbnailUri = struct.thumbnailUri;
            this.badge = struct.badge;
            this.widgets = struct.widgets;
            this.defaultWidgetId = struct.defaultWidgetId;
            this.disableShowAsMenuItem = struct.disableShowAsMenuItem;
            this.disableHideEntry = struct.disableHideEntry;
        }

        public Builder pluginId(String pluginId) {
            if (pluginId == null) {
                throw new NullPointerException("Required field 'pluginId' cannot be null");
            }
            this.pluginId = pluginId;
            return this;
        }

        public Builder localizedName(String localizedName) {
            if (localizedName == null) {
                throw new NullPointerException("Required field 'localizedName' cannot be null");
            }
            this.localizedName = localizedName;
            return this;
        }

        public Builder uri(String uri) {
            if (uri == null) {
                throw new NullPointerException("Required field 'uri' cannot be null");
            }
            this.uri = uri;
            return this;
        }

        public Builder thumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder badge(String badge) {
            this.badge = badge;
            return this;
        }

        /**
         * The list is kept by reference; build wraps it read-only but does not copy it.
         */
        public Builder widgets(List<DashboardWidgetTemplate> widgets) {
            this.widgets = widgets;
            return this;
        }

        public Builder defaultWidgetId(String defaultWidgetId) {
            this.defaultWidgetId = defaultWidgetId;
            return this;
        }

        public Builder disableShowAsMenuItem(Boolean disableShowAsMenuItem) {
            this.disableShowAsMenuItem = disableShowAsMenuItem;
            return this;
        }

        public Builder disableHideEntry(Boolean disableHideEntry) {
            this.disableHideEntry = disableHideEntry;
            return this;
        }

        @Override
        public DashboardPluginData build() {
            if (this.pluginId == null) {
                throw new IllegalStateException("Required field 'pluginId' is missing");
            }
            if (this.localizedName == null) {
                throw new IllegalStateException("Required field 'localizedName' is missing");
            }
            if (this.uri == null) {
                throw new IllegalStateException("Required field 'uri' is missing");
            }
            return new DashboardPluginData(this);
        }

        @Override
        public void reset() {
            this.pluginId = null;
            this.localizedName = null;
            this.uri = null;
            this.thumbnailUri = null;
            this.badge = null;
            this.widgets = null;
            this.defaultWidgetId = null;
            this.disableShowAsMenuItem = null;
            this.disableHideEntry = null;
        }
    }
}
