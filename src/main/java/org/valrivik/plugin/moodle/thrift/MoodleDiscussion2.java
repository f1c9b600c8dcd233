/*
 * Holds one discussion record as an immutable value with five required fields and two optional
 * ones (pinned, trackingId). It moves that value over two channels: Thrift protocols through the
 * nested adapter, and Android parcels through CREATOR and writeToParcel. Instances come from
 * Builder.build(), which rejects missing required fields, from the adapter's read loop, which
 * feeds each decoded field into a Builder, or from the parcel constructor. The adapter encodes
 * lastModifier through MoodlePerson2.ADAPTER, so that nested type must speak the same protocol.
 * Parcel reading and writing depend on one fixed field order.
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

public final class MoodleDiscussion2 implements Struct, Parcelable {
  /**
   * Single shared adapter instance; write(Protocol) below delegates to it, and outside callers can
   * use it to decode instances.
   */
  public static final Adapter<MoodleDiscussion2, Builder> ADAPTER = new MoodleDiscussion2Adapter();

  /**
   * Handed to Parcel.readValue so that non-primitive values such as lastModifier can be resolved
   * when a parcel is read back.
   */
  private static final ClassLoader CLASS_LOADER = MoodleDiscussion2.class.getClassLoader();

  /**
   * Android entry point for rebuilding instances from a parcel; newArray only allocates an empty
   * array of the requested size.
   */
  public static final Parcelable.Creator<MoodleDiscussion2> CREATOR = new Parcelable.Creator<MoodleDiscussion2>() {
    @Override
    public MoodleDiscussion2 createFromParcel(Parcel in) {
      return new MoodleDiscussion2(in);
    }

    @Override
    public MoodleDiscussion2[] newArray(int size) {
      return new MoodleDiscussion2[size];
    }
  };

  /**
   * The first five fields are required: Builder refuses null for them, and the adapter always
   * writes them as Thrift fields 1 to 5.
   */
  public final String discussionId;

  public final String subject;

  public final String numberOfReplies;

  public final MoodlePerson2 lastModifier;

  public final Long lastDate;

  /**
   * pinned and trackingId are optional; null means absent, and the adapter then leaves the field
   * out when writing.
   */
  public final Boolean pinned;

  public final String trackingId;

  /**
   * Reads values in exactly the order writeToParcel writes them; changing one order without the
   * other shifts every value into the wrong field and makes the casts fail. This path does not go
   * through Builder.build(), so required fields are not checked here.
   */
  private MoodleDiscussion2(Parcel in) {
    this.discussionId = (String) in.readValue(CLASS_LOADER);
    this.subject = (String) in.readValue(CLASS_LOADER);
    this.numberOfReplies = (String) in.readValue(CLASS_LOADER);
    this.lastModifier = (MoodlePerson2) in.readValue(CLASS_LOADER);
    this.lastDate = (Long) in.readValue(CLASS_LOADER);
    this.pinned = (Boolean) in.readValue(CLASS_LOADER);
    this.trackingId = (String) in.readValue(CLASS_LOADER);
  }

  /**
   * Copies the builder's current values; only build() calls this, after its required-field checks
   * have passed.
   */
  private MoodleDiscussion2(Builder builder) {
    this.discussionId = builder.discussionId;
    this.subject = builder.subject;
    this.numberOfReplies = builder.numberOfReplies;
    this.lastModifier = builder.lastModifier;
    this.lastDate = builder.lastDate;
    this.pinned = builder.pinned;
    this.trackingId = builder.trackingId;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(this.discussionId);
    out.writeValue(this.subject);
    out.writeValue(this.numberOfReplies);
    out.writeValue(this.lastModifier);
    out.writeValue(this.lastDate);
    out.writeValue(this.pinned);
    out.writeValue(this.trackingId);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    // Compares all seven fields. Each clause first tests reference identity, which also makes two
    // nulls equal, and then calls equals. Only the pinned and trackingId clauses check this side
    // for null; the other five rely on build() having made them non-null.
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof MoodleDiscussion2)) return false;
    MoodleDiscussion2 that = (MoodleDiscussion2) other;
    return (this.discussionId == that.discussionId || this.discussionId.equals(that.discussionId))
        && (this.subject == that.subject || this.subject.equals(that.subject))
        && (this.numberOfReplies == that.numberOfReplies || this.numberOfReplies.equals(that.numberOfReplies))
        && (this.lastModifier == that.lastModifier || this.lastModifier.equals(that.lastModifier))
        && (this.lastDate == that.lastDate || this.lastDate.equals(that.lastDate))
        && (this.pinned == that.pinned || (this.pinned != null && this.pinned.equals(that.pinned)))
        && (this.trackingId == that.trackingId || (this.trackingId != null && this.trackingId.equals(that.trackingId)));
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order: start from a fixed seed, then for each field XOR in
    // its hash and multiply by a fixed constant, letting int overflow wrap. Because of the
    // multiply between steps, the same value placed in a different field gives a different result.
    // A null optional field XORs in 0 but is still followed by a multiply, so it still shifts the
    // fields after it.
    int code = 16777619;
    code ^= this.discussionId.hashCode();
    code *= 0x811c9dc5;
    code ^= this.subject.hashCode();
    code *= 0x811c9dc5;
    code ^= this.numberOfReplies.hashCode();
    code *= 0x811c9dc5;
    code ^= this.lastModifier.hashCode();
    code *= 0x811c9dc5;
    code ^= this.lastDate.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.pinned == null) ? 0 : this.pinned.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.trackingId == null) ? 0 : this.trackingId.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    // Null optional fields print as the text null, and lastModifier prints through its own
    // toString.
    return "MoodleDiscussion2{"
         + "discussionId=" + discussionId
         + ", subject=" + subject
         + ", numberOfReplies=" + numberOfReplies
         + ", lastModifier=" + lastModifier
         + ", lastDate=" + lastDate
         + ", pinned=" + pinned
         + ", trackingId=" + trackingId
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared adapter, so Thrift encoding is defined in one place.
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable and reusable; the adapter sets one field at a time while decoding and calls build()
   * once the stop marker is reached.
   */
  public static final class Builder implements StructBuilder<MoodleDiscussion2> {
    private String discussionId;

    private String subject;

    private String numberOfReplies;

    private MoodlePerson2 lastModifier;

    private Long lastDate;

    private Boolean pinned;

    private String trackingId;

    public Builder() {
    }

    /**
     * Starts from an existing instance so that a copy can change a few fields; it copies
     * references, so lastModifier is the same object as in source.
     */
    public Builder(MoodleDiscussion2 source) {
      this.discussionId = source.discussionId;
      this.subject = source.subject;
      this.numberOfReplies = source.numberOfReplies;
      this.lastModifier = source.lastModifier;
      this.lastDate = source.lastDate;
      this.pinned = source.pinned;
      this.trackingId = source.trackingId;
    }

    /**
     * Setters for required fields throw NullPointerException on null straight away; build()
     * separately catches required fields that were never set.
     */
    public Builder discussionId(String discussionId) {
      if (discussionId == null) {
        throw new NullPointerException("Required field 'discussionId' cannot be null");
      }
      this.discussionId = discussionId;
      return this;
    }

    public Builder subject(String subject) {
      if (subject == null) {
        throw new NullPointerException("Required field 'subject' cannot be null");
      }
      this.subject = subject;
      return this;
    }

    public Builder numberOfReplies(String numberOfReplies) {
      if (numberOfReplies == null) {
        throw new NullPointerException("Required field 'numberOfReplies' cannot be null");
      }
      this.numberOfReplies = numberOfReplies;
      return this;
    }

    public Builder lastModifier(MoodlePerson2 lastModifier) {
      if (lastModifier == null) {
        throw new NullPointerException("Required field 'lastModifier' cannot be null");
      }
      this.lastModifier = lastModifier;
      return this;
    }

    public Builder lastDate(Long lastDate) {
      if (lastDate == null) {
        throw new NullPointerException("Required field 'lastDate' cannot be null");
      }
      this.lastDate = lastDate;
      return this;
    }

    /**
     * Setters for optional fields accept null, which clears any value set before.
     */
    public Builder pinned(Boolean pinned) {
      this.pinned = pinned;
      return this;
    }

    public Builder trackingId(String trackingId) {
      this.trackingId = trackingId;
      return this;
    }

    @Override
    public MoodleDiscussion2 build() {
      // Checks required fields in declaration order and reports only the first one missing; for
      // example, a builder with only subject set fails naming discussionId.
      if (discussionId == null) {
        throw new IllegalStateException("Required field 'discussionId' is missing");
      }
      if (subject == null) {
        throw new IllegalStateException("Required field 'subject' is missing");
      }
      if (numberOfReplies == null) {
        throw new IllegalStateException("Required field 'numberOfReplies' is missing");
      }
      if (lastModifier == null) {
        throw new IllegalStateException("Required field 'lastModifier' is missing");
      }
      if (lastDate == null) {
        throw new IllegalStateException("Required field 'lastDate' is missing");
      }
      return new MoodleDiscussion2(this);
    }

    @Override
    public void reset() {
      // Clears every field, optional ones too, so a reused builder carries nothing over from the
      // previous struct.
      this.discussionId = null;
      this.subject = null;
      this.numberOfReplies = null;
      this.lastModifier = null;
      this.lastDate = null;
      this.pinned = null;
      this.trackingId = null;
    }
  }

  private static final class MoodleDiscussion2Adapter implements Adapter<MoodleDiscussion2, Builder> {
    @Override
    public void write(Protocol protocol, MoodleDiscussion2 struct) throws IOException {
      // Fields 1 to 5 are written unconditionally with fixed Thrift ids and types; read below
      // matches on these ids, so an id or type must never change on one side only.
      protocol.writeStructBegin("MoodleDiscussion2");
      protocol.writeFieldBegin("discussionId", 1, TType.STRING);
      protocol.writeString(struct.discussionId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("subject", 2, TType.STRING);
      protocol.writeString(struct.subject);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("numberOfReplies", 3, TType.STRING);
      protocol.writeString(struct.numberOfReplies);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("lastModifier", 4, TType.STRUCT);
      // The nested struct is encoded by its own adapter between this field's begin and end
      // markers.
      MoodlePerson2.ADAPTER.write(protocol, struct.lastModifier);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("lastDate", 5, TType.I64);
      // Unboxes lastDate to a primitive long for the protocol call.
      protocol.writeI64(struct.lastDate);
      protocol.writeFieldEnd();
      // Optional fields are written only when non-null, so a reader finds them absent and leaves
      // them null.
      if (struct.pinned != null) {
        protocol.writeFieldBegin("pinned", 6, TType.BOOL);
        protocol.writeBool(struct.pinned);
        protocol.writeFieldEnd();
      }
      if (struct.trackingId != null) {
        protocol.writeFieldBegin("trackingId", 7, TType.STRING);
        protocol.writeString(struct.trackingId);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the field list; read relies on it to leave its loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleDiscussion2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order; dispatch is by field id, and the loop ends only at a STOP
      // field.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A known id that arrives with an unexpected type is skipped rather than read, so its
            // value stays unset; for a required field build() then throws IllegalStateException.
            // If an id repeats, the later value overwrites the earlier one.
            if (field.typeId == TType.STRING) {
              String discussionId = protocol.readString();
              builder.discussionId(discussionId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String subject = protocol.readString();
              builder.subject(subject);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String numberOfReplies = protocol.readString();
              builder.numberOfReplies(numberOfReplies);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRUCT) {
              MoodlePerson2 lastModifier = MoodlePerson2.ADAPTER.read(protocol);
              builder.lastModifier(lastModifier);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.I64) {
              Long lastDate = protocol.readI64();
              builder.lastDate(lastDate);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.BOOL) {
              Boolean pinned = protocol.readBool();
              builder.pinned(pinned);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.STRING) {
              String trackingId = protocol.readString();
              builder.trackingId(trackingId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids, such as fields added by a newer sender, are skipped whole, nested content
          // included.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Each field is closed, skipped ones too, so the protocol stays in step for the next
        // readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if a required field never arrived. A builder supplied by the
      // caller keeps any values it already held, so fields missing from the stream can come from
      // that earlier state unless reset() was called first.
      return builder.build();
    }

    @Override
    public MoodleDiscussion2 read(Protocol protocol) throws IOException {
      // Uses a fresh builder so that no earlier values leak into the result.
      return read(protocol, new Builder());
    }
  }
}
