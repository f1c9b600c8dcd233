/*
 * Represents a forum's discussion listing: a required status code, a required list of
 * MoodleDiscussion2 entries and a required flag saying whether new discussions may be created.
 * Instances are built through Builder, which rejects nulls, or rebuilt from a Parcel, and they are
 * encoded with Thrifty through a nested adapter. The list is written as a Thrift list of structs,
 * each element handled by MoodleDiscussion2.ADAPTER, so this adapter and that one must agree on
 * the element format. An empty list is valid and is written as a zero-length list.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleForumDiscussionsResponse2 implements Struct, Parcelable {
    /**
     * Passed to readValue so that the list, its elements and the other values are loaded with this
     * class's loader.
     */
    private static final ClassLoader CLASS_LOADER = MoodleForumDiscussionsResponse2.class.getClassLoader();

    public static final Adapter<MoodleForumDiscussionsResponse2, Builder> ADAPTER = new MoodleForumDiscussionsResponse2Adapter();

    public static final Parcelable.Creator<MoodleForumDiscussionsResponse2> CREATOR = new Creator<MoodleForumDiscussionsResponse2>() {
        @Override
        public MoodleForumDiscussionsResponse2 createFromParcel(Parcel source) {
            return new MoodleForumDiscussionsResponse2(source);
        }

        @Override
        public MoodleForumDiscussionsResponse2[] newArray(int size) {
            return new MoodleForumDiscussionsResponse2[size];
        }
    };

    
    public final MoodleStatusCode2 statusCode;
    

    /**
     * Required; it may be empty but is never null in a built instance.
     */
    public final List<MoodleDiscussion2> discussions;
    

    /**
     * A boxed Boolean, so the builder can tell unset (null) apart from false.
     */
    public final Boolean canCreateDiscussions;
    

    private MoodleForumDiscussionsResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        // unmodifiableList wraps without copying. The struct therefore reflects any later change
        // made through the original list handed to the builder, while the struct's own view
        // rejects modification.
        this.discussions = Collections.unmodifiableList(builder.discussions);
        this.canCreateDiscussions = builder.canCreateDiscussions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(statusCode);
        // writeValue writes the List element by element. The order of the three values must match
        // the Parcel constructor.
        dest.writeValue(discussions);
        dest.writeValue(canCreateDiscussions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    private MoodleForumDiscussionsResponse2(Parcel in) {
        this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
        // The list read back here is not the read-only wrapper a builder would produce; the cast
        // is unchecked, hence the suppression.
        this.discussions = (List<MoodleDiscussion2>) in.readValue(CLASS_LOADER);
        this.canCreateDiscussions = (Boolean) in.readValue(CLASS_LOADER);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleForumDiscussionsResponse2)) {
            return false;
        }

        MoodleForumDiscussionsResponse2 that = (MoodleForumDiscussionsResponse2) other;

        // All three fields are compared with equals without null guards because build() requires
        // each one. List equality is element-wise and order-sensitive, so the same discussions in
        // another order are not equal.
        return (this.statusCode == that.statusCode || this.statusCode.equals(that.statusCode))
            && (this.discussions == that.discussions || this.discussions.equals(that.discussions))
            && (this.canCreateDiscussions == that.canCreateDiscussions || this.canCreateDiscussions.equals(that.canCreateDiscussions));
    }

    @Override
    public int hashCode() {
        int code = 16777619;
        int keys = (statusCode.hashCode() ^ code) * -2128831035;
        keys = (keys ^ discussions.hashCode()) * -2128831035;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the flag always changes the
        // final value. The list's hash depends on each element's hashCode and on their order.
        keys = (keys ^ canCreateDiscussions.hashCode()) * -2128831035;

        return keys;
    }

    @Override
    public String toString() {
        return "MoodleForumDiscussionsResponse2{"
            + "statusCode=" + statusCode
            + ", discussions=" + discussions
            + ", canCreateDiscussions=" + canCreateDiscussions
            + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    public static final class Builder implements StructBuilder<MoodleForumDiscussionsResponse2> {
        private MoodleStatusCode2 statusCode;

        private List<MoodleDiscussion2> discussions;

        private Boolean canCreateDiscussions;

        public Builder() {
        }

        public Builder(MoodleForumDiscussionsResponse2 struct) {
            this.statusCode = struct.statusCode;
            // Shares the struct's list reference rather than copying it. That list is the
            // read-only wrapper, so the builder can replace it through discussions() but cannot
            // add to it.
            this.discussions = struct.discussions;
            this.canCreateDiscussions = struct.canCreateDiscussions;
        }

        public Builder statusCode(MoodleStatusCode2 statusCode) {
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        public Builder discussions(List<MoodleDiscussion2> discussions) {
            if (discussions == null) {
                throw new NullPointerException("Required field 'discussions' cannot be null");
            }
            // The list is stored as given, without a copy.
            this.discussions = discussions;
            return this;
        }

        public Builder canCreateDiscussions(Boolean canCreateDiscussions) {
            if (canCreateDiscussions == null) {
                throw new NullPointerException("Required field 'canCreateDiscussions' cannot be null");
            }
            this.canCreateDiscussions = canCreateDiscussions;
            return this;
        }

        @Override
        public MoodleForumDiscussionsResponse2 build() {
            if (statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }

            if (discussions == null) {
                throw new IllegalStateException("Required field 'discussions' is missing");
            }

            // Each required field is checked in declared order, so a builder with only statusCode
            // set fails on 'discussions' first.
            if (canCreateDiscussions == null) {
                throw new IllegalStateException("Required field 'canCreateDiscussions' is missing");
            }

            return new MoodleForumDiscussionsResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.discussions = null;
            this.canCreateDiscussions = null;
        }
    }

    private static final class MoodleForumDiscussionsResponse2Adapter implements Adapter<MoodleForumDiscussionsResponse2, Builder> {
        @Override
        public void write(Protocol protocol, MoodleForumDiscussionsResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodleForumDiscussionsResponse2");
            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("discussions", 2, TType.LIST);
            // The element type STRUCT and the count are written before the elements so that a
            // reader can size and parse the list. An empty list writes count 0 and no elements.
            protocol.writeListBegin(TType.STRUCT, struct.discussions.size());
            for (MoodleDiscussion2 element : struct.discussions) {
                MoodleDiscussion2.ADAPTER.write(protocol, element);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("canCreateDiscussions", 3, TType.BOOL);
            // Auto-unboxes the Boolean, which build() guarantees is non-null.
            protocol.writeBool(struct.canCreateDiscussions);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodleForumDiscussionsResponse2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.I32) {
                            int temp1 = protocol.readI32();
                            MoodleStatusCode2 temp2 = MoodleStatusCode2.findByValue(temp1);
                            if (temp2 == null) {
                            	throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + temp1);
                            }
                            builder.statusCode(temp2);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.LIST) {
                            // Pre-sizes the list from the declared count, then reads exactly that
                            // many elements, each through MoodleDiscussion2's adapter. An
                            // exception from any element propagates and aborts the whole read.
                            ListMetadata metadata = protocol.readListBegin();
                            List<MoodleDiscussion2> temp1 = new ArrayList<MoodleDiscussion2>(metadata.size);
                            for (int i1 = 0; i1 < metadata.size; ++i1) {
                                MoodleDiscussion2 temp2 = MoodleDiscussion2.ADAPTER.read(protocol);
                                temp1.add(temp2);
                            }
                            protocol.readListEnd();
                            // The list reaches the builder only after readListEnd, so a partly
                            // read list is never stored.
                            builder.discussions(temp1);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.BOOL) {
                            // readBool returns a primitive that is boxed for the setter, so a
                            // field that is present is never null.
                            builder.canCreateDiscussions(protocol.readBool());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // A missing field 1, 2 or 3 makes build() throw IllegalStateException. An unknown
            // status int has already failed above with a ThriftException.
            return builder.build();
        }

        @Override
        public MoodleForumDiscussionsResponse2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }
    }
}
