/*
 * Holds one chat message as an immutable value that can be encoded with a Thrift protocol and also
 * passed through an Android Parcel. Values are gathered in Builder, whose build requires id and
 * conversationId. ChatMessageAdapter writes a message field by field and reads one back by feeding
 * each decoded field into a Builder. The Parcel path is separate: writeToParcel and the Parcel
 * constructor move the seven fields in one fixed order, so the two must change together. The
 * nested list of sections is encoded and decoded one element at a time by GenericSection.ADAPTER.
 */
package org.valrivik.plugin.chat.thrift;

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

import org.valrivik.plugin.generic.thrift.GenericSection;

public final class ChatMessage implements Struct, Parcelable {
  /**
   * Passed to each Parcel.readValue call, so values that need a class lookup when read back are
   * resolved through the loader of this class.
   */
  private static final ClassLoader CLASS_LOADER = ChatMessage.class.getClassLoader();
  /**
   * Lets Android recreate a message from a Parcel: createFromParcel delegates to the private
   * Parcel constructor, and newArray only allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel _in) {
          return new ChatMessage(_in);
        }

        public ChatMessage[] newArray(int size) {
          return new ChatMessage[size];
        }
      };

  /**
   * This adapter has no fields, so one instance is shared by write here and by ChatMessageResponse
   * for its nested message field.
   */
  public static final Adapter<ChatMessage, Builder> ADAPTER = new ChatMessageAdapter();

  /**
   * Required, and field 1 on the wire; build rejects a builder without it, so every instance made
   * through Builder has it.
   */
  public final String id;

  /**
   * Required field 2, enforced the same way as id.
   */
  public final String conversationId;

  /**
   * This and the fields below are optional and stay null when unset; the adapter then leaves them
   * out of the encoded struct instead of writing an empty value.
   */
  public final String textMd;

  /**
   * Field 4, an I64 on the wire; it is boxed so that an absent value is null rather than 0.
   */
  public final Long sentAt;

  /**
   * Field 6; the numbering skips 5, so a field 5 met while reading is skipped like any unknown id.
   */
  public final String senderId;

  public final String backgroundColor;

  /**
   * Field 8. When set through Builder it is an unmodifiable view, so callers cannot add or remove
   * sections through this message.
   */
  public final List<GenericSection> attachedSections;

  /**
   * Reads in exactly the order writeToParcel writes; reordering either side shifts later values
   * into the wrong fields, and the casts then fail with ClassCastException.
   */
  private ChatMessage(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.conversationId = (String) in.readValue(CLASS_LOADER);
    this.textMd = (String) in.readValue(CLASS_LOADER);
    this.sentAt = (Long) in.readValue(CLASS_LOADER);
    this.senderId = (String) in.readValue(CLASS_LOADER);
    this.backgroundColor = (String) in.readValue(CLASS_LOADER);
    // This list is stored as Parcel.readValue returns it, without the unmodifiable wrapper that
    // the Builder path adds.
    this.attachedSections = (List<GenericSection>) in.readValue(CLASS_LOADER);
  }

