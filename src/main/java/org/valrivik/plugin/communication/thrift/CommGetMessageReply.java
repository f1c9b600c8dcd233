/*
 * Holds one reply record, a status that the Builder insists on plus twenty-one nullable fields,
 * and converts it between three forms: the Thrift wire format through the Thrifty adapter, an
 * Android Parcel, and a mutable Builder. Both constructors are private, so instances come only
 * from Builder.build (which the adapter's read also ends in) or from CREATOR reading a Parcel, and
 * every field is final afterwards. On the wire a null field is left out and the reader leaves
 * absent fields null, so null means "not sent" rather than a default value. The Parcel constructor
 * and writeToParcel must keep the same field order because Parcel values carry no names.
 */
package org.valrivik.plugin.communication.thrift;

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
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements Struct so the Thrift layer can serialize it through write, and Parcelable so it can
 * be passed in Android Bundles and Intents; equals, hashCode and toString cover all twenty-two
 * fields.
 */
@SuppressWarnings("all")
public final class CommGetMessageReply implements Struct, Parcelable {
  /**
   * Shared, stateless codec: each write or read call works only on the Protocol and Builder it is
   * handed, so one instance can serve every caller.
   */
  public static final Adapter<CommGetMessageReply, Builder> ADAPTER = new CommGetMessageReplyAdapter();

  /**
   * Passed to every Parcel.readValue call so that nested values such as the status enum and the
   * entry and attachment objects are resolved with the class loader that loaded this class.
   */
  private static final ClassLoader CLASS_LOADER = CommGetMessageReply.class.getClassLoader();

  /**
   * Android finds this field by its name CREATOR through reflection when unparcelling, so it must
   * stay public, static and named exactly this.
   */
  public static final Parcelable.Creator<org.valrivik.plugin.communication.thrift.CommGetMessageReply> CREATOR = new Parcelable.Creator<org.valrivik.plugin.communication.thrift.CommGetMessageReply>() {
        @Override
        public org.valrivik.plugin.communication.thrift.CommGetMessageReply createFromParcel(Parcel in) {
          // Delegates to the private Parcel constructor, which reads the values back in the order
          // writeToParcel wrote them.
          return new org.valrivik.plugin.communication.thrift.CommGetMessageReply(in);
        }

        @Override
        public org.valrivik.plugin.communication.thrift.CommGetMessageReply[] newArray(int size) {
          // Returns an array of nulls; the platform fills it element by element.
          return new org.valrivik.plugin.communication.thrift.CommGetMessageReply[size];
        }
      };

  /**
   * The only field the Builder forces to be set; it is always written on the wire as field 1 and
   * the reader rejects any number CommStatusCode.findByValue does not map.
   */
  public final CommStatusCode status;

  public final String language;

  /**
   * Set fields are filled by the reader with a HashSet, so entries that compare equal on the wire
   * collapse into one and element order is not kept.
   */
  public final Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> languages;

  public final String title;

  public final String body;

  public final Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> recipients;

  /**
   * List fields keep the wire order and any duplicates, unlike the two Set fields.
   */
  public final List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleRecipients;

  public final List<org.valrivik.plugin.communication.thrift.CommAttachment> attachments;

  /**
   * Boxed types are used for every scalar so that null can stand for "not sent", which is
   * different from 0 or false.
   */
  public final Integer affectedUsers;

  public final Boolean canForcePush;

  public final Boolean canRequestReadConfirmation;

  public final String senderId;

  public final List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleSenders;

  public final String languageListSurveyVariant;

  public final String languageListSurveyId;

  /**
   * Sent as a Thrift i64; the code attaches no unit or time zone to it.
   */
  public final Long sentTimestamp;

  public final Long lastEditTimestamp;

  public final Boolean editDisabled;

  public final String previewMessageUrl;

  public final String viewMessageStatisticsUrl;

  public final String addresseeSearchDirectoryVariant;

  public final String addresseeSearchDirectoryId;

