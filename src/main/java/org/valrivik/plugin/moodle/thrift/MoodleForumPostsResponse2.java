/*
 * Holds a forum-posts reply made of a required status code and an optional posts tree, and
 * converts it to and from two formats: Android Parcels through CREATOR and writeToParcel, and
 * Thrift protocols through ADAPTER. Reading from a protocol fills a Builder field by field and
 * ends in Builder.build, which rejects a reply that has no status code. Writing always emits the
 * status code and emits the tree only when it is present. Built instances are immutable, and
 * equals, hashCode and toString treat postsTree as nullable while assuming statusCode is set.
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
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/** MoodleForumPostsResponse */
public final class MoodleForumPostsResponse2
        implements Struct, Parcelable {
    /**
     * Required field; every instance made by Builder.build carries a non-null value, and write,
     * equals and hashCode dereference it without a check.
     */
    public final MoodleStatusCode2 statusCode;

    /**
     * Optional root of the posts; when it is null the field is left out of the Thrift output.
     */
    public final MoodlePost2 postsTree;

    /**
     * Passed to Parcel.readValue so the classes of the stored values can be loaded when
     * unparcelling.
     */
    private static final ClassLoader CLASS_LOADER =
                MoodleForumPostsResponse2.class.getClassLoader();

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MoodleForumPostsResponse2> CREATOR =
                new Parcelable.Creator<MoodleForumPostsResponse2>() {
                        public MoodleForumPostsResponse2 createFromParcel(Parcel in) {
                            return new MoodleForumPostsResponse2(in);
                        }

                        public MoodleForumPostsResponse2[] newArray(int size) {
                            return new MoodleForumPostsResponse2[size];
                        }
                    };

    public static final Adapter<MoodleForumPostsResponse2, Builder> ADAPTER = new MoodleForumPostsResponse2Adapter();

    /**
     * Reads the values in exactly the order writeToParcel writes them, statusCode then postsTree;
     * changing the order on only one side swaps or miscasts the fields. This path sets the fields
     * directly and does not run the Builder's checks.
     */
    private MoodleForumPostsResponse2(Parcel in) {
        this.statusCode = (MoodleStatusCode2) in.readValue(CLASS_LOADER);
        this.postsTree = (MoodlePost2) in.readValue(CLASS_LOADER);
    }

    private MoodleForumPostsResponse2(Builder builder) {
        this.statusCode = builder.statusCode;
        this.postsTree = builder.postsTree;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(statusCode);
        dest.writeValue(postsTree);
    }

    /**
     * Returns zero because the parceled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private static final class MoodleForumPostsResponse2Adapter implements Adapter<MoodleForumPostsResponse2, Builder> {
        @Override
        public MoodleForumPostsResponse2 read(Protocol protocol) throws IOException {
            return read(protocol, new Builder());
        }

        @Override
        public MoodleForumPostsResponse2 read(Protocol protocol, Builder builder) throws IOException {
            // The loop reads field headers until the STOP marker and dispatches each field by its
            // numeric id, so the order in which fields arrive does not matter.
            protocol.readStructBegin();

            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }

                // A field whose id matches but whose wire type differs is skipped rather than
                // read, as is any unknown id, so the stream stays aligned on the next field
                // header.
                switch (field.fieldId) {
                    case 1:
                        // statusCode
                        if (field.typeId == TType.I32) {
                            int tmp = protocol.readI32();
                            // An integer with no matching status code aborts the whole read with a
                            // protocol error instead of leaving the field empty.
                            MoodleStatusCode2 temp = MoodleStatusCode2.findByValue(tmp);
                            if (temp == null) {
                                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MoodleStatusCode2: " + tmp);
                            }
                            builder.statusCode(temp);
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;

                    case 2:
                        // postsTree
                        if (field.typeId == TType.STRUCT) {
                            // The nested struct is decoded by its own adapter, which consumes the
                            // tree through its end marker.
                            builder.postsTree(MoodlePost2.ADAPTER.read(protocol));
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

            // Throws IllegalStateException if field 1 never arrived and the builder had no status
            // code beforehand, because builder values that the stream does not overwrite are kept.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, MoodleForumPostsResponse2 struct) throws IOException {
            protocol.writeStructBegin("MoodleForumPostsResponse2");

            protocol.writeFieldBegin("statusCode", 1, TType.I32);
            // Writes the code's numeric value, which the reader maps back through findByValue.
            protocol.writeI32(struct.statusCode.value);
            protocol.writeFieldEnd();

            if (struct.postsTree != null) {
                protocol.writeFieldBegin("postsTree", 2, TType.STRUCT);
                MoodlePost2.ADAPTER.write(protocol, struct.postsTree);
                protocol.writeFieldEnd();
            }
            // The stop marker tells the reader's loop that no more fields follow.
            protocol.writeFieldStop();

            protocol.writeStructEnd();
        }

    }

    /**
     * Mutable staging area used by both the adapter and callers; build checks the required field,
     * and reset lets one builder be reused.
     */
    public static final class Builder implements StructBuilder<MoodleForumPostsResponse2> {
        private MoodleStatusCode2 statusCode;

        private MoodlePost2 postsTree;

        public Builder() {
        }

        /**
         * Copies both fields so that a changed copy of an existing reply can be built.
         */
        public Builder(MoodleForumPostsResponse2 struct) {
            this.statusCode = struct.statusCode;
            this.postsTree = struct.postsTree;
        }

        /**
         * Required field
         */
        public Builder statusCode(MoodleStatusCode2 statusCode) {
            // Fails at once on null, so the setter can never clear the required field.
            if (statusCode == null) {
                throw new NullPointerException("Required field 'statusCode' cannot be null");
            }
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Optional field
         */
        public Builder postsTree(MoodlePost2 postsTree) {
            // Accepts null, which clears the tree.
            this.postsTree = postsTree;
            return this;
        }

        @Override
        public MoodleForumPostsResponse2 build() {
            if (this.statusCode == null) {
                throw new IllegalStateException("Required field 'statusCode' is missing");
            }

            return new MoodleForumPostsResponse2(this);
        }

        @Override
        public void reset() {
            this.statusCode = null;
            this.postsTree = null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if (!(other instanceof MoodleForumPostsResponse2)) {
            return false;
        }

        MoodleForumPostsResponse2 o = (MoodleForumPostsResponse2) other;
        // Compares statusCode with equals directly because built instances always hold one. The
        // trees match when both references are the same, including both null, or when the left
        // tree is non-null and equal to the right one.
        return (this.statusCode == o.statusCode || this.statusCode.equals(o.statusCode))
                && (this.postsTree == o.postsTree || (this.postsTree != null && this.postsTree.equals(o.postsTree)));
    }

    @Override
    public int hashCode() {
        int hashCode = 0x1000193;
        // Each field is folded in by XOR and then a multiply, and int overflow wraps silently; an
        // absent tree folds in 0, so objects that are equal under equals get equal codes.
        hashCode = (hashCode ^ this.statusCode.hashCode()) * 0x811c9dc5;
        hashCode = (hashCode ^ (this.postsTree == null ? 0 : this.postsTree.hashCode())) * 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // An absent tree prints as "null".
        return "MoodleForumPostsResponse2{"
                + "statusCode=" + statusCode
                + ", postsTree=" + postsTree
                + "}";
    }

    /**
     * Delegates to the shared adapter so this method and ADAPTER.write serialize identically.
     */
    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }
}
