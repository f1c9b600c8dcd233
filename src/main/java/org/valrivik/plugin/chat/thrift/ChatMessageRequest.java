/*
 * Carries the pair of ids that names one message within one conversation, as an immutable value
 * with Thrift encoding and Android Parcel support. Both fields are required: Builder setters
 * refuse null, build refuses missing values, and the adapter writes both as fields 1 and 2 every
 * time. Decoding feeds each recognised field into a Builder and ends with build, so a stream
 * missing either field raises IllegalStateException.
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

public final class ChatMessageRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = ChatMessageRequest.class.getClassLoader();
  /**
   * Rebuilds a request from a Parcel through the private Parcel constructor; newArray only
   * allocates.
   */
  public static final Parcelable.Creator<ChatMessageRequest> CREATOR = new Parcelable.Creator<ChatMessageRequest>() {
        public ChatMessageRequest createFromParcel(Parcel _in) {
          return new ChatMessageRequest(_in);
        }

        public ChatMessageRequest[] newArray(int size) {
          return new ChatMessageRequest[size];
        }
      };

  public static final Adapter<ChatMessageRequest, Builder> ADAPTER = new ChatMessageRequestAdapter();

  public final String conversationId;

  public final String messageId;

  /**
   * Must read in the same order writeToParcel writes: conversationId first, then messageId.
   */
  private ChatMessageRequest(Parcel in) {
    this.conversationId = (String) in.readValue(CLASS_LOADER);
    this.messageId = (String) in.readValue(CLASS_LOADER);
  }

  private ChatMessageRequest(Builder builder) {
    this.conversationId = builder.conversationId;
    this.messageId = builder.messageId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.conversationId);
    dest.writeValue(this.messageId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;

    if (!(other instanceof ChatMessageRequest)) {
      return false;
    }
    ChatMessageRequest that = (ChatMessageRequest) other;
    // Both fields are dereferenced without null checks, relying on build having required them.
    return (this.conversationId == that.conversationId || this.conversationId.equals(that.conversationId))
       && (this.messageId == that.messageId || this.messageId.equals(that.messageId));
  }

  @Override
  public int hashCode() {
    // Worked through: start from 0x1000193, XOR in conversationId's hash and multiply by
    // 0x811c9dc5, then do the same with messageId's hash, with int overflow wrapping. The first
    // hash goes through two multiplies and the second through one, so field order matters.
    int hashCode = 0x1000193;
    hashCode ^= conversationId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= messageId.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "ChatMessageRequest{"
         + "conversationId=" + conversationId
         + ", " + "messageId=" + messageId
         + "}";
  }

  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class ChatMessageRequestAdapter implements Adapter<ChatMessageRequest, Builder> {
    /**
     * Has no null checks; both fields are written every time, matching build, which never returns
     * a request without them.
     */
    public void write(Protocol protocol, ChatMessageRequest struct) throws IOException {
      protocol.writeStructBegin("ChatMessageRequest");
      protocol.writeFieldBegin("conversationId", 1, TType.STRING);
      protocol.writeString(struct.conversationId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("messageId", 2, TType.STRING);
      protocol.writeString(struct.messageId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    /**
     * Loops until the stop marker, and fields may arrive in any order. A known id with the wrong
     * type, or an unknown id, is skipped. Values already in the given builder stay unless the
     * stream replaces them.
     */
    public ChatMessageRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String conversationId = protocol.readString();
              builder.conversationId(conversationId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String messageId = protocol.readString();
              builder.messageId(messageId);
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
    // Throws IllegalStateException if the stream lacked either id and the builder held no earlier
    // value for it.
    return builder.build();
    }

    /**
     * A fresh builder means only values from the stream count.
     */
    public ChatMessageRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  /**
   * Can be reused, since reset clears both fields.
   */
  public static final class Builder implements StructBuilder<ChatMessageRequest> {
    private String conversationId;

    private String messageId;

    public Builder() {
    }

    /**
     * Copies both ids so that one can be changed and a new request built.
     */
    public Builder(ChatMessageRequest struct) {
      this.conversationId = struct.conversationId;
      this.messageId = struct.messageId;
    }

    public Builder conversationId(String conversationId) {
      if (conversationId == null) {
        throw new NullPointerException("Required field 'conversationId' cannot be null");
      }
      this.conversationId = conversationId;
      return this;
    }

    /**
     * Null is refused here with NullPointerException; an id that was never set is caught in build
     * with IllegalStateException instead.
     */
    public Builder messageId(String messageId) {
      if (messageId == null) {
        throw new NullPointerException("Required field 'messageId' cannot be null");
      }
      this.messageId = messageId;
      return this;
    }

    public ChatMessageRequest build() {
      if (conversationId == null) {
        throw new IllegalStateException("Required field 'conversationId' is missing");
      }
      if (messageId == null) {
        throw new IllegalStateException("Required field 'messageId' is missing");
      }
      return new ChatMessageRequest(this);
    }

    public void reset() {
      this.conversationId = null;
      this.messageId = null;
    }
  }
}
