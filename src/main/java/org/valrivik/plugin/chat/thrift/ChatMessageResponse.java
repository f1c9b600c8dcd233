/*
 * Wraps one ChatMessage as a response value that can be Thrift-encoded or placed in an Android
 * Parcel. The single message field is required and is encoded as nested struct field 1.
 * ChatMessage.ADAPTER handles the inner bytes in both directions, so a response decodes only if
 * the nested message itself carries its id and conversationId.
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

public final class ChatMessageResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = ChatMessageResponse.class.getClassLoader();
  /**
   * Rebuilds a response through the Parcel constructor; newArray only allocates.
   */
  public static final Parcelable.Creator<ChatMessageResponse> CREATOR = new Parcelable.Creator<ChatMessageResponse>() {
        public ChatMessageResponse createFromParcel(Parcel _in) {
          return new ChatMessageResponse(_in);
        }

        public ChatMessageResponse[] newArray(int size) {
          return new ChatMessageResponse[size];
        }
      };

  public static final Adapter<ChatMessageResponse, Builder> ADAPTER = new ChatMessageResponseAdapter();

  public final ChatMessage message;

  private ChatMessageResponse(Parcel in) {
    // writeToParcel stores the nested message with writeValue, which records a Parcelable's class;
    // readValue uses CLASS_LOADER to find that class again.
    this.message = (ChatMessage) in.readValue(CLASS_LOADER);
  }

  private ChatMessageResponse(Builder builder) {
    this.message = builder.message;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.message);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;

    if (!(other instanceof ChatMessageResponse)) {
      return false;
    }
    ChatMessageResponse that = (ChatMessageResponse) other;
    // message is dereferenced without a null check, relying on build having required it; equality
    // then falls to ChatMessage.equals over all seven of its fields.
    return (this.message == that.message || this.message.equals(that.message));
  }

  @Override
  public int hashCode() {
    // Uses the same XOR-then-multiply step as the other structs, applied once to the message's own
    // hash.
    int hashCode = 0x1000193;
    hashCode ^= message.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "ChatMessageResponse{"
         + "message=" + message
         + "}";
  }

  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class ChatMessageResponseAdapter implements Adapter<ChatMessageResponse, Builder> {
    /**
     * The message is written every time as a STRUCT field, and its body is the full ChatMessage
     * encoding, including its own stop marker.
     */
    public void write(Protocol protocol, ChatMessageResponse struct) throws IOException {
      protocol.writeStructBegin("ChatMessageResponse");
      protocol.writeFieldBegin("message", 1, TType.STRUCT);
      ChatMessage.ADAPTER.write(protocol, struct.message);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    public ChatMessageResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRUCT) {
              // Decoding the nested struct builds a complete ChatMessage, so an inner message
              // missing a required field fails here with IllegalStateException before the response
              // is built.
              builder.message(ChatMessage.ADAPTER.read(protocol));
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
    // Throws IllegalStateException when the stream had no field 1 of type STRUCT and the builder
    // held no message.
    return builder.build();
    }

    public ChatMessageResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<ChatMessageResponse> {
    private ChatMessage message;

    public Builder() {
    }

    public Builder(ChatMessageResponse struct) {
      this.message = struct.message;
    }

    /**
     * Rejects null right away; build separately catches a message that was never set.
     */
    public Builder message(ChatMessage message) {
      if (message == null) {
        throw new NullPointerException("Required field 'message' cannot be null");
      }
      this.message = message;
      return this;
    }

    public ChatMessageResponse build() {
      if (message == null) {
        throw new IllegalStateException("Required field 'message' is missing");
      }
      return new ChatMessageResponse(this);
    }

    public void reset() {
      this.message = null;
    }
  }
}
