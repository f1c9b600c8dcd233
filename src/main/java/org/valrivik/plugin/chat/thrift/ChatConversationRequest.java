/*
 * Carries an edit request for one conversation: which conversation it targets, an optional new
 * title, and an optional delete flag. Unlike ChatConversation, every field may be null, the
 * Builder setters accept null, and build performs no checks. The Thrift adapter writes only the
 * non-null fields and reads only the ones present, so an absent field and a null field look the
 * same on the wire. The same three values also cross process boundaries through the Parcelable
 * methods, in a fixed order.
 */
package org.valrivik.plugin.chat.thrift;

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

/** Structure describing an edit request on a chat conversation. */
public final class ChatConversationRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = ChatConversationRequest.class.getClassLoader();

  public static final Parcelable.Creator<ChatConversationRequest> CREATOR = new Parcelable.Creator<ChatConversationRequest>() {
    @Override
    public ChatConversationRequest createFromParcel(Parcel source) {
      return new ChatConversationRequest(source);
    }

    @Override
    public ChatConversationRequest[] newArray(int size) {
      return new ChatConversationRequest[size];
    }
  };

  public static final Adapter<ChatConversationRequest, Builder> ADAPTER = new ChatConversationRequestAdapter();

  /** Identification of the conversation to edit. */
  public final String conversationId;

  /** New title of the conversation. */
  public final String name;

  /** Whether the conversation should be deleted. */
  public final Boolean deleteConversation;

  /**
   * The order conversationId, name, deleteConversation must match writeToParcel; readValue returns
   * null where null was written, so optional fields survive the round trip.
   */
  private ChatConversationRequest(Parcel in) {
    this.conversationId = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.deleteConversation = (Boolean) in.readValue(CLASS_LOADER);
  }

  private ChatConversationRequest(Builder builder) {
    this.conversationId = builder.conversationId;
    this.name = builder.name;
    this.deleteConversation = builder.deleteConversation;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.conversationId);
    dest.writeValue(this.name);
    dest.writeValue(this.deleteConversation);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof ChatConversationRequest)) {
      return false;
    }
    ChatConversationRequest that = (ChatConversationRequest) other;
    // Each field pair matches when both are null, when they are the same reference, or when they
    // are equal by equals; the null guard is needed because any field can be null here.
    return (this.conversationId == that.conversationId
            || (this.conversationId != null && this.conversationId.equals(that.conversationId)))
        && (this.name == that.name || (this.name != null && this.name.equals(that.name)))
        && (this.deleteConversation == that.deleteConversation
            || (this.deleteConversation != null && this.deleteConversation.equals(that.deleteConversation)));
  }

  @Override
  public int hashCode() {
    // A null field contributes 0 before the multiply. For example, a request with only
    // deleteConversation set to true XORs 0 twice, multiplying each time, then XORs
    // Boolean.TRUE.hashCode() (1231) and multiplies once more.
    int code = 16777619;
    code ^= (this.conversationId == null) ? 0 : this.conversationId.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.name == null) ? 0 : this.name.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.deleteConversation == null) ? 0 : this.deleteConversation.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatConversationRequest{conversationId=" + this.conversationId + ", name=" + this.name
        + ", deleteConversation=" + this.deleteConversation + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<ChatConversationRequest> {
    private String conversationId;

    private String name;

    private Boolean deleteConversation;

    public Builder() {
    }

    public Builder(ChatConversationRequest source) {
      this.conversationId = source.conversationId;
      this.name = source.name;
      this.deleteConversation = source.deleteConversation;
    }

    /** Identification of the conversation to edit. */
    public Builder conversationId(String conversationId) {
      // There is no null check: passing null clears the field and drops it from the Thrift output.
      this.conversationId = conversationId;
      return this;
    }

    /** New title of the conversation. */
    public Builder name(String name) {
      this.name = name;
      return this;
    }

    /** Whether the conversation should be deleted. */
    public Builder deleteConversation(Boolean deleteConversation) {
      this.deleteConversation = deleteConversation;
      return this;
    }

    @Override
    public ChatConversationRequest build() {
      // Returns a request even when nothing is set; such a request writes only the STOP marker.
      return new ChatConversationRequest(this);
    }

    @Override
    public void reset() {
      this.conversationId = null;
      this.name = null;
      this.deleteConversation = null;
    }
  }

  private static final class ChatConversationRequestAdapter implements Adapter<ChatConversationRequest, Builder> {
    @Override
    public void write(Protocol protocol, ChatConversationRequest struct) throws IOException {
      protocol.writeStructBegin("ChatConversationRequest");
      // Each field has its own null check, so any subset of ids 1, 2 and 3 may appear, always in
      // ascending order.
      if (struct.conversationId != null) {
        protocol.writeFieldBegin("conversationId", 1, TType.STRING);
        protocol.writeString(struct.conversationId);
        protocol.writeFieldEnd();
      }
      if (struct.name != null) {
        protocol.writeFieldBegin("name", 2, TType.STRING);
        protocol.writeString(struct.name);
        protocol.writeFieldEnd();
      }
      if (struct.deleteConversation != null) {
        // The flag goes out as BOOL; writeBool takes a primitive, and the null check above
        // guarantees there is a value to unbox.
        protocol.writeFieldBegin("deleteConversation", 3, TType.BOOL);
        protocol.writeBool(struct.deleteConversation);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversationRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              String conversationId = protocol.readString();
              builder.conversationId(conversationId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            // readBool yields a primitive that is boxed here; a field 3 of any other type is
            // skipped, leaving the flag null rather than false.
            if (field.typeId == TType.BOOL) {
              Boolean deleteConversation = protocol.readBool();
              builder.deleteConversation(deleteConversation);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Unknown ids are skipped, so extra fields from the sender do not break the read.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Never fails on missing fields, because build has no required checks.
      return builder.build();
    }

    @Override
    public ChatConversationRequest read(Protocol protocol) throws IOException {
      // Starts from a fresh Builder, so fields absent from the stream stay null.
      return read(protocol, new Builder());
    }
  }
}
