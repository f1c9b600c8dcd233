/*
 * Keeps a fixed record of five required values (four strings and a set of strings) and ten
 * optional ones (a string, a list of strings and eight Booleans), and converts it both to a Thrift
 * protocol stream and to an Android Parcel. Instances come from three places: Builder.build(), the
 * nested adapter's read(), which fills a Builder one field at a time and then builds it, and
 * CREATOR, which rebuilds one from a Parcel. write() hands the object to the shared ADAPTER, which
 * emits fields by numeric id and leaves out optional ones that are null. The Parcel path does not
 * go through Builder, so the field order in writeToParcel and in the Parcel constructor must stay
 * in step.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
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

public final class CommSaveMessageRequest implements Struct, Parcelable {
  /**
   * Passed to every Parcel.readValue call so that values read back resolve through the loader that
   * loaded this class.
   */
  private static final ClassLoader CLASS_LOADER = CommSaveMessageRequest.class.getClassLoader();

  /**
   * Android uses this creator to unmarshal instances. createFromParcel delegates to the private
   * Parcel constructor, and newArray only allocates an array of nulls of the requested length.
   */
  public static final Parcelable.Creator<CommSaveMessageRequest> CREATOR = new Parcelable.Creator<CommSaveMessageRequest>() {
    @Override
    public CommSaveMessageRequest createFromParcel(Parcel in) {
      return new CommSaveMessageRequest(in);
    }

    @Override
    public CommSaveMessageRequest[] newArray(int size) {
      return new CommSaveMessageRequest[size];
    }
  };

  /**
   * Thrift field 1, required. It is one of the five values, with language, title, body and
   * recipients, that build() refuses to leave null.
   */
  public final String messageId;

  public final String language;

  public final String title;

  public final String body;

  /**
   * Thrift field 5, required. After build() it is an unmodifiable view of the set given to the
   * builder, wrapped rather than copied.
   */
  public final Set<String> recipients;

  /**
   * Thrift field 17, optional; null means the field is left out of the serialized form.
   */
  public final String senderId;

  /**
   * Thrift field 15, optional. Being a list, it keeps order and may hold repeated ids, unlike
   * recipients.
   */
  public final List<String> attachmentIds;

  /**
   * Thrift field 6 and the first of eight optional flags. Each flag is a Boolean rather than a
   * boolean so that null can mean "not set", which the adapter writes as an absent field instead
   * of false.
   */
  public final Boolean sendMessage;

  /**
   * Thrift ids of the remaining flags, in declaration order: forcePush 7, requestReadConfirmation
   * 14, deleteMessage 8, setDefaultLanguage 11, deleteLanguage 12, updateMessage 16, closedDraft
   * 13.
   */
  public final Boolean forcePush;

  public final Boolean requestReadConfirmation;

  public final Boolean deleteMessage;

  public final Boolean setDefaultLanguage;

  public final Boolean deleteLanguage;

  public final Boolean updateMessage;

  public final Boolean closedDraft;

  /**
   * Reads the fifteen values in exactly the order writeToParcel wrote them. readValue is untyped,
   * so a shifted order would either fail the cast with ClassCastException or silently swap two
   * fields of the same type, such as two Booleans. No Builder checks run on this path, so the
   * required fields are non-null only as far as the Parcel's contents make them.
   */
  private CommSaveMessageRequest(Parcel in) {
    this.messageId = (String) in.readValue(CLASS_LOADER);
    this.language = (String) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
    this.body = (String) in.readValue(CLASS_LOADER);
    this.recipients = (java.util.Set<String>) in.readValue(CLASS_LOADER);
    this.senderId = (String) in.readValue(CLASS_LOADER);
    this.attachmentIds = (java.util.List<String>) in.readValue(CLASS_LOADER);
    this.sendMessage = (Boolean) in.readValue(CLASS_LOADER);
    this.forcePush = (Boolean) in.readValue(CLASS_LOADER);
    this.requestReadConfirmation = (Boolean) in.readValue(CLASS_LOADER);
    this.deleteMessage = (Boolean) in.readValue(CLASS_LOADER);
    this.setDefaultLanguage = (Boolean) in.readValue(CLASS_LOADER);
    this.deleteLanguage = (Boolean) in.readValue(CLASS_LOADER);
    this.updateMessage = (Boolean) in.readValue(CLASS_LOADER);
    this.closedDraft = (Boolean) in.readValue(CLASS_LOADER);
  }

  /**
   * Called only from build(), after the required fields have been checked. attachmentIds is
   * wrapped only when non-null because Collections.unmodifiableList throws on null. recipients
   * needs no such test because build() has already rejected null.
   */
  private CommSaveMessageRequest(Builder builder) {
    this.messageId = builder.messageId;
    this.language = builder.language;
    this.title = builder.title;
    this.body = builder.body;
    this.recipients = Collections.unmodifiableSet(builder.recipients);
    this.senderId = builder.senderId;
    this.attachmentIds = builder.attachmentIds == null ? null : Collections.unmodifiableList(builder.attachmentIds);
    this.sendMessage = builder.sendMessage;
    this.forcePush = builder.forcePush;
    this.requestReadConfirmation = builder.requestReadConfirmation;
    this.deleteMessage = builder.deleteMessage;
    this.setDefaultLanguage = builder.setDefaultLanguage;
    this.deleteLanguage = builder.deleteLanguage;
    this.updateMessage = builder.updateMessage;
    this.closedDraft = builder.closedDraft;
  }

  /**
   * writeValue tags each value with its type, so nulls and Booleans round-trip. The order here is
   * the contract with the Parcel constructor, and flags is not consulted.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.messageId);
    dest.writeValue(this.language);
    dest.writeValue(this.title);
    dest.writeValue(this.body);
    dest.writeValue(this.recipients);
    dest.writeValue(this.senderId);
    dest.writeValue(this.attachmentIds);
    dest.writeValue(this.sendMessage);
    dest.writeValue(this.forcePush);
    dest.writeValue(this.requestReadConfirmation);
    dest.writeValue(this.deleteMessage);
    dest.writeValue(this.setDefaultLanguage);
    dest.writeValue(this.deleteLanguage);
    dest.writeValue(this.updateMessage);
    dest.writeValue(this.closedDraft);
  }

  /**
   * Zero declares that the Parcel holds no special contents such as file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Delegates to ADAPTER so that the Thrift wire layout is defined in one place.
   */
  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommSaveMessageRequest)) return false;
    CommSaveMessageRequest that = (CommSaveMessageRequest) o;
    // The five required fields are dereferenced without a null check, so both objects must hold
    // non-null values there, which build() ensures. The optional fields accept null on either
    // side, and two nulls are equal through the == test.
    return (this.messageId == that.messageId || this.messageId.equals(that.messageId))
        && (this.language == that.language || this.language.equals(that.language))
        && (this.title == that.title || this.title.equals(that.title))
        && (this.body == that.body || this.body.equals(that.body))
        && (this.recipients == that.recipients || this.recipients.equals(that.recipients))
        && (this.senderId == that.senderId || (this.senderId != null && this.senderId.equals(that.senderId)))
        && (this.attachmentIds == that.attachmentIds || (this.attachmentIds != null && this.attachmentIds.equals(that.attachmentIds)))
        && (this.sendMessage == that.sendMessage || (this.sendMessage != null && this.sendMessage.equals(that.sendMessage)))
        && (this.forcePush == that.forcePush || (this.forcePush != null && this.forcePush.equals(that.forcePush)))
        && (this.requestReadConfirmation == that.requestReadConfirmation || (this.requestReadConfirmation != null && this.requestReadConfirmation.equals(that.requestReadConfirmation)))
        && (this.deleteMessage == that.deleteMessage || (this.deleteMessage != null && this.deleteMessage.equals(that.deleteMessage)))
        && (this.setDefaultLanguage == that.setDefaultLanguage || (this.setDefaultLanguage != null && this.setDefaultLanguage.equals(that.setDefaultLanguage)))
        && (this.deleteLanguage == that.deleteLanguage || (this.deleteLanguage != null && this.deleteLanguage.equals(that.deleteLanguage)))
        && (this.updateMessage == that.updateMessage || (this.updateMessage != null && this.updateMessage.equals(that.updateMessage)))
        && (this.closedDraft == that.closedDraft || (this.closedDraft != null && this.closedDraft.equals(that.closedDraft)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed. For each field in declaration order it XORs in the field's hash
    // and then multiplies by a fixed constant, and int overflow simply wraps. A null field
    // contributes 0 but still gets its multiplication, so positions stay distinct. For example, a
    // sendMessage of FALSE mixes in 1237 (Boolean.FALSE.hashCode()) where null mixes in 0, so the
    // two hashes differ. Equal objects have equal field hashes, which keeps this consistent with
    // equals.
    int code = 16777619;
    code ^= this.messageId.hashCode();
    code *= 0x811c9dc5;
    code ^= this.language.hashCode();
    code *= 0x811c9dc5;
    code ^= this.title.hashCode();
    code *= 0x811c9dc5;
    code ^= this.body.hashCode();
    code *= 0x811c9dc5;
    code ^= this.recipients.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.senderId == null) ? 0 : this.senderId.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.attachmentIds == null) ? 0 : this.attachmentIds.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.sendMessage == null) ? 0 : this.sendMessage.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.forcePush == null) ? 0 : this.forcePush.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.requestReadConfirmation == null) ? 0 : this.requestReadConfirmation.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.deleteMessage == null) ? 0 : this.deleteMessage.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.setDefaultLanguage == null) ? 0 : this.setDefaultLanguage.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.deleteLanguage == null) ? 0 : this.deleteLanguage.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.updateMessage == null) ? 0 : this.updateMessage.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.closedDraft == null) ? 0 : this.closedDraft.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order, with body in full. Null optionals appear as "null",
    // and the collections use their own toString.
    return "CommSaveMessageRequest{"
        + "messageId=" + messageId
        + ", " + "language=" + language
        + ", " + "title=" + title
        + ", " + "body=" + body
        + ", " + "recipients=" + recipients
        + ", " + "senderId=" + senderId
        + ", " + "attachmentIds=" + attachmentIds
        + ", " + "sendMessage=" + sendMessage
        + ", " + "forcePush=" + forcePush
        + ", " + "requestReadConfirmation=" + requestReadConfirmation
        + ", " + "deleteMessage=" + deleteMessage
        + ", " + "setDefaultLanguage=" + setDefaultLanguage
        + ", " + "deleteLanguage=" + deleteLanguage
        + ", " + "updateMessage=" + updateMessage
        + ", " + "closedDraft=" + closedDraft
        + "}";
  }

  /**
   * Single adapter with no per-call state, shared by write() and by any caller that decodes
   * instances. As a static field it is initialized with the class, before any instance exists.
   */
  public static final Adapter<CommSaveMessageRequest, Builder> ADAPTER = new CommSaveMessageRequestAdapter();

  /**
   * Mutable staging area for the fields. The adapter's read() fills it one field at a time, so it
   * may hold partial state until build() checks the required fields.
   */
  public static final class Builder implements StructBuilder<CommSaveMessageRequest> {
    private String messageId;

    private String language;

    private String title;

    private String body;

    private Set<String> recipients;

    private String senderId;

    private List<String> attachmentIds;

    private Boolean sendMessage;

    private Boolean forcePush;

    private Boolean requestReadConfirmation;

    private Boolean deleteMessage;

    private Boolean setDefaultLanguage;

    private Boolean deleteLanguage;

    private Boolean updateMessage;

    private Boolean closedDraft;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing struct for copy-and-modify. Only references are copied, so
     * the builder shares the struct's collection objects.
     */
    public Builder(CommSaveMessageRequest struct) {
      this.messageId = struct.messageId;
      this.language = struct.language;
      this.title = struct.title;
      this.body = struct.body;
      this.recipients = struct.recipients;
      this.senderId = struct.senderId;
      this.attachmentIds = struct.attachmentIds;
      this.sendMessage = struct.sendMessage;
      this.forcePush = struct.forcePush;
      this.requestReadConfirmation = struct.requestReadConfirmation;
      this.deleteMessage = struct.deleteMessage;
      this.setDefaultLanguage = struct.setDefaultLanguage;
      this.deleteLanguage = struct.deleteLanguage;
      this.updateMessage = struct.updateMessage;
      this.closedDraft = struct.closedDraft;
    }

    /**
     * Required setters reject null with NullPointerException before assigning, so a failed call
     * leaves the previous value in place. reset() is therefore the only way to clear a required
     * field.
     */
    public Builder messageId(String messageId) {
      if (messageId == null) {
        throw new NullPointerException("Required field 'messageId' cannot be null");
      }
      this.messageId = messageId;
      return this;
    }

    public Builder language(String language) {
      if (language == null) {
        throw new NullPointerException("Required field 'language' cannot be null");
      }
      this.language = language;
      return this;
    }

    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    public Builder body(String body) {
      if (body == null) {
        throw new NullPointerException("Required field 'body' cannot be null");
      }
      this.body = body;
      return this;
    }

    /**
     * Stores the caller's set itself. The built struct wraps this same set, so later changes to it
     * stay visible through the struct.
     */
    public Builder recipients(Set<String> recipients) {
      if (recipients == null) {
        throw new NullPointerException("Required field 'recipients' cannot be null");
      }
      this.recipients = recipients;
      return this;
    }

    /**
     * Optional setters accept null, which removes the field from the serialized output.
     */
    public Builder senderId(String senderId) {
      this.senderId = senderId;
      return this;
    }

    public Builder attachmentIds(List<String> attachmentIds) {
      this.attachmentIds = attachmentIds;
      return this;
    }

    public Builder sendMessage(Boolean sendMessage) {
      this.sendMessage = sendMessage;
      return this;
    }

    public Builder forcePush(Boolean forcePush) {
      this.forcePush = forcePush;
      return this;
    }

    public Builder requestReadConfirmation(Boolean requestReadConfirmation) {
      this.requestReadConfirmation = requestReadConfirmation;
      return this;
    }

    public Builder deleteMessage(Boolean deleteMessage) {
      this.deleteMessage = deleteMessage;
      return this;
    }

    public Builder setDefaultLanguage(Boolean setDefaultLanguage) {
      this.setDefaultLanguage = setDefaultLanguage;
      return this;
    }

    public Builder deleteLanguage(Boolean deleteLanguage) {
      this.deleteLanguage = deleteLanguage;
      return this;
    }

    public Builder updateMessage(Boolean updateMessage) {
      this.updateMessage = updateMessage;
      return this;
    }

    public Builder closedDraft(Boolean closedDraft) {
      this.closedDraft = closedDraft;
      return this;
    }

    /**
     * Checks the required fields in declaration order and reports only the first one missing. For
     * example, a builder lacking both title and body fails with the message about title.
     */
    @Override
    public CommSaveMessageRequest build() {
      if (this.messageId == null) {
        throw new IllegalStateException("Required field 'messageId' is missing");
      }
      if (this.language == null) {
        throw new IllegalStateException("Required field 'language' is missing");
      }
      if (this.title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (this.body == null) {
        throw new IllegalStateException("Required field 'body' is missing");
      }
      if (this.recipients == null) {
        throw new IllegalStateException("Required field 'recipients' is missing");
      }
      return new CommSaveMessageRequest(this);
    }

    /**
     * Returns every field to null so the builder can be reused. It also gives the only way to
     * clear required fields, because their setters reject null.
     */
    @Override
    public void reset() {
      this.messageId = null;
      this.language = null;
      this.title = null;
      this.body = null;
      this.recipients = null;
      this.senderId = null;
      this.attachmentIds = null;
      this.sendMessage = null;
      this.forcePush = null;
      this.requestReadConfirmation = null;
      this.deleteMessage = null;
      this.setDefaultLanguage = null;
      this.deleteLanguage = null;
      this.updateMessage = null;
      this.closedDraft = null;
    }
  }

  /**
   * Translates between the struct and Thrift's field-tagged encoding. Fields are matched by
   * numeric id, not by name or position.
   */
  private static final class CommSaveMessageRequestAdapter implements Adapter<CommSaveMessageRequest, Builder> {
    @Override
    public void write(Protocol protocol, CommSaveMessageRequest struct) throws IOException {
      protocol.writeStructBegin("CommSaveMessageRequest");
      protocol.writeFieldBegin("messageId", 1, TType.STRING);
      protocol.writeString(struct.messageId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("language", 2, TType.STRING);
      protocol.writeString(struct.language);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("title", 3, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("body", 4, TType.STRING);
      protocol.writeString(struct.body);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("recipients", 5, TType.SET);
      // The set header carries the element type and the count taken from size(). The loop then
      // writes exactly that many strings from the same set.
      protocol.writeSetBegin(TType.STRING, struct.recipients.size());
      for (String recipients_item : struct.recipients) {
        protocol.writeString(recipients_item);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      // Each optional field is written only when non-null. Otherwise it is absent from the stream
      // rather than sent as a default.
      if (struct.senderId != null) {
        protocol.writeFieldBegin("senderId", 17, TType.STRING);
        protocol.writeString(struct.senderId);
        protocol.writeFieldEnd();
      }
      if (struct.attachmentIds != null) {
        protocol.writeFieldBegin("attachmentIds", 15, TType.LIST);
        protocol.writeListBegin(TType.STRING, struct.attachmentIds.size());
        for (String attachmentIds_item : struct.attachmentIds) {
          protocol.writeString(attachmentIds_item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.sendMessage != null) {
        protocol.writeFieldBegin("sendMessage", 6, TType.BOOL);
        protocol.writeBool(struct.sendMessage);
        protocol.writeFieldEnd();
      }
      if (struct.forcePush != null) {
        protocol.writeFieldBegin("forcePush", 7, TType.BOOL);
        protocol.writeBool(struct.forcePush);
        protocol.writeFieldEnd();
      }
      if (struct.requestReadConfirmation != null) {
        protocol.writeFieldBegin("requestReadConfirmation", 14, TType.BOOL);
        protocol.writeBool(struct.requestReadConfirmation);
        protocol.writeFieldEnd();
      }
      if (struct.deleteMessage != null) {
        protocol.writeFieldBegin("deleteMessage", 8, TType.BOOL);
        protocol.writeBool(struct.deleteMessage);
        protocol.writeFieldEnd();
      }
      if (struct.setDefaultLanguage != null) {
        protocol.writeFieldBegin("setDefaultLanguage", 11, TType.BOOL);
        protocol.writeBool(struct.setDefaultLanguage);
        protocol.writeFieldEnd();
      }
      if (struct.deleteLanguage != null) {
        protocol.writeFieldBegin("deleteLanguage", 12, TType.BOOL);
        protocol.writeBool(struct.deleteLanguage);
        protocol.writeFieldEnd();
      }
      if (struct.updateMessage != null) {
        protocol.writeFieldBegin("updateMessage", 16, TType.BOOL);
        protocol.writeBool(struct.updateMessage);
        protocol.writeFieldEnd();
      }
      if (struct.closedDraft != null) {
        protocol.writeFieldBegin("closedDraft", 13, TType.BOOL);
        protocol.writeBool(struct.closedDraft);
        protocol.writeFieldEnd();
      }
      // The stop marker ends read()'s field loop, and writeStructEnd closes the struct.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommSaveMessageRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String messageId = protocol.readString();
              builder.messageId(messageId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String language = protocol.readString();
              builder.language(language);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRING) {
              String body = protocol.readString();
              builder.body(body);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.SET) {
              SetMetadata recipients = protocol.readSetBegin();
              // Sized to the announced count. Repeated elements collapse, so a header count of 3
              // followed by "a", "b", "a" yields a set of size 2.
              Set<String> recipients_item = new HashSet<String>(recipients.size);
              for (int i_recipients = 0; i_recipients < recipients.size; i_recipients++) {
                String _recipients_item_item = protocol.readString();
                recipients_item.add(_recipients_item_item);
              }
              protocol.readSetEnd();
              builder.recipients(recipients_item);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 17:
            if (field.typeId == TType.STRING) {
              String senderId = protocol.readString();
              builder.senderId(senderId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 15:
            if (field.typeId == TType.LIST) {
              ListMetadata attachmentIds = protocol.readListBegin();
              // Sized to the announced count. Order and repeated ids are kept exactly as received.
              List<String> attachmentIds_item = new ArrayList<String>(attachmentIds.size);
              for (int i_attachmentIds = 0; i_attachmentIds < attachmentIds.size; i_attachmentIds++) {
                String _attachmentIds_item_item = protocol.readString();
                attachmentIds_item.add(_attachmentIds_item_item);
              }
              protocol.readListEnd();
              builder.attachmentIds(attachmentIds_item);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.BOOL) {
              Boolean sendMessage = protocol.readBool();
              builder.sendMessage(sendMessage);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.BOOL) {
              Boolean forcePush = protocol.readBool();
              builder.forcePush(forcePush);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 14:
            if (field.typeId == TType.BOOL) {
              Boolean requestReadConfirmation = protocol.readBool();
              builder.requestReadConfirmation(requestReadConfirmation);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.BOOL) {
              Boolean deleteMessage = protocol.readBool();
              builder.deleteMessage(deleteMessage);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == TType.BOOL) {
              Boolean setDefaultLanguage = protocol.readBool();
              builder.setDefaultLanguage(setDefaultLanguage);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 12:
            if (field.typeId == TType.BOOL) {
              Boolean deleteLanguage = protocol.readBool();
              builder.deleteLanguage(deleteLanguage);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 16:
            if (field.typeId == TType.BOOL) {
              Boolean updateMessage = protocol.readBool();
              builder.updateMessage(updateMessage);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 13:
            if (field.typeId == TType.BOOL) {
              Boolean closedDraft = protocol.readBool();
              builder.closedDraft(closedDraft);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Closed after every field, including skipped ones, so the protocol's per-field state
        // stays balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Enforces the required fields. Any optional field absent from the stream keeps whatever
      // value the supplied builder already held.
      return builder.build();
    }

    @Override
    public CommSaveMessageRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
