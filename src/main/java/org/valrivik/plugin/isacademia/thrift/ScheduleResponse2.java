/*
 * Holds a schedule reply: an optional list of StudyPeriod2 sessions, two optional URL strings and
 * an optional IsaStatusCode, none of which can be changed once built. Instances come from the
 * Builder, from a Parcel through CREATOR, or from a Thrift Protocol through ADAPTER, which fills a
 * Builder field by field and then calls build(). Writing runs the other way: write() hands this
 * object to ADAPTER, and writeToParcel() puts the four fields into a Parcel in the same order the
 * Parcel constructor reads them back. Any field may be null; null fields are left out of the
 * Thrift stream and stay null when read.
 */
package org.valrivik.plugin.isacademia.thrift;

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

public final class ScheduleResponse2 implements Struct, Parcelable {
    /**
     * Class loader given to Parcel.readValue so the stored list elements and enum can be resolved
     * when read back.
     */
    private static final ClassLoader CLASS_LOADER = ScheduleResponse2.class.getClassLoader();

    /**
     * Android's hook for rebuilding an instance from a Parcel; it hands the Parcel to the private
     * constructor.
     */
    public static final Parcelable.Creator<ScheduleResponse2> CREATOR = new Parcelable.Creator<ScheduleResponse2>() {
        @Override
        public ScheduleResponse2 createFromParcel(Parcel parcel) {
            return new ScheduleResponse2(parcel);
        }

        @Override
        public ScheduleResponse2[] newArray(int size) {
            return new ScheduleResponse2[size];
        }
    };

    /**
     * Single stateless codec shared by write() and by every Thrift decode of this type.
     */
    public static final Adapter<ScheduleResponse2, Builder> ADAPTER = new ScheduleResponse2Adapter();

    /**
     * Thrift field 2. It is an unmodifiable view when built through the Builder, and null when the
     * field was absent.
     */
    public final List<StudyPeriod2> sessions;

    public final String pushNotifSettingsUrl;

    public final String calendarSettingsUrl;

    /**
     * Thrift field 1, yet the adapter writes it last; readers match fields by id, not position.
     */
    public final IsaStatusCode statusCode;

    /**
     * Reads the four values in exactly the order writeToParcel writes them; changing one order
     * without the other puts values in the wrong fields and breaks the casts. The list is kept as
     * readValue returns it, without the unmodifiable wrapper the builder path adds.
     */
    private ScheduleResponse2(Parcel parcel) {
        this.sessions = (List<StudyPeriod2>) parcel.readValue(CLASS_LOADER);
        this.pushNotifSettingsUrl = (String) parcel.readValue(CLASS_LOADER);
        this.calendarSettingsUrl = (String) parcel.readValue(CLASS_LOADER);
        this.statusCode = (IsaStatusCode) parcel.readValue(CLASS_LOADER);
    }

