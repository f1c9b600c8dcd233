/*
 * Represents one forum post as a node in an immutable tree. It has eight required fields, among
 * them an author struct, a list of attachment structs and a list of reply posts of this same type.
 * The nested adapter encodes and decodes a post on a Thrift protocol. It calls
 * MoodlePerson2.ADAPTER and MoodleFile2.ADAPTER for the nested values and calls itself for each
 * child, so one top-level call carries a whole reply tree. Decoding fills a Builder field by
 * field, and build rejects any post that lacks a field. The Parcel path writes the eight values in
 * a fixed order, and the Parcel constructor reads them back in that same order.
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

public final class MoodlePost2 implements Struct, Parcelable {
    /**
     * Shared codec. It also calls itself for every element of children.
     */
    public static final Adapter<MoodlePost2, Builder> ADAPTER = new MoodlePost2Adapter();

    private static final ClassLoader CLASS_LOADER = MoodlePost2.class.getClassLoader();

    public final String postId;

    /**
     * A boxed Long. On the wire it is a Thrift I64, and the adapter unboxes it when writing.
     */
    public final Long date;

    public final String subject;

    public final String message;

    /**
     * A boxed Boolean, sent as a Thrift BOOL and unboxed when written.
     */
    public final Boolean canReply;

    public final MoodlePerson2 author;

    /**
     * Attachment structs, kept in the order they arrived on the wire.
     */
    public final List<MoodleFile2> attachments;

    /**
     * Replies. Each is a full MoodlePost2 with its own children, so the posts form a tree whose
     * depth only the data limits.
     */
    public final List<MoodlePost2> children;

    private MoodlePost2(Builder builder) {
        this.postId = builder.postId;
        this.date = builder.date;
        this.subject = builder.subject;
        this.message = builder.message;
        this.canReply = builder.canReply;
        this.author = builder.author;
        // Collections.unmodifiableList wraps the builder's list without copying it. Callers cannot
        // change the list through these fields, but changes made to the list that was handed to
        // the Builder still show here.
        this.attachments = Collections.unmodifiableList(builder.attachments);
        this.children = Collections.unmodifiableList(builder.children);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof MoodlePost2)) return false;
        MoodlePost2 that = (MoodlePost2) other;
        // Compares all eight fields. For children, List.equals compares whole reply subtrees
        // recursively.
        return (this.postId == that.postId || this.postId.equals(that.postId))
            && (this.date == that.date || this.date.equals(that.date))
            && (this.subject == that.subject || this.subject.equals(that.subject))
            && (this.message == that.message || this.message.equals(that.message))
            && (this.canReply == that.canReply || this.canReply.equals(that.canReply))
            && (this.author == that.author || this.author.equals(that.author))
            && (this.attachments == that.attachments || this.attachments.equals(that.attachments))
            && (this.children == that.children || this.children.equals(that.children));
    }

    @Override
    public int hashCode() {
        // Folds the eight field hashes in declaration order. The hash of children takes in every
        // nested reply, so the cost grows with the size of the tree.
        int hashCode = 16777619;
        hashCode ^= postId.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= date.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= subject.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= message.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= canReply.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= author.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= attachments.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= children.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        return "MoodlePost2{"
                + "postId=" + postId + ", "
                + "date=" + date + ", "
                + "subject=" + subject + ", "
                + "message=" + message + ", "
                + "canReply=" + canReply + ", "
                + "author=" + author + ", "
                + "attachments=" + attachments + ", "
                + "children=" + children
                + "}";
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The read order in the Parcel constructor must match this write order. Adding a field in
        // only one of the two places shifts every later value and breaks the casts there.
        out.writeValue(this.postId);
        out.writeValue(this.date);
        out.writeValue(this.subject);
        out.writeValue(this.message);
        out.writeValue(this.canReply);
        // The author goes in as a Parcelable value. The two lists go in as lists, and Parcel
        // writes their elements one by one through writeValue.
        out.writeValue(this.author);
        out.writeValue(this.attachments);
        out.writeValue(this.children);
    }

    private MoodlePost2(Parcel in) {
        // Reads values back in exactly the order writeToParcel wrote them. Each cast relies on
        // that order.
        this.postId = (String) in.readValue(CLASS_LOADER);
        this.date = (Long) in.readValue(CLASS_LOADER);
        this.subject = (String) in.readValue(CLASS_LOADER);
        this.message = (String) in.readValue(CLASS_LOADER);
        this.canReply = (Boolean) in.readValue(CLASS_LOADER);
        this.author = (MoodlePerson2) in.readValue(CLASS_LOADER);
        // Parcel.readValue uses CLASS_LOADER to rebuild the class of each list element.
        this.attachments = (List<MoodleFile2>) in.readValue(CLASS_LOADER);
        this.children = (List<MoodlePost2>) in.readValue(CLASS_LOADER);
    }

    public static final Creator<MoodlePost2> CREATOR = new Creator<MoodlePost2>() {
        @Override
        public MoodlePost2 createFromParcel(Parcel in) {
            return new MoodlePost2(in);
        }

        @Override
        public MoodlePost2[] newArray(int size) {
            return new MoodlePost2[size];
        }
    };

    private static final class MoodlePost2Adapter implements Adapter<MoodlePost2, Builder> {
        @Override
        public void write(Protocol protocol, MoodlePost2 struct) throws IOException {
            // Writes all eight fields every time, in id order 1 to 8, followed by the stop marker.
            protocol.writeStructBegin("MoodlePost2");
            protocol.writeFieldBegin("postId", 1, TType.STRING);
            protocol.writeString(struct.postId);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("date", 2, TType.I64);
            protocol.writeI64(struct.date);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("subject", 3, TType.STRING);
            protocol.writeString(struct.subject);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("message", 4, TType.STRING);
            protocol.writeString(struct.message);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("canReply", 5, TType.BOOL);
            protocol.writeBool(struct.canReply);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("author", 6, TType.STRUCT);
            // The author is encoded inline, between this field's begin and end markers, by its own
            // adapter.
            MoodlePerson2.ADAPTER.write(protocol, struct.author);
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("attachments", 7, TType.LIST);
            // The list header records the element type STRUCT and the count, for example 3 for
            // three attachments. The reader uses that count to know how many structs follow.
            protocol.writeListBegin(TType.STRUCT, struct.attachments.size());
            for (MoodleFile2 attachments_item : struct.attachments) {
                MoodleFile2.ADAPTER.write(protocol, attachments_item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldBegin("children", 8, TType.LIST);
            protocol.writeListBegin(TType.STRUCT, struct.children.size());
            // Recursion: each child writes its own fields, attachments and children before the
            // next sibling starts. The stream is therefore a depth-first walk of the reply tree.
            for (MoodlePost2 children_item : struct.children) {
                MoodlePost2.ADAPTER.write(protocol, children_item);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public MoodlePost2 read(Protocol protocol, Builder builder) throws IOException {
            protocol.readStructBegin();
            while(true) {
                // Reads field headers until the stop marker. Each header's id and type pick the
                // branch below.
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.STRING) {
                            builder.postId(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        // date must arrive as an I64. The same id sent with another type is
                        // skipped, which leaves date unset and makes build throw.
                        if (field.typeId == TType.I64) {
                            builder.date(protocol.readI64());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRING) {
                            builder.subject(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRING) {
                            builder.message(protocol.readString());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.BOOL) {
                            // readBool returns a primitive, which is boxed for the setter.
                            builder.canReply(protocol.readBool());
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 6:
                        if (field.typeId == TType.STRUCT) {
                            // Decodes the author with a fresh MoodlePerson2 builder, so that
                            // type's own required-field checks apply as well.
                            builder.author(MoodlePerson2.ADAPTER.read(protocol));
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 7:
                        if (field.typeId == TType.LIST) {
                            {
                                // The header gives the element count. With a size of 0 the loop
                                // never runs and an empty list is stored, which still satisfies
                                // build.
                                ListMetadata listMetadata = protocol.readListBegin();
                                // Presized to the count the header announced.
                                List<MoodleFile2> list0 = new ArrayList<MoodleFile2>(listMetadata.size);
                                for (int i0 = 0; i0 < listMetadata.size; i0++) {
                                    MoodleFile2 list0_item = null;
                                    list0_item = MoodleFile2.ADAPTER.read(protocol);
                                    list0.add(list0_item);
                                }
                                protocol.readListEnd();
                                // If field 7 appears twice, the later list replaces the earlier
                                // one instead of being appended to it.
                                builder.attachments(list0);
                            }
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 8:
                        if (field.typeId == TType.LIST) {
                            {
                                ListMetadata listMetadata = protocol.readListBegin();
                                List<MoodlePost2> list1 = new ArrayList<MoodlePost2>(listMetadata.size);
                                for (int i1 = 0; i1 < listMetadata.size; i1++) {
                                    MoodlePost2 list1_item = null;
                                    // Decodes a reply recursively. Every nested post must have all
                                    // eight fields, or build throws from inside this loop and ends
                                    // the whole read.
                                    list1_item = MoodlePost2.ADAPTER.read(protocol);
                                    list1.add(list1_item);
                                }
                                protocol.readListEnd();
                                builder.children(list1);
                            }
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown ids are skipped according to their type, so extra fields from a
                        // sender do not break decoding.
                        ProtocolUtil.skip(protocol, field.typeId);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Throws IllegalStateException for the first missing field, checked in the order
            // postId, date, subject, message, canReply, author, attachments, children. For
            // example, a post lacking fields 5 and 7 reports canReply.
            return builder.build();
        }

        @Override
        public MoodlePost2 read(Protocol protocol) throws IOException {
            // Starts from a fresh builder, so no value from an earlier read can carry over.
            return read(protocol, new Builder());
        }
    }

    public static final class Builder implements StructBuilder<MoodlePost2> {
        /**
         * Every field stays null until its setter runs, and build treats null as missing.
         */
        private String postId;

        private Long date;

        private String subject;

        private String message;

        private Boolean canReply;

        private MoodlePerson2 author;

        private List<MoodleFile2> attachments;

        private List<MoodlePost2> children;

        public Builder() {
        }

        /**
         * Copies field references from an existing post. The two lists are taken as they are, so a
         * post built from this builder shares their contents with the original post.
         */
        public Builder(MoodlePost2 struct) {
            this.postId = struct.postId;
            this.date = struct.date;
            this.subject = struct.subject;
            this.message = struct.message;
            this.canReply = struct.canReply;
            this.author = struct.author;
            this.attachments = struct.attachments;
            this.children = struct.children;
        }

        public Builder postId(String postId) {
            // Each setter refuses null at once with NullPointerException. A field that is simply
            // never set is caught later by build.
            if (postId == null) {
                throw new NullPointerException("Required field 'postId' cannot be null");
            }
            this.postId = postId;
            return this;
        }

        public Builder date(Long date) {
            if (date == null) {
                throw new NullPointerException("Required field 'date' cannot be null");
            }
            this.date = date;
            return this;
        }

        public Builder subject(String subject) {
            if (subject == null) {
                throw new NullPointerException("Required field 'subject' cannot be null");
            }
            this.subject = subject;
            return this;
        }

        public Builder message(String message) {
            if (message == null) {
                throw new NullPointerException("Required field 'message' cannot be null");
            }
            this.message = message;
            return this;
        }

        public Builder canReply(Boolean canReply) {
            if (canReply == null) {
                throw new NullPointerException("Required field 'canReply' cannot be null");
            }
            this.canReply = canReply;
            return this;
        }

        public Builder author(MoodlePerson2 author) {
            if (author == null) {
                throw new NullPointerException("Required field 'author' cannot be null");
            }
            this.author = author;
            return this;
        }

        /**
         * Stores the given list itself. The built post wraps this same list.
         */
        public Builder attachments(List<MoodleFile2> attachments) {
            if (attachments == null) {
                throw new NullPointerException("Required field 'attachments' cannot be null");
            }
            this.attachments = attachments;
            return this;
        }

        public Builder children(List<MoodlePost2> children) {
            if (children == null) {
                throw new NullPointerException("Required field 'children' cannot be null");
            }
            this.children = children;
            return this;
        }

        @Override
        public void reset() {
            // Clearing every field puts the builder back in a state that build rejects until all
            // eight setters run again.
            this.postId = null;
            this.date = null;
            this.subject = null;
            this.message = null;
            this.canReply = null;
            this.author = null;
            this.attachments = null;
            this.children = null;
        }

        @Override
        public MoodlePost2 build() {
            // The checks follow the declaration order, so only the first missing field is named
            // even when several are absent.
            if (this.postId == null) {
                throw new IllegalStateException("Required field 'postId' is missing");
            }
            if (this.date == null) {
                throw new IllegalStateException("Required field 'date' is missing");
            }
            if (this.subject == null) {
                throw new IllegalStateException("Required field 'subject' is missing");
            }
            if (this.message == null) {
                throw new IllegalStateException("Required field 'message' is missing");
            }
            if (this.canReply == null) {
                throw new IllegalStateException("Required field 'canReply' is missing");
            }
            if (this.author == null) {
                throw new IllegalStateException("Required field 'author' is missing");
            }
            if (this.attachments == null) {
                throw new IllegalStateException("Required field 'attachments' is missing");
            }
            if (this.children == null) {
                throw new IllegalStateException("Required field 'children' is missing");
            }
            return new MoodlePost2(this);
        }
    }
}
