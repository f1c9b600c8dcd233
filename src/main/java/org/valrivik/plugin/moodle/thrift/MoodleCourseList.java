/*
 * Holds an immutable pair of strings, an id and a title, and moves it through two channels: the
 * Thrift wire through the nested adapter, and Android parcels through CREATOR and writeToParcel.
 * The Builder creates instances and will not build until both fields are set. The parcel
 * constructor reads the fields back in the order they were written. The adapter writes both fields
 * as field ids 1 and 2 and decodes them into a Builder, so every decoded struct has passed the
 * builder's required-field checks.
 */
package org.valrivik.plugin.moodle.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class MoodleCourseList implements Struct, Parcelable {
    /**
     * Passed to Parcel.readValue so that values read back resolve against the class loader that
     * loaded this type.
     */
    private static final ClassLoader CLASS_LOADER = MoodleCourseList.class.getClassLoader();

    public static final Creator<MoodleCourseList> CREATOR = new Creator<MoodleCourseList>() {
        @Override
        public MoodleCourseList createFromParcel(Parcel in) {
            return new MoodleCourseList(in);
        }

        @Override
        public MoodleCourseList[] newArray(int size) {
            return new MoodleCourseList[size];
        }
    };
    /**
     * One shared adapter instance; write(Protocol) and the readers of any struct that embeds this
     * one all go through it.
     */
    public static final Adapter<MoodleCourseList, Builder> ADAPTER = new MoodleCourseListAdapter();

    public final String id;

    public final String title;

    /**
     * Reads the fields in the same order writeToParcel wrote them; changing the order on one side
     * only would put the title into id. This path does not use the Builder, so its null checks do
     * not run here.
     */
    private MoodleCourseList(Parcel in) {
        this.id = (String) in.readValue(CLASS_LOADER);
        this.title = (String) in.readValue(CLASS_LOADER);
    }

    private MoodleCourseList(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(title);
    }

    /**
     * Compares by value; the equals calls assume id and title are non-null, which holds for
     * builder-made instances because build rejects nulls.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodleCourseList)) return false;
        MoodleCourseList o = (MoodleCourseList) other;
        return (this.id == o.id || this.id.equals(o.id))
            && (this.title == o.title || this.title.equals(o.title));
    }

    /**
     * Folds each field's hash into h with an XOR followed by a multiply, so field order matters
     * and swapping id and title generally gives a different result; the multiply wraps on int
     * overflow, as Java int arithmetic does.
     */
    public int hashCode() {
        int h = 16777619;
        h = (h ^ id.hashCode()) * -2128831035;
        h = (h ^ title.hashCode()) * -2128831035;
        return h;
    }

    public String toString() {
        return "MoodleCourseList{"
            + "id=" + id
            + ", title=" + title
            + "}";
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public int describeContents() {
        return 0;
    }

    private static final class MoodleCourseListAdapter implements Adapter<MoodleCourseList, Builder> {
        /**
         * Writes both fields every time, as STRING fields 1 and 2, followed by the stop marker
         * that tells the reader the struct has ended.
         */
        public void write(Protocol protocol, MoodleCourseList struct) throws IOException {
            protocol.writeStructBegin("MoodleCourseList");
            protocol.writeFieldBegin("id", 1, TType.STRING);
            protocol.writeString(struct.id);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("title", 2, TType.STRING);
            protocol.writeString(struct.title);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        public MoodleCourseList read(Protocol protocol) throws IOException {
          return read(protocol, new Builder());
        }

        /**
         * Loops until the STOP marker arrives. A known id with the wrong type, or an unknown id,
         * is skipped instead of causing a failure. Example: if field 1 arrives as an I32, it is
         * skipped, id stays unset, and build throws IllegalStateException("Required field 'id' is
         * missing").
         */
        public MoodleCourseList read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
              FieldMetadata field = protocol.readFieldBegin();
              if (field.typeId == TType.STOP) {
                break;
              }
              switch (field.fieldId) {
                case 1:
                  if (field.typeId == TType.STRING) {
                    builder.id(protocol.readString());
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
                default:
                  ProtocolUtil.skip(protocol, field.typeId);
                  break;
              }
              // Each field, whether consumed or skipped, is closed before the next readFieldBegin.
              protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }
    }

    public static final class Builder implements StructBuilder<MoodleCourseList> {
        private String id;
        private String title;

        public Builder() {
        }

        /**
         * Starts from an existing struct's values, so a copy can be changed one field at a time
         * and rebuilt.
         */
        public Builder(MoodleCourseList struct) {
            this.id = struct.id;
            this.title = struct.title;
        }

        /**
         * Required field initializer.
         */
        public Builder id(String id) {
            // Rejects null when the value is set, so the error surfaces at the call that passed it
            // rather than later in build.
            if (id == null) {
                throw new NullPointerException("Required field 'id' cannot be null");
            }
            this.id = id;
            return this;
        }

        /**
         * Required field initializer.
         */
        public Builder title(String title) {
            if (title == null) {
                throw new NullPointerException("Required field 'title' cannot be null");
            }
            this.title = title;
            return this;
        }

        /**
         * The setters forbid null, so these checks only fail when a setter was never called or
         * reset cleared the builder.
         */
        public MoodleCourseList build() {
            if (this.id == null) {
                throw new IllegalStateException("Required field 'id' is missing");
            }
            if (this.title == null) {
                throw new IllegalStateException("Required field 'title' is missing");
            }
            return new MoodleCourseList(this);
        }

        /**
         * Clears both fields so the builder can be reused; build then fails until both setters are
         * called again.
         */
        public void reset() {
            this.id = null;
            this.title = null;
        }
    }

}