  /**
   * Only copies values; the checks for the required fields have already run in Builder.build.
   */
  private ChatMessage(Builder builder) {
    this.id = builder.id;
    this.conversationId = builder.conversationId;
    this.textMd = builder.textMd;
    this.sentAt = builder.sentAt;
    this.senderId = builder.senderId;
    this.backgroundColor = builder.backgroundColor;

    // A null list stays null, so the adapter can tell an absent field from an empty one. Otherwise
    // the caller's list is wrapped rather than copied, so later changes made through the caller's
    // reference still show here.
    if (builder.attachedSections == null) {
      this.attachedSections = null;
    } else {
      this.attachedSections = Collections.unmodifiableList(builder.attachedSections);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the Parcel format and must match the Parcel constructor.
    dest.writeValue(this.id);
    dest.writeValue(this.conversationId);
    dest.writeValue(this.textMd);
    dest.writeValue(this.sentAt);
    dest.writeValue(this.senderId);
    dest.writeValue(this.backgroundColor);
    dest.writeValue(this.attachedSections);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;

    if (!(other instanceof ChatMessage)) {
      return false;
    }
    ChatMessage that = (ChatMessage) other;
    // id and conversationId are dereferenced without null checks, relying on build having required
    // them. An optional field matches when both sides are null or when this side's value equals
    // the other's.
    return (this.id == that.id || this.id.equals(that.id))
       && (this.conversationId == that.conversationId || this.conversationId.equals(that.conversationId))
       && (this.textMd == that.textMd|| (this.textMd != null && this.textMd.equals(that.textMd)))
       && (this.sentAt == that.sentAt|| (this.sentAt != null && this.sentAt.equals(that.sentAt)))
       && (this.senderId == that.senderId|| (this.senderId != null && this.senderId.equals(that.senderId)))
       && (this.backgroundColor == that.backgroundColor|| (this.backgroundColor != null && this.backgroundColor.equals(that.backgroundColor)))
       && (this.attachedSections == that.attachedSections|| (this.attachedSections != null && this.attachedSections.equals(that.attachedSections)));
  }

  @Override
  public int hashCode() {
    // Mixes each field in turn: XOR its hash into the running value, then multiply, with int
    // overflow wrapping. Null optional fields contribute 0, so a message with only the two
    // required ids still hashes from those. Earlier fields go through more multiplies than later
    // ones, so field order matters.
    int hashCode = 0x1000193;
    hashCode ^= id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= conversationId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (textMd == null ? 0 : this.textMd.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (sentAt == null ? 0 : this.sentAt.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (senderId == null ? 0 : this.senderId.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (backgroundColor == null ? 0 : this.backgroundColor.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (attachedSections == null ? 0 : this.attachedSections.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "ChatMessage{"
         + "id=" + id
         + ", " + "conversationId=" + conversationId
         + ", " + "textMd=" + textMd
         + ", " + "sentAt=" + sentAt
         + ", " + "senderId=" + senderId
         + ", " + "backgroundColor=" + backgroundColor
         + ", " + "attachedSections=" + attachedSections
         + "}";
  }

  /**
   * Encodes this message through the shared adapter; the protocol decides the byte format.
   */
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class ChatMessageAdapter implements Adapter<ChatMessage, Builder> {
    /**
     * Writes fields 1 and 2 every time and each optional field only when it is non-null, then a
     * stop marker that tells a reader the struct has ended.
     */
    public void write(Protocol protocol, ChatMessage struct) throws IOException {
      protocol.writeStructBegin("ChatMessage");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("conversationId", 2, TType.STRING);
      protocol.writeString(struct.conversationId);
      protocol.writeFieldEnd();
      if (struct.textMd != null) {
        protocol.writeFieldBegin("textMd", 3, TType.STRING);
        protocol.writeString(struct.textMd);
        protocol.writeFieldEnd();
      }
      if (struct.sentAt != null) {
        protocol.writeFieldBegin("sentAt", 4, TType.I64);
        protocol.writeI64(struct.sentAt);
        protocol.writeFieldEnd();
      }
      if (struct.senderId != null) {
        protocol.writeFieldBegin("senderId", 6, TType.STRING);
        protocol.writeString(struct.senderId);
        protocol.writeFieldEnd();
      }
      if (struct.backgroundColor != null) {
        protocol.writeFieldBegin("backgroundColor", 7, TType.STRING);
        protocol.writeString(struct.backgroundColor);
        protocol.writeFieldEnd();
      }
      // A list is written as its element type and count, then each section through
      // GenericSection.ADAPTER. An empty list still writes the field with count 0, while a null
      // list is left out.
      if (struct.attachedSections != null) {
        protocol.writeFieldBegin("attachedSections", 8, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.attachedSections.size());
        for (GenericSection attachedSections_item : struct.attachedSections) {
          GenericSection.ADAPTER.write(protocol, attachedSections_item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Reads fields in whatever order they arrive until the stop marker. The given builder is
     * filled in place, so a value it already holds survives when the stream lacks that field.
     * build then throws IllegalStateException if id or conversationId is still missing.
     */
    public ChatMessage read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // A known id with an unexpected type is skipped rather than failing. For example, field 4
        // sent as a STRING is consumed, and sentAt keeps whatever the builder had, which is null
        // for a fresh builder.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String conversationId = protocol.readString();
              builder.conversationId(conversationId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String textMd = protocol.readString();
              builder.textMd(textMd);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I64) {
              Long sentAt = protocol.readI64();
              builder.sentAt(sentAt);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.STRING) {
              String senderId = protocol.readString();
              builder.senderId(senderId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.STRING) {
              String backgroundColor = protocol.readString();
              builder.backgroundColor(backgroundColor);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.LIST) {
              ListMetadata attachedSections_list = protocol.readListBegin();
              // The list is sized from the count in the list header and filled by decoding that
              // many sections; a count of 0 gives an empty list, not null.
              List<GenericSection> attachedSections = new ArrayList<GenericSection>(attachedSections_list.size);
              for (int i = 0; i < attachedSections_list.size; i++) {
                attachedSections.add( GenericSection.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.attachedSections(attachedSections);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids, including 5, are skipped, so data with extra fields still decodes.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    return builder.build();
    }

    /**
     * Starts from a fresh builder so that no leftover values carry into the result.
     */
    public ChatMessage read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable staging area for ChatMessage; setters return this for chaining, and the same builder
   * can be reused after reset.
   */
  public static final class Builder implements StructBuilder<ChatMessage> {
    private String id;

    private String conversationId;

    private String textMd;

    private Long sentAt;

    private String senderId;

    private String backgroundColor;

    private List<GenericSection> attachedSections;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing message so it can be changed and built again; the section
     * list is shared by reference, so a rebuild wraps that same list.
     */
    public Builder(ChatMessage struct) {
      this.id = struct.id;
      this.conversationId = struct.conversationId;
      this.textMd = struct.textMd;
      this.sentAt = struct.sentAt;
      this.senderId = struct.senderId;
      this.backgroundColor = struct.backgroundColor;
      this.attachedSections = struct.attachedSections;
    }

    /**
     * Required setters reject null at once with NullPointerException, while build reports a field
     * that was never set with IllegalStateException.
     */
    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder conversationId(String conversationId) {
      if (conversationId == null) {
        throw new NullPointerException("Required field 'conversationId' cannot be null");
      }
      this.conversationId = conversationId;
      return this;
    }

    /**
     * Optional setters accept null, which clears the field and drops it from the encoded form.
     */
    public Builder textMd(String textMd) {
      this.textMd = textMd;
      return this;
    }

    public Builder sentAt(Long sentAt) {
      this.sentAt = sentAt;
      return this;
    }

    public Builder senderId(String senderId) {
      this.senderId = senderId;
      return this;
    }

    public Builder backgroundColor(String backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
    }

    public Builder attachedSections(List<GenericSection> attachedSections) {
      this.attachedSections = attachedSections;
      return this;
    }

    /**
     * Checks only the two required fields; every other field may be null.
     */
    public ChatMessage build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (conversationId == null) {
        throw new IllegalStateException("Required field 'conversationId' is missing");
      }
      return new ChatMessage(this);
    }

    /**
     * Clears every field, so build fails until id and conversationId are set again.
     */
    public void reset() {
      this.id = null;
      this.conversationId = null;
      this.textMd = null;
      this.sentAt = null;
      this.senderId = null;
      this.backgroundColor = null;
      this.attachedSections = null;
    }
  }
}