    private ScheduleResponse2(Builder builder) {
        // Wraps the builder's list in an unmodifiable view rather than copying it, so changes made
        // later to that same list still show through here; a null list stays null.
        this.sessions = builder.sessions == null ? null : Collections.unmodifiableList(builder.sessions);
        this.pushNotifSettingsUrl = builder.pushNotifSettingsUrl;
        this.calendarSettingsUrl = builder.calendarSettingsUrl;
        this.statusCode = builder.statusCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sessions);
        dest.writeValue(pushNotifSettingsUrl);
        dest.writeValue(calendarSettingsUrl);
        dest.writeValue(statusCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof ScheduleResponse2)) return false;
        ScheduleResponse2 o = (ScheduleResponse2) other;
        // A field matches when both sides hold the same reference (both null included) or when
        // this side is non-null and equals the other; a null on only one side makes the objects
        // unequal.
        return (this.sessions == o.sessions || (this.sessions != null && this.sessions.equals(o.sessions)))
                && (this.pushNotifSettingsUrl == o.pushNotifSettingsUrl || (this.pushNotifSettingsUrl != null && this.pushNotifSettingsUrl.equals(o.pushNotifSettingsUrl)))
                && (this.calendarSettingsUrl == o.calendarSettingsUrl || (this.calendarSettingsUrl != null && this.calendarSettingsUrl.equals(o.calendarSettingsUrl)))
                && (this.statusCode == o.statusCode || (this.statusCode != null && this.statusCode.equals(o.statusCode)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, then for each field in declaration order XORs in its hash (0
        // for null) and multiplies by a fixed constant with int wraparound; the order of fields
        // affects the result, and equal objects hash equally because equals uses the same four
        // fields.
        int hashCode = 16777619;
        hashCode ^= (sessions == null) ? 0 : sessions.hashCode();
        hashCode *= -2128831035;
        hashCode ^= (pushNotifSettingsUrl == null) ? 0 : pushNotifSettingsUrl.hashCode();
        hashCode *= -2128831035;
        hashCode ^= (calendarSettingsUrl == null) ? 0 : calendarSettingsUrl.hashCode();
        hashCode *= -2128831035;
        hashCode ^= (statusCode == null) ? 0 : statusCode.hashCode();
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        return "ScheduleResponse2{"
                + "sessions=" + sessions
                + ", pushNotifSettingsUrl=" + pushNotifSettingsUrl
                + ", calendarSettingsUrl=" + calendarSettingsUrl
                + ", statusCode=" + statusCode
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable holder for the four fields with no checks: every setter accepts null and returns
     * this for chaining, and build() never rejects a missing field.
     */
    public static final class Builder implements StructBuilder<ScheduleResponse2> {
        private List<StudyPeriod2> sessions;
        private String pushNotifSettingsUrl;
        private String calendarSettingsUrl;
        private IsaStatusCode statusCode;

        public Builder() {
        }

        /**
         * Copies references, so the new builder shares the source's unmodifiable sessions list
         * until sessions() replaces it.
         */
        public Builder(ScheduleResponse2 source) {
            this.sessions = source.sessions;
            this.pushNotifSettingsUrl = source.pushNotifSettingsUrl;
            this.calendarSettingsUrl = source.calendarSettingsUrl;
            this.statusCode = source.statusCode;
        }

        public Builder sessions(List<StudyPeriod2> sessions) {
            this.sessions = sessions;
            return this;
        }

        public Builder pushNotifSettingsUrl(String pushNotifSettingsUrl) {
            this.pushNotifSettingsUrl = pushNotifSettingsUrl;
            return this;
        }

        public Builder calendarSettingsUrl(String calendarSettingsUrl) {
            this.calendarSettingsUrl = calendarSettingsUrl;
            return this;
        }

        public Builder statusCode(IsaStatusCode statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @Override
        public ScheduleResponse2 build() {
            return new ScheduleResponse2(this);
        }

        @Override
        public void reset() {
            this.sessions = null;
            this.pushNotifSettingsUrl = null;
            this.calendarSettingsUrl = null;
            this.statusCode = null;
        }
    }

    private static final class ScheduleResponse2Adapter implements Adapter<ScheduleResponse2, Builder> {
        @Override
        public void write(Protocol protocol, ScheduleResponse2 struct) throws IOException {
            protocol.writeStructBegin("ScheduleResponse2");
            // A null field gets no header at all, so a reader leaves it null rather than seeing an
            // empty value.
            if (struct.sessions != null) {
                protocol.writeFieldBegin("sessions", 2, TType.LIST);
                {
                    // The list header carries the element type and count, and the count must equal
                    // the number of StudyPeriod2 structs written after it by their own adapter.
                    protocol.writeListBegin(TType.STRUCT, struct.sessions.size());
                    for (StudyPeriod2 period : struct.sessions) {
                        StudyPeriod2.ADAPTER.write(protocol, period);
                    }
                    protocol.writeListEnd();
                }
                protocol.writeFieldEnd();
            }
            if (struct.pushNotifSettingsUrl != null) {
                protocol.writeFieldBegin("pushNotifSettingsUrl", 3, TType.STRING);
                protocol.writeString(struct.pushNotifSettingsUrl);
                protocol.writeFieldEnd();
            }
            if (struct.calendarSettingsUrl != null) {
                protocol.writeFieldBegin("calendarSettingsUrl", 4, TType.STRING);
                protocol.writeString(struct.calendarSettingsUrl);
                protocol.writeFieldEnd();
            }
            if (struct.statusCode != null) {
                protocol.writeFieldBegin("statusCode", 1, TType.I32);
                // The enum travels as its int value; read() maps it back through findByValue.
                protocol.writeI32(struct.statusCode.value);
                protocol.writeFieldEnd();
            }
            // The stop marker ends the field sequence; read() loops until it sees it.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public ScheduleResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 2:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata metadata = protocol.readListBegin();
                            // The declared size serves as both capacity and loop count: with size
                            // 3, three StudyPeriod2 structs are read in turn.
                            final List<StudyPeriod2> list = new ArrayList<>(metadata.size);
                            for (int i = 0; i < metadata.size; i++) {
                                list.add(StudyPeriod2.ADAPTER.read(protocol));
                            }
                            protocol.readListEnd();
                            builder.sessions(list);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            builder.pushNotifSettingsUrl(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRING) {
                            builder.calendarSettingsUrl(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 1:
                        if (field.typeId == TType.I32) {
                            int value = protocol.readI32();
                            IsaStatusCode enumValue = IsaStatusCode.findByValue(value);
                            // An int with no matching IsaStatusCode aborts the whole read with a
                            // protocol error instead of leaving the status null.
                            if (enumValue == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type IsaStatusCode: " + value);
                            }
                            builder.statusCode(enumValue);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                // Closes every field, skipped ones included, before the next header is read.
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public ScheduleResponse2 read(Protocol protocol) throws IOException {
            // Starts from a fresh Builder so nothing carries over from an earlier read.
            return read(protocol, new Builder());
        }
    }
}
