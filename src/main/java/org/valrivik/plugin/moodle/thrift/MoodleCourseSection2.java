/*
 * Describes one section of a course: a required list of resources and a required section id, with
 * an optional title, start and end values, hidden flag and details text. It round-trips through
 * Thrift using the nested adapter and through Android parcels, and the Builder assembles it, with
 * build checking the two required fields. The Thrift field ids do not follow declaration order:
 * sectionId is 6, details is 5 and hidden is 99. The writer emits fields in declaration order
 * while the reader dispatches by id, so the order of fields on the wire does not affect decoding.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleCourseSection2 implements Struct, Parcelable {
    private static final ClassLoader CLASS_LOADER = MoodleCourseSection2.class.getClassLoader();

    public static final Creator<MoodleCourseSection2> CREATOR = new Creator<MoodleCourseSection2>() {
        @Override
        public MoodleCourseSection2 createFromParcel(Parcel in) {
            return new MoodleCourseSection2(in);
        }

        @Override
        public MoodleCourseSection2[] newArray(int size) {
            return new MoodleCourseSection2[size];
        }
    };
    public static final Adapter<MoodleCourseSection2, Builder> ADAPTER = new MoodleCourseSection2Adapter();

    /**
     * Required; a read-only view of the builder's list and never null for builder-made instances.
     */
    public final List<MoodleResource2> resources;

    public final String title;

    /**
     * Boxed so that null can mean absent; written as a 64-bit integer when present, and endDate
     * works the same way.
     */
    public final Long startDate;

    public final Long endDate;

    public final String sectionId;

    /**
     * Has three states: null means the flag was not sent, which is distinct from false.
     */
    public final Boolean hidden;

    public final String details;

    /**
     * Reads the seven values in writeToParcel's order. A mismatch would assign values to the wrong
     * fields, for example a Long read into the title slot would fail the String cast with a
     * ClassCastException.
     */
    private MoodleCourseSection2(Parcel in) {
        this.resources = (List<MoodleResource2>) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
        this.startDate = (Long) in.readValue(CLASS_LOADER);
        this.endDate = (Long) in.readValue(CLASS_LOADER);
        this.sectionId = (String) in.readValue(CLASS_LOADER);
        this.hidden = (Boolean) in.readValue(CLASS_LOADER);
        this.details = (String) in.readValue(CLASS_LOADER);
    }

    private MoodleCourseSection2(Builder builder) {
        // Wraps the builder's list without copying it; build has already ensured it is non-null,
        // so unmodifiableList will not throw.
        this.resources = Collections.unmodifiableList(builder.resources);
        this.title = builder.title;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.sectionId = builder.sectionId;
        this.hidden = builder.hidden;
        this.details = builder.details;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(resources);
        dest.writeValue(title);
        dest.writeValue(startDate);
        dest.writeValue(endDate);
        dest.writeValue(sectionId);
        dest.writeValue(hidden);
        dest.writeValue(details);
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodleCourseSection2)) return false;
        MoodleCourseSection2 o = (MoodleCourseSection2) other;
        // The required fields resources and sectionId are compared without a null guard. The five
        // optional fields are guarded, so two nulls are equal through == and a single null makes
        // the result false.
        return (this.resources == o.resources || this.resources.equals(o.resources))
            && (this.title == o.title || (this.title != null && this.title.equals(o.title)))
            && (this.startDate == o.startDate || (this.startDate != null && this.startDate.equals(o.startDate)))
            && (this.endDate == o.endDate || (this.endDate != null && this.endDate.equals(o.endDate)))
            && (this.sectionId == o.sectionId || this.sectionId.equals(o.sectionId))
            && (this.hidden == o.hidden || (this.hidden != null && this.hidden.equals(o.hidden)))
            && (this.details == o.details || (this.details != null && this.details.equals(o.details)));
    }

    /**
     * Folds all seven fields in turn using XOR followed by a multiply. Null optional fields
     * contribute 0, and every multiply wraps on int overflow.
     */
    public int hashCode() {
        int h = 16777619;
        h = (h ^ resources.hashCode()) * -2128831035;
        h = (h ^ (title == null ? 0 : title.hashCode())) * -2128831035;
        h = (h ^ (startDate == null ? 0 : startDate.hashCode())) * -2128831035;
        h = (h ^ (endDate == null ? 0 : endDate.hashCode())) * -2128831035;
        h = (h ^ sectionId.hashCode()) * -2128831035;
        h = (h ^ (hidden == null ? 0 : hidden.hashCode())) * -2128831035;
        h = (h ^ (details == null ? 0 : details.hashCode())) * -2128831035;
        return h;
    }

    public String toString() {
        return "MoodleCourseSection2{"
            + "resources=" + resources
            + ", title=" + title
            + ", startDate=" + startDate
            + ", endDate=" + endDate
            + ", sectionId=" + sectionId
            + ", hidden=" + hidden
            + ", details=" + details
            + "}";
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public int describeContents() {
        return 0;
    }

    private static final class MoodleCourseSection2Adapter implements Adapter<MoodleCourseSection2, Builder> {
        public void write(Protocol protocol, MoodleCourseSection2 struct) throws IOException {
            protocol.writeStructBegin("MoodleCourseSection2");
            // resources is always written, even when it is empty, because it is required.
            protocol.writeFieldBegin("resources", 1, TType.LIST);
            {
                protocol.writeListBegin(TType.STRUCT, struct.resources.size());
                for (MoodleResource2 resources_item : struct.resources) {
                    MoodleResource2.ADAPTER.write(protocol, resources_item);
                }
                protocol.writeListEnd();
            }
            protocol.writeFieldEnd();
            if (struct.title != null) {
                protocol.writeFieldBegin("title", 2, TType.STRING);
                protocol.writeString(struct.title);
                protocol.writeFieldEnd();
            }
            // Checking for null first matters because writeI64 takes a primitive long, and
            // unboxing a null Long would throw NullPointerException.
            if (struct.startDate != null) {
                protocol.writeFieldBegin("startDate", 3, TType.I64);
                protocol.writeI64(struct.startDate);
                protocol.writeFieldEnd();
            }
            if (struct.endDate != null) {
                protocol.writeFieldBegin("endDate", 4, TType.I64);
                protocol.writeI64(struct.endDate);
                protocol.writeFieldEnd();
            }
            // The required sectionId is written unconditionally, under id 6, between the optional
            // fields.
            protocol.writeFieldBegin("sectionId", 6, TType.STRING);
            protocol.writeString(struct.sectionId);
            protocol.writeFieldEnd();
            if (struct.hidden != null) {
                // The reader's case 99 must use the same id; if only one side changes, the hidden
                // flag is skipped as an unknown field when read.
                protocol.writeFieldBegin("hidden", 99, TType.BOOL);
                protocol.writeBool(struct.hidden);
                protocol.writeFieldEnd();
            }
            if (struct.details != null) {
                // details uses id 5 although it is written after ids 6 and 99; this works because
                // the reader accepts fields in any order.
                protocol.writeFieldBegin("details", 5, TType.STRING);
                protocol.writeString(struct.details);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        public MoodleCourseSection2 read(Protocol protocol) throws IOException {
          return read(protocol, new Builder());
        }

        /**
         * Loops until STOP and dispatches on the field id, so wire order does not matter. A field
         * whose type does not match the expected one is skipped and leaves that builder value as
         * it was.
         */
        public MoodleCourseSection2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
              FieldMetadata field = protocol.readFieldBegin();
              if (field.typeId == TType.STOP) {
                break;
              }
              switch (field.fieldId) {
                case 1:
                  if (field.typeId == TType.LIST) {
                    {
                        // Pre-sizes the list to the declared count and reads exactly that many
                        // resources through MoodleResource2's adapter; an exception from any
                        // element aborts the whole read.
                        ListMetadata metadata = protocol.readListBegin();
                        List<MoodleResource2> _list = new ArrayList<MoodleResource2>(metadata.size);
                        for (int _i = 0; _i < metadata.size; _i++) {
                            MoodleResource2 _item;
                            _item = MoodleResource2.ADAPTER.read(protocol);
                            _list.add(_item);
                        }
                        protocol.readListEnd();
                        builder.resources(_list);
                    }
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                case 2:
                  if (field.typeId == TType.STRING) {
                    builder.title(protocol.readString());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                case 3:
                  // readI64 returns a primitive long, which is boxed into the Long the setter
                  // takes.
                  if (field.typeId == TType.I64) {
                    builder.startDate(protocol.readI64());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                case 4:
                  if (field.typeId == TType.I64) {
                    builder.endDate(protocol.readI64());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                // sectionId arrives as id 6. If it is missing or has the wrong type, build fails
                // later instead of here.
                case 6:
                  if (field.typeId == TType.STRING) {
                    builder.sectionId(protocol.readString());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                // Matches the id 99 used by the writer for the hidden flag.
                case 99:
                  if (field.typeId == TType.BOOL) {
                    builder.hidden(protocol.readBool());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                // Matches the id 5 used by the writer for details, even though that case comes
                // last in write order.
                case 5:
                  if (field.typeId == TType.STRING) {
                    builder.details(protocol.readString());
                  } else {
                    ProtocolUtil.skip(protocol, field.typeId);
                  }
                  break;
                default:
                  ProtocolUtil.skip(protocol, field.typeId);
                  break;
              }
              protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Enforces the required fields after all input is consumed, so a stream missing
            // resources or sectionId fails only at this point.
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<MoodleCourseSection2> {
        private List<MoodleResource2> resources;
        private String title;
        private Long startDate;
        private Long endDate;
        private String sectionId;
        private Boolean hidden;
        private String details;

        public Builder() {
        }

        /**
         * Copies references, including the read-only resources view, so the struct can be edited
         * and rebuilt.
         */
        public Builder(MoodleCourseSection2 struct) {
            this.resources = struct.resources;
            this.title = struct.title;
            this.startDate = struct.startDate;
            this.endDate = struct.endDate;
            this.sectionId = struct.sectionId;
            this.hidden = struct.hidden;
            this.details = struct.details;
        }

        /**
         * Required field initializer.
         */
        public Builder resources(List<MoodleResource2> resources) {
            // Rejects null when the value is set; resources and sectionId are the only fields that
            // build requires.
            if (resources == null) {
                throw new NullPointerException("Required field 'resources' cannot be null");
            }
            this.resources = resources;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Optional setters such as this one accept null, which clears the value so the field is
         * omitted when written.
         */
        public Builder startDate(Long startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(Long endDate) {
            this.endDate = endDate;
            return this;
        }

        /**
         * Required field initializer.
         */
        public Builder sectionId(String sectionId) {
            if (sectionId == null) {
                throw new NullPointerException("Required field 'sectionId' cannot be null");
            }
            this.sectionId = sectionId;
            return this;
        }

        public Builder hidden(Boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        /**
         * Example: a stream containing only field 6 leaves resources unset, so build throws
         * "Required field 'resources' is missing" even though sectionId is present. An empty list
         * in field 1 would satisfy this check.
         */
        public MoodleCourseSection2 build() {
            if (this.resources == null) {
                throw new IllegalStateException("Required field 'resources' is missing");
            }
            if (this.sectionId == null) {
                throw new IllegalStateException("Required field 'sectionId' is missing");
            }
            return new MoodleCourseSection2(this);
        }

        /**
         * Clears all seven fields so the builder can be reused; build fails until resources and
         * sectionId are set again.
         */
        public void reset() {
            this.resources = null;
            this.title = null;
            this.startDate = null;
            this.endDate = null;
            this.sectionId = null;
            this.hidden = null;
            this.details = null;
        }
    }

}