  /**
   * Reads the twenty-two values in exactly the order writeToParcel wrote them; adding, removing or
   * moving a field in one method without the other shifts every later value into the wrong field
   * and makes the casts fail with ClassCastException. No checks run here, so status is whatever
   * the Parcel held.
   */
  private CommGetMessageReply(Parcel in) {
    // readValue returns Object, so each line casts to the field type; a null written by writeValue
    // comes back as null and casts without error.
    this.status = (org.valrivik.plugin.communication.thrift.CommStatusCode) in.readValue(CLASS_LOADER);
    this.language = (String) in.readValue(CLASS_LOADER);
    this.languages = (Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
    this.body = (String) in.readValue(CLASS_LOADER);
    this.recipients = (Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>) in.readValue(CLASS_LOADER);
    this.possibleRecipients = (List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>) in.readValue(CLASS_LOADER);
    this.attachments = (List<org.valrivik.plugin.communication.thrift.CommAttachment>) in.readValue(CLASS_LOADER);
    this.affectedUsers = (Integer) in.readValue(CLASS_LOADER);
    this.canForcePush = (Boolean) in.readValue(CLASS_LOADER);
    this.canRequestReadConfirmation = (Boolean) in.readValue(CLASS_LOADER);
    this.senderId = (String) in.readValue(CLASS_LOADER);
    this.possibleSenders = (List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>) in.readValue(CLASS_LOADER);
    this.languageListSurveyVariant = (String) in.readValue(CLASS_LOADER);
    this.languageListSurveyId = (String) in.readValue(CLASS_LOADER);
    this.sentTimestamp = (Long) in.readValue(CLASS_LOADER);
    this.lastEditTimestamp = (Long) in.readValue(CLASS_LOADER);
    this.editDisabled = (Boolean) in.readValue(CLASS_LOADER);
    this.previewMessageUrl = (String) in.readValue(CLASS_LOADER);
    this.viewMessageStatisticsUrl = (String) in.readValue(CLASS_LOADER);
    this.addresseeSearchDirectoryVariant = (String) in.readValue(CLASS_LOADER);
    this.addresseeSearchDirectoryId = (String) in.readValue(CLASS_LOADER);
  }

  /**
   * Copies the Builder's values; it is only reached from Builder.build, which has already checked
   * that status is set.
   */
  private CommGetMessageReply(Builder builder) {
    this.status = builder.status;
    this.language = builder.language;
    // Collections.unmodifiableSet wraps the Builder's set without copying it, so callers cannot
    // change the struct through this field, but changes later made to the set that was handed to
    // the Builder still show through.
    this.languages = builder.languages == null ? null : Collections.unmodifiableSet(builder.languages);
    this.title = builder.title;
    this.body = builder.body;
    this.recipients = builder.recipients == null ? null : Collections.unmodifiableSet(builder.recipients);
    this.possibleRecipients = builder.possibleRecipients == null ? null : Collections.unmodifiableList(builder.possibleRecipients);
    this.attachments = builder.attachments == null ? null : Collections.unmodifiableList(builder.attachments);
    this.affectedUsers = builder.affectedUsers;
    this.canForcePush = builder.canForcePush;
    this.canRequestReadConfirmation = builder.canRequestReadConfirmation;
    this.senderId = builder.senderId;
    this.possibleSenders = builder.possibleSenders == null ? null : Collections.unmodifiableList(builder.possibleSenders);
    this.languageListSurveyVariant = builder.languageListSurveyVariant;
    this.languageListSurveyId = builder.languageListSurveyId;
    this.sentTimestamp = builder.sentTimestamp;
    this.lastEditTimestamp = builder.lastEditTimestamp;
    this.editDisabled = builder.editDisabled;
    this.previewMessageUrl = builder.previewMessageUrl;
    this.viewMessageStatisticsUrl = builder.viewMessageStatisticsUrl;
    this.addresseeSearchDirectoryVariant = builder.addresseeSearchDirectoryVariant;
    this.addresseeSearchDirectoryId = builder.addresseeSearchDirectoryId;
  }

  /**
   * Writes the fields in the same sequence the Parcel constructor reads them; flags are ignored.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue records a type tag with each value, which is what lets the reader use readValue
    // and also lets null be written and read back.
    dest.writeValue(this.status);
    dest.writeValue(this.language);
    dest.writeValue(this.languages);
    dest.writeValue(this.title);
    dest.writeValue(this.body);
    dest.writeValue(this.recipients);
    dest.writeValue(this.possibleRecipients);
    dest.writeValue(this.attachments);
    dest.writeValue(this.affectedUsers);
    dest.writeValue(this.canForcePush);
    dest.writeValue(this.canRequestReadConfirmation);
    dest.writeValue(this.senderId);
    dest.writeValue(this.possibleSenders);
    dest.writeValue(this.languageListSurveyVariant);
    dest.writeValue(this.languageListSurveyId);
    dest.writeValue(this.sentTimestamp);
    dest.writeValue(this.lastEditTimestamp);
    dest.writeValue(this.editDisabled);
    dest.writeValue(this.previewMessageUrl);
    dest.writeValue(this.viewMessageStatisticsUrl);
    dest.writeValue(this.addresseeSearchDirectoryVariant);
    dest.writeValue(this.addresseeSearchDirectoryId);
  }

  /**
   * Two replies are equal when every one of the twenty-two fields matches; collections compare by
   * content through their own equals.
   */
  @Override
  public boolean equals(Object other) {
    // Reference identity short-circuits; in the per-field checks below the same == test also makes
    // two nulls count as equal.
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof org.valrivik.plugin.communication.thrift.CommGetMessageReply)) return false;
    org.valrivik.plugin.communication.thrift.CommGetMessageReply o = (org.valrivik.plugin.communication.thrift.CommGetMessageReply) other;
    // Each clause is "same reference, or this side is non-null and equals the other"; for example
    // language "en" against null fails both parts and the whole result is false. status is the
    // only field called without a null guard, relying on the Builder having required it.
    return (this.status == o.status || this.status.equals(o.status))
      && (this.language == o.language || (this.language != null && this.language.equals(o.language)))
      && (this.languages == o.languages || (this.languages != null && this.languages.equals(o.languages)))
      && (this.title == o.title || (this.title != null && this.title.equals(o.title)))
      && (this.body == o.body || (this.body != null && this.body.equals(o.body)))
      && (this.recipients == o.recipients || (this.recipients != null && this.recipients.equals(o.recipients)))
      && (this.possibleRecipients == o.possibleRecipients || (this.possibleRecipients != null && this.possibleRecipients.equals(o.possibleRecipients)))
      && (this.attachments == o.attachments || (this.attachments != null && this.attachments.equals(o.attachments)))
      && (this.affectedUsers == o.affectedUsers || (this.affectedUsers != null && this.affectedUsers.equals(o.affectedUsers)))
      && (this.canForcePush == o.canForcePush || (this.canForcePush != null && this.canForcePush.equals(o.canForcePush)))
      && (this.canRequestReadConfirmation == o.canRequestReadConfirmation || (this.canRequestReadConfirmation != null && this.canRequestReadConfirmation.equals(o.canRequestReadConfirmation)))
      && (this.senderId == o.senderId || (this.senderId != null && this.senderId.equals(o.senderId)))
      && (this.possibleSenders == o.possibleSenders || (this.possibleSenders != null && this.possibleSenders.equals(o.possibleSenders)))
      && (this.languageListSurveyVariant == o.languageListSurveyVariant || (this.languageListSurveyVariant != null && this.languageListSurveyVariant.equals(o.languageListSurveyVariant)))
      && (this.languageListSurveyId == o.languageListSurveyId || (this.languageListSurveyId != null && this.languageListSurveyId.equals(o.languageListSurveyId)))
      && (this.sentTimestamp == o.sentTimestamp || (this.sentTimestamp != null && this.sentTimestamp.equals(o.sentTimestamp)))
      && (this.lastEditTimestamp == o.lastEditTimestamp || (this.lastEditTimestamp != null && this.lastEditTimestamp.equals(o.lastEditTimestamp)))
      && (this.editDisabled == o.editDisabled || (this.editDisabled != null && this.editDisabled.equals(o.editDisabled)))
      && (this.previewMessageUrl == o.previewMessageUrl || (this.previewMessageUrl != null && this.previewMessageUrl.equals(o.previewMessageUrl)))
      && (this.viewMessageStatisticsUrl == o.viewMessageStatisticsUrl || (this.viewMessageStatisticsUrl != null && this.viewMessageStatisticsUrl.equals(o.viewMessageStatisticsUrl)))
      && (this.addresseeSearchDirectoryVariant == o.addresseeSearchDirectoryVariant || (this.addresseeSearchDirectoryVariant != null && this.addresseeSearchDirectoryVariant.equals(o.addresseeSearchDirectoryVariant)))
      && (this.addresseeSearchDirectoryId == o.addresseeSearchDirectoryId || (this.addresseeSearchDirectoryId != null && this.addresseeSearchDirectoryId.equals(o.addresseeSearchDirectoryId)));
  }

  /**
   * Folds each field into one int in the same field order as equals, so objects equal by equals
   * get the same hash.
   */
  @Override
  public int hashCode() {
    // Start value for the fold; the multiplier below is a second fixed constant, and int
    // multiplication simply wraps on overflow.
    int hashCode = 16777619;
    // Each step XORs the field's hash into the running value and then multiplies, so the order of
    // the steps matters and swapping two fields gives a different result.
    hashCode = (hashCode ^ this.status.hashCode()) * 0x811c9dc5;
    // A null field contributes 0, and XOR with 0 leaves the value unchanged, so with every
    // optional field null each of the remaining steps is only a multiplication by the constant.
    hashCode = (hashCode ^ (this.language == null ? 0 : this.language.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.languages == null ? 0 : this.languages.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.title == null ? 0 : this.title.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.body == null ? 0 : this.body.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.recipients == null ? 0 : this.recipients.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.possibleRecipients == null ? 0 : this.possibleRecipients.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.attachments == null ? 0 : this.attachments.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.affectedUsers == null ? 0 : this.affectedUsers.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.canForcePush == null ? 0 : this.canForcePush.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.canRequestReadConfirmation == null ? 0 : this.canRequestReadConfirmation.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.senderId == null ? 0 : this.senderId.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.possibleSenders == null ? 0 : this.possibleSenders.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.languageListSurveyVariant == null ? 0 : this.languageListSurveyVariant.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.languageListSurveyId == null ? 0 : this.languageListSurveyId.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.sentTimestamp == null ? 0 : this.sentTimestamp.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.lastEditTimestamp == null ? 0 : this.lastEditTimestamp.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.editDisabled == null ? 0 : this.editDisabled.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.previewMessageUrl == null ? 0 : this.previewMessageUrl.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.viewMessageStatisticsUrl == null ? 0 : this.viewMessageStatisticsUrl.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.addresseeSearchDirectoryVariant == null ? 0 : this.addresseeSearchDirectoryVariant.hashCode())) * 0x811c9dc5;
    hashCode = (hashCode ^ (this.addresseeSearchDirectoryId == null ? 0 : this.addresseeSearchDirectoryId.hashCode())) * 0x811c9dc5;
    return hashCode;
  }

  /**
   * Prints every field, including title, body and the URL fields, so logging this object writes
   * the full message contents to the log.
   */
  @Override
  public String toString() {
    return "CommGetMessageReply{"
      + "status=" + status
      + ", language=" + language
      + ", languages=" + languages
      + ", title=" + title
      + ", body=" + body
      + ", recipients=" + recipients
      + ", possibleRecipients=" + possibleRecipients
      + ", attachments=" + attachments
      + ", affectedUsers=" + affectedUsers
      + ", canForcePush=" + canForcePush
      + ", canRequestReadConfirmation=" + canRequestReadConfirmation
      + ", senderId=" + senderId
      + ", possibleSenders=" + possibleSenders
      + ", languageListSurveyVariant=" + languageListSurveyVariant
      + ", languageListSurveyId=" + languageListSurveyId
      + ", sentTimestamp=" + sentTimestamp
      + ", lastEditTimestamp=" + lastEditTimestamp
      + ", editDisabled=" + editDisabled
      + ", previewMessageUrl=" + previewMessageUrl
      + ", viewMessageStatisticsUrl=" + viewMessageStatisticsUrl
      + ", addresseeSearchDirectoryVariant=" + addresseeSearchDirectoryVariant
      + ", addresseeSearchDirectoryId=" + addresseeSearchDirectoryId
      + "}";
  }

  /**
   * Struct's entry point for serialization; it goes straight to the shared adapter so both paths
   * produce identical bytes.
   */
  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Returns 0 because none of the fields holds a file descriptor.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Converts between this class and the Thrift protocol stream; write emits fields by numeric id,
   * and read fills a Builder and calls build, so the Builder's required-field check also guards
   * decoding.
   */
  private static final class CommGetMessageReplyAdapter implements Adapter<org.valrivik.plugin.communication.thrift.CommGetMessageReply, Builder> {
    @Override
    public void write(Protocol protocol, org.valrivik.plugin.communication.thrift.CommGetMessageReply struct) throws IOException {
      // The struct and field names passed here are used only by protocols that write names; binary
      // and compact protocols identify fields purely by the numeric ids.
      protocol.writeStructBegin("CommGetMessageReply");
      // status is written without a null check since build never produces an instance without it;
      // its enum is sent as the i32 held in its value field.
      protocol.writeFieldBegin("status", 1, TType.I32);
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      // Every optional field follows this pattern: null means the field is omitted entirely, so
      // the peer sees it as absent rather than as an empty string or zero.
      if (struct.language != null) {
        protocol.writeFieldBegin("language", 2, TType.STRING);
        protocol.writeString(struct.language);
        protocol.writeFieldEnd();
      }
      // A set is written as its element type and count followed by each element through the
      // element type's own adapter; an empty set is still written, with count 0, so empty and
      // absent remain distinct.
      if (struct.languages != null) {
        protocol.writeFieldBegin("languages", 3, TType.SET);
        // The count comes from size() of the collection at this moment, and the loop must write
        // exactly that many elements for the reader to stay in step.
        protocol.writeSetBegin(TType.STRUCT, struct.languages.size());
        for (org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item0 : struct.languages) {
          org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.write(protocol, _item0);
        }
        protocol.writeSetEnd();
        protocol.writeFieldEnd();
      }
      if (struct.title != null) {
        protocol.writeFieldBegin("title", 4, TType.STRING);
        protocol.writeString(struct.title);
        protocol.writeFieldEnd();
      }
      if (struct.body != null) {
        protocol.writeFieldBegin("body", 5, TType.STRING);
        protocol.writeString(struct.body);
        protocol.writeFieldEnd();
      }
      if (struct.recipients != null) {
        protocol.writeFieldBegin("recipients", 6, TType.SET);
        protocol.writeSetBegin(TType.STRUCT, struct.recipients.size());
        for (org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item1 : struct.recipients) {
          org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.write(protocol, _item1);
        }
        protocol.writeSetEnd();
        protocol.writeFieldEnd();
      }
      // Fields are written in this fixed order, which is not sorted by id (22 comes before 15 and
      // 7, for example); that is allowed because the reader matches each field by its id, not its
      // position.
      if (struct.possibleRecipients != null) {
        // The numeric ids are the wire contract with the peer; changing one makes old data land in
        // the default branch of read and be skipped.
        protocol.writeFieldBegin("possibleRecipients", 22, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.possibleRecipients.size());
        for (org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item2 : struct.possibleRecipients) {
          org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.write(protocol, _item2);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.attachments != null) {
        protocol.writeFieldBegin("attachments", 15, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.attachments.size());
        for (org.valrivik.plugin.communication.thrift.CommAttachment _item3 : struct.attachments) {
          org.valrivik.plugin.communication.thrift.CommAttachment.ADAPTER.write(protocol, _item3);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // Auto-unboxing the Integer is safe here only because of the null test just above; the same
      // holds for the Boolean and Long fields that follow.
      if (struct.affectedUsers != null) {
        protocol.writeFieldBegin("affectedUsers", 7, TType.I32);
        protocol.writeI32(struct.affectedUsers);
        protocol.writeFieldEnd();
      }
      if (struct.canForcePush != null) {
        protocol.writeFieldBegin("canForcePush", 8, TType.BOOL);
        protocol.writeBool(struct.canForcePush);
        protocol.writeFieldEnd();
      }
      if (struct.canRequestReadConfirmation != null) {
        protocol.writeFieldBegin("canRequestReadConfirmation", 14, TType.BOOL);
        protocol.writeBool(struct.canRequestReadConfirmation);
        protocol.writeFieldEnd();
      }
      if (struct.senderId != null) {
        protocol.writeFieldBegin("senderId", 23, TType.STRING);
        protocol.writeString(struct.senderId);
        protocol.writeFieldEnd();
      }
      if (struct.possibleSenders != null) {
        protocol.writeFieldBegin("possibleSenders", 21, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.possibleSenders.size());
        for (org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item4 : struct.possibleSenders) {
          org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.write(protocol, _item4);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.languageListSurveyVariant != null) {
        protocol.writeFieldBegin("languageListSurveyVariant", 12, TType.STRING);
        protocol.writeString(struct.languageListSurveyVariant);
        protocol.writeFieldEnd();
      }
      if (struct.languageListSurveyId != null) {
        protocol.writeFieldBegin("languageListSurveyId", 13, TType.STRING);
        protocol.writeString(struct.languageListSurveyId);
        protocol.writeFieldEnd();
      }
      if (struct.sentTimestamp != null) {
        protocol.writeFieldBegin("sentTimestamp", 16, TType.I64);
        protocol.writeI64(struct.sentTimestamp);
        protocol.writeFieldEnd();
      }
      if (struct.lastEditTimestamp != null) {
        protocol.writeFieldBegin("lastEditTimestamp", 20, TType.I64);
        protocol.writeI64(struct.lastEditTimestamp);
        protocol.writeFieldEnd();
      }
      if (struct.editDisabled != null) {
        protocol.writeFieldBegin("editDisabled", 17, TType.BOOL);
        protocol.writeBool(struct.editDisabled);
        protocol.writeFieldEnd();
      }
      if (struct.previewMessageUrl != null) {
        protocol.writeFieldBegin("previewMessageUrl", 18, TType.STRING);
        protocol.writeString(struct.previewMessageUrl);
        protocol.writeFieldEnd();
      }
      if (struct.viewMessageStatisticsUrl != null) {
        protocol.writeFieldBegin("viewMessageStatisticsUrl", 19, TType.STRING);
        protocol.writeString(struct.viewMessageStatisticsUrl);
        protocol.writeFieldEnd();
      }
      if (struct.addresseeSearchDirectoryVariant != null) {
        protocol.writeFieldBegin("addresseeSearchDirectoryVariant", 10, TType.STRING);
        protocol.writeString(struct.addresseeSearchDirectoryVariant);
        protocol.writeFieldEnd();
      }
      if (struct.addresseeSearchDirectoryId != null) {
        protocol.writeFieldBegin("addresseeSearchDirectoryId", 11, TType.STRING);
        protocol.writeString(struct.addresseeSearchDirectoryId);
        protocol.writeFieldEnd();
      }
      // The stop marker tells the reader's loop that no fields remain; without it the reader would
      // run on into the next data in the stream.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Reads fields until the stop marker and sets each recognized one on the given Builder; if the
     * same id appears twice, the later value overwrites the earlier one. The Builder is not reset
     * first, so values it already held stay in place unless the stream replaces them.
     */
    @Override
    public org.valrivik.plugin.communication.thrift.CommGetMessageReply read(Protocol protocol, Builder builder) throws IOException {
      // Begin and end calls have to be paired with the writer's so that protocols with framing
      // stay aligned.
      protocol.readStructBegin();
      while (true) {
        // Each iteration reads one field header holding the type id and numeric field id.
        FieldMetadata field = protocol.readFieldBegin();
        // TType.STOP ends the struct; it is checked before the switch because a stop header
        // carries no field id worth dispatching on.
        if (field.typeId == TType.STOP) {
          break;
        }
        // Dispatches on the numeric id; within each case the wire type is checked too, and a field
        // with a known id but an unexpected type is skipped instead of being misread.
        switch (field.fieldId) {
          case 1:
          if (field.typeId == TType.I32) {
            int value = protocol.readI32();
            // findByValue gives null for an i32 that names no constant, for example a status code
            // added on the peer's side later than this enum.
            org.valrivik.plugin.communication.thrift.CommStatusCode enumValue = org.valrivik.plugin.communication.thrift.CommStatusCode.findByValue(value);
            // An unknown status is a hard error, unlike unknown fields, because status is required
            // and no Builder default exists to fall back on.
            if (enumValue == null) {
              throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommStatusCode: " + value);
            }
            builder.status(enumValue);
          } else {
            // ProtocolUtil.skip consumes the whole value, nested containers included, so the next
            // readFieldBegin starts on a field header.
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 2:
          if (field.typeId == TType.STRING) {
            builder.language(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 3:
          if (field.typeId == TType.SET) {
            SetMetadata setMetadata = protocol.readSetBegin();
            // Sized from the count on the wire; if the wire holds 3 entries of which 2 are equal,
            // the set ends up with 2 and a later write sends a count of 2.
            Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> languages = new HashSet<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>(setMetadata.size);
            for (int i_languages = 0; i_languages < setMetadata.size; i_languages++) {
              org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item5;
              _item5 = org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.read(protocol);
              // Each element is decoded by its own adapter, so an error inside an element ends the
              // whole read with that exception.
              languages.add(_item5);
            }
            protocol.readSetEnd();
            // The freshly built set is handed to the Builder, and build then wraps it unmodifiable
            // without copying it.
            builder.languages(languages);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 4:
          if (field.typeId == TType.STRING) {
            builder.title(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 5:
          if (field.typeId == TType.STRING) {
            builder.body(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 6:
          if (field.typeId == TType.SET) {
            SetMetadata setMetadata = protocol.readSetBegin();
            Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> recipients = new HashSet<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>(setMetadata.size);
            for (int i_recipients = 0; i_recipients < setMetadata.size; i_recipients++) {
              org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item6;
              _item6 = org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.read(protocol);
              recipients.add(_item6);
            }
            protocol.readSetEnd();
            builder.recipients(recipients);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 22:
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            // An ArrayList keeps the elements in wire order, so the list that results equals the
            // sending side's list element by element.
            List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleRecipients = new ArrayList<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>(listMetadata.size);
            for (int i_possibleRecipients = 0; i_possibleRecipients < listMetadata.size; i_possibleRecipients++) {
              org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item7;
              _item7 = org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.read(protocol);
              possibleRecipients.add(_item7);
            }
            protocol.readListEnd();
            // An empty list on the wire gives an empty list here, not null, which equals treats as
            // different from an absent field.
            builder.possibleRecipients(possibleRecipients);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 15:
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            List<org.valrivik.plugin.communication.thrift.CommAttachment> attachments = new ArrayList<org.valrivik.plugin.communication.thrift.CommAttachment>(listMetadata.size);
            for (int i_attachments = 0; i_attachments < listMetadata.size; i_attachments++) {
              org.valrivik.plugin.communication.thrift.CommAttachment _item8;
              _item8 = org.valrivik.plugin.communication.thrift.CommAttachment.ADAPTER.read(protocol);
              attachments.add(_item8);
            }
            protocol.readListEnd();
            builder.attachments(attachments);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 7:
          if (field.typeId == TType.I32) {
            // protocol.readI32 returns an int that is autoboxed to the Integer the setter takes;
            // every scalar case below works the same way.
            builder.affectedUsers(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 8:
          if (field.typeId == TType.BOOL) {
            // A false read here is stored as Boolean.FALSE, distinct from the null of a field that
            // was never sent.
            builder.canForcePush(protocol.readBool());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 14:
          if (field.typeId == TType.BOOL) {
            builder.canRequestReadConfirmation(protocol.readBool());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 23:
          if (field.typeId == TType.STRING) {
            builder.senderId(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 21:
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleSenders = new ArrayList<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry>(listMetadata.size);
            for (int i_possibleSenders = 0; i_possibleSenders < listMetadata.size; i_possibleSenders++) {
              org.valrivik.plugin.communication.thrift.CommIdentifiableEntry _item9;
              _item9 = org.valrivik.plugin.communication.thrift.CommIdentifiableEntry.ADAPTER.read(protocol);
              possibleSenders.add(_item9);
            }
            protocol.readListEnd();
            builder.possibleSenders(possibleSenders);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 12:
          if (field.typeId == TType.STRING) {
            builder.languageListSurveyVariant(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 13:
          if (field.typeId == TType.STRING) {
            builder.languageListSurveyId(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 16:
          if (field.typeId == TType.I64) {
            builder.sentTimestamp(protocol.readI64());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 20:
          if (field.typeId == TType.I64) {
            builder.lastEditTimestamp(protocol.readI64());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 17:
          if (field.typeId == TType.BOOL) {
            builder.editDisabled(protocol.readBool());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 18:
          if (field.typeId == TType.STRING) {
            builder.previewMessageUrl(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 19:
          if (field.typeId == TType.STRING) {
            builder.viewMessageStatisticsUrl(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 10:
          if (field.typeId == TType.STRING) {
            builder.addresseeSearchDirectoryVariant(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          case 11:
          if (field.typeId == TType.STRING) {
            builder.addresseeSearchDirectoryId(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;

          // Unknown ids are skipped, which lets this reader accept data that contains fields added
          // by a newer peer.
          default:
          ProtocolUtil.skip(protocol, field.typeId);
          break;
        }
        // Closes the field whether it was read or skipped, so that protocols with framing stay in
        // step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build throws IllegalStateException if the stream had no status field with type i32, so a
      // reply without a status never becomes an object.
      return builder.build();
    }

    /**
     * Convenience overload that decodes into a fresh Builder, so no earlier values leak in.
     */
    @Override
    public org.valrivik.plugin.communication.thrift.CommGetMessageReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable staging area for CommGetMessageReply: setters store their argument and return this for
   * chaining, build checks the required field, and reset clears everything so one Builder can be
   * reused across reads.
   */
  public static final class Builder implements StructBuilder<org.valrivik.plugin.communication.thrift.CommGetMessageReply> {
    /**
     * Stays null until status(...) is called, and build refuses to proceed while it is null.
     */
    private CommStatusCode status;

    private String language;

    private Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> languages;

    private String title;

    private String body;

    private Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> recipients;

    private List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleRecipients;

    private List<org.valrivik.plugin.communication.thrift.CommAttachment> attachments;

    private Integer affectedUsers;

    private Boolean canForcePush;

    private Boolean canRequestReadConfirmation;

    private String senderId;

    private List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleSenders;

    private String languageListSurveyVariant;

    private String languageListSurveyId;

    private Long sentTimestamp;

    private Long lastEditTimestamp;

    private Boolean editDisabled;

    private String previewMessageUrl;

    private String viewMessageStatisticsUrl;

    private String addresseeSearchDirectoryVariant;

    private String addresseeSearchDirectoryId;

    /**
     * Starts with every field null; status must be set before build is called.
     */
    public Builder() {
    }

    /**
     * Starts a modified copy of an existing reply; the collection fields take over the struct's
     * unmodifiable views, so passing the same reference on to build wraps them once more rather
     * than making them mutable.
     */
    public Builder(org.valrivik.plugin.communication.thrift.CommGetMessageReply struct) {
      this.status = struct.status;
      this.language = struct.language;
      // The same collection object is assigned, not copied, so the new Builder and the original
      // struct share its elements.
      this.languages = struct.languages;
      this.title = struct.title;
      this.body = struct.body;
      this.recipients = struct.recipients;
      this.possibleRecipients = struct.possibleRecipients;
      this.attachments = struct.attachments;
      this.affectedUsers = struct.affectedUsers;
      this.canForcePush = struct.canForcePush;
      this.canRequestReadConfirmation = struct.canRequestReadConfirmation;
      this.senderId = struct.senderId;
      this.possibleSenders = struct.possibleSenders;
      this.languageListSurveyVariant = struct.languageListSurveyVariant;
      this.languageListSurveyId = struct.languageListSurveyId;
      this.sentTimestamp = struct.sentTimestamp;
      this.lastEditTimestamp = struct.lastEditTimestamp;
      this.editDisabled = struct.editDisabled;
      this.previewMessageUrl = struct.previewMessageUrl;
      this.viewMessageStatisticsUrl = struct.viewMessageStatisticsUrl;
      this.addresseeSearchDirectoryVariant = struct.addresseeSearchDirectoryVariant;
      this.addresseeSearchDirectoryId = struct.addresseeSearchDirectoryId;
    }

    /**
     * Unlike the other setters this one rejects null immediately with NullPointerException, so the
     * required field cannot be cleared through the Builder once set; only reset clears it.
     */
    public Builder status(CommStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    public Builder language(String language) {
      this.language = language;
      return this;
    }

    /**
     * Stores the caller's set by reference; changes the caller makes to it before or after build
     * appear in the built struct's read-only view.
     */
    public Builder languages(Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> languages) {
      this.languages = languages;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder body(String body) {
      this.body = body;
      return this;
    }

    public Builder recipients(Set<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> recipients) {
      this.recipients = recipients;
      return this;
    }

    public Builder possibleRecipients(List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleRecipients) {
      this.possibleRecipients = possibleRecipients;
      return this;
    }

    public Builder attachments(List<org.valrivik.plugin.communication.thrift.CommAttachment> attachments) {
      this.attachments = attachments;
      return this;
    }

    /**
     * Accepts null to clear the field, so it is left off the wire again; all the optional setters
     * behave this way.
     */
    public Builder affectedUsers(Integer affectedUsers) {
      this.affectedUsers = affectedUsers;
      return this;
    }

    public Builder canForcePush(Boolean canForcePush) {
      this.canForcePush = canForcePush;
      return this;
    }

    public Builder canRequestReadConfirmation(Boolean canRequestReadConfirmation) {
      this.canRequestReadConfirmation = canRequestReadConfirmation;
      return this;
    }

    public Builder senderId(String senderId) {
      this.senderId = senderId;
      return this;
    }

    public Builder possibleSenders(List<org.valrivik.plugin.communication.thrift.CommIdentifiableEntry> possibleSenders) {
      this.possibleSenders = possibleSenders;
      return this;
    }

    public Builder languageListSurveyVariant(String languageListSurveyVariant) {
      this.languageListSurveyVariant = languageListSurveyVariant;
      return this;
    }

    public Builder languageListSurveyId(String languageListSurveyId) {
      this.languageListSurveyId = languageListSurveyId;
      return this;
    }

    public Builder sentTimestamp(Long sentTimestamp) {
      this.sentTimestamp = sentTimestamp;
      return this;
    }

    public Builder lastEditTimestamp(Long lastEditTimestamp) {
      this.lastEditTimestamp = lastEditTimestamp;
      return this;
    }

    public Builder editDisabled(Boolean editDisabled) {
      this.editDisabled = editDisabled;
      return this;
    }

    public Builder previewMessageUrl(String previewMessageUrl) {
      this.previewMessageUrl = previewMessageUrl;
      return this;
    }

    public Builder viewMessageStatisticsUrl(String viewMessageStatisticsUrl) {
      this.viewMessageStatisticsUrl = viewMessageStatisticsUrl;
      return this;
    }

    public Builder addresseeSearchDirectoryVariant(String addresseeSearchDirectoryVariant) {
      this.addresseeSearchDirectoryVariant = addresseeSearchDirectoryVariant;
      return this;
    }

    public Builder addresseeSearchDirectoryId(String addresseeSearchDirectoryId) {
      this.addresseeSearchDirectoryId = addresseeSearchDirectoryId;
      return this;
    }

    /**
     * Turns the staged values into an immutable reply; the Builder stays usable afterwards, and
     * building again gives another object that shares the same collections.
     */
    @Override
    public org.valrivik.plugin.communication.thrift.CommGetMessageReply build() {
      // Covers both a Builder whose status was never set and one cleared by reset; the exception
      // type differs from the NullPointerException the status setter throws.
      if (status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new org.valrivik.plugin.communication.thrift.CommGetMessageReply(this);
    }

    /**
     * Returns every field to null, status included, so build fails until status is set again; the
     * adapter's read does not call this itself.
     */
    @Override
    public void reset() {
      this.status = null;
      this.language = null;
      this.languages = null;
      this.title = null;
      this.body = null;
      this.recipients = null;
      this.possibleRecipients = null;
      this.attachments = null;
      this.affectedUsers = null;
      this.canForcePush = null;
      this.canRequestReadConfirmation = null;
      this.senderId = null;
      this.possibleSenders = null;
      this.languageListSurveyVariant = null;
      this.languageListSurveyId = null;
      this.sentTimestamp = null;
      this.lastEditTimestamp = null;
      this.editDisabled = null;
      this.previewMessageUrl = null;
      this.viewMessageStatisticsUrl = null;
      this.addresseeSearchDirectoryVariant = null;
      this.addresseeSearchDirectoryId = null;
    }
  }
}
