/*
 * Carries one conversation's results: a conversation id, a required list of ChatMessage, an
 * optional list of ChatParticipant and an optional pagination token. As with the request,
 * instances move through the nested Thrift adapter, Android parcels and Builder. The adapter
 * encodes both lists as Thrift lists of structs, handing each element to ChatMessage.ADAPTER or
 * ChatParticipant.ADAPTER, and read reverses this before calling build(). Builder-built instances
 * expose their lists as unmodifiable views. Instances made from a parcel hold whatever lists
 * Parcel.readValue returns. A null participants list is kept distinct from an empty one in
 * equality, hashing and encoding.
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

public final class ChatMessagesResponse implements Struct, Parcelable {
  private final static ClassLoader CLASS_LOADER = ChatMessagesResponse.class.getClassLoader();

  public static final Parcelable.Creator<ChatMessagesResponse> CREATOR = new Parcelable.Creator<ChatMessagesResponse>() {
    @Override
    public ChatMessagesResponse createFromParcel(Parcel parcel) {
      return new ChatMessagesResponse(parcel);
    }

    @Override
    public ChatMessagesResponse[] newArray(int size) {
      return new ChatMessagesResponse[size];
    }
  };

  public static final Adapter<ChatMessagesResponse, Builder> ADAPTER = new ChatMessagesResponseAdapter();

  public final String conversationId;

  public final List<ChatMessage> messages;

  public final List<ChatParticipant> participants;

  public final String paginationToken;

  private ChatMessagesResponse(Parcel parcel) {
    this.conversationId = (String) parcel.readValue(CLASS_LOADER);
    // Parcel.readValue returns Object, so these casts are unchecked and the element types are not
    // verified at runtime.
    this.messages = (List<ChatMessage>) parcel.readValue(CLASS_LOADER);
    this.participants = (List<ChatParticipant>) parcel.readValue(CLASS_LOADER);
    this.paginationToken = (String) parcel.readValue(CLASS_LOADER);
  }

  private ChatMessagesResponse(Builder builder) {
    this.conversationId = builder.conversationId;
    // Collections.unmodifiableList wraps the builder's list without copying it. Later changes made
    // through the list that was passed to messages() therefore show through this field.
    this.messages = Collections.unmodifiableList(builder.messages);
    // Absent participants stay null rather than becoming an empty list, and the adapter and equals
    // depend on that distinction.
    this.participants = builder.participants == null ? null : Collections.unmodifiableList(builder.participants);
    this.paginationToken = builder.paginationToken;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeValue(this.conversationId);
    // Parcel.writeValue writes each list with its elements. This order of four values must match
    // the parcel constructor.
    parcel.writeValue(this.messages);
    parcel.writeValue(this.participants);
    parcel.writeValue(this.paginationToken);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof ChatMessagesResponse)) return false;
    ChatMessagesResponse that = (ChatMessagesResponse) o;
    // Lists are compared with List.equals, element by element and in order. Null participants or
    // token equal only another null.
    return (this.conversationId == that.conversationId || this.conversationId.equals(that.conversationId))
      && (this.messages == that.messages || this.messages.equals(that.messages))
      && (this.participants == that.participants || (this.participants != null && this.participants.equals(that.participants)))
      && (this.paginationToken == that.paginationToken || (this.paginationToken != null && this.paginationToken.equals(that.paginationToken)));
  }

  @Override
  public int hashCode() {
    // Four fields go through the same XOR-then-multiply mix. A null participants list contributes
    // 0, while an empty list contributes List.hashCode() of an empty list, which is 1. The two
    // cases therefore hash differently.
    int code = 16777619;
    code ^= conversationId.hashCode();
    code *= 0x811c9dc5;
    code ^= messages.hashCode();
    code *= 0x811c9dc5;
    code ^= (participants == null) ? 0 : participants.hashCode();
    code *= 0x811c9dc5;
    code ^= (paginationToken == null) ? 0 : paginationToken.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatMessagesResponse{"
      + "conversationId=" + conversationId + ", "
      + "messages=" + messages + ", "
      + "participants=" + participants + ", "
      + "paginationToken=" + paginationToken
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

  public static final class Builder implements StructBuilder<ChatMessagesResponse> {
    private String conversationId;

    private List<ChatMessage> messages;

    private List<ChatParticipant> participants;

    private String paginationToken;

    public Builder() {
    }

    /**
     * The new builder takes the struct's references, including its read-only list views. A struct
     * rebuilt from this builder wraps those same lists again unless messages() or participants()
     * is given new ones.
     */
    public Builder(ChatMessagesResponse struct) {
      this.conversationId = struct.conversationId;
      this.messages = struct.messages;
      this.participants = struct.participants;
      this.paginationToken = struct.paginationToken;
    }

    public Builder conversationId(String conversationId) {
      if (conversationId == null) {
        throw new NullPointerException("Required field 'conversationId' cannot be null");
      }
      this.conversationId = conversationId;
      return this;
    }

    /**
     * An empty list is accepted; only null is rejected.
     */
    public Builder messages(List<ChatMessage> messages) {
      if (messages == null) {
        throw new NullPointerException("Required field 'messages' cannot be null");
      }
      this.messages = messages;
      return this;
    }

    public Builder participants(List<ChatParticipant> participants) {
      this.participants = participants;
      return this;
    }

    public Builder paginationToken(String paginationToken) {
      this.paginationToken = paginationToken;
      return this;
    }

    @Override
    public ChatMessagesResponse build() {
      if (conversationId == null) {
        throw new IllegalStateException("Required field 'conversationId' is missing");
      }
      // Both required fields are checked before the constructor wraps messages. The constructor
      // would not accept a null list for that wrapping.
      if (messages == null) {
        throw new IllegalStateException("Required field 'messages' is missing");
      }
      return new ChatMessagesResponse(this);
    }

    @Override
    public void reset() {
      this.conversationId = null;
      this.messages = null;
      this.participants = null;
      this.paginationToken = null;
    }
  }

  private static final class ChatMessagesResponseAdapter implements Adapter<ChatMessagesResponse, Builder> {
    @Override
    public void write(Protocol protocol, ChatMessagesResponse struct) throws IOException {
      protocol.writeStructBegin("ChatMessagesResponse");
      protocol.writeFieldBegin("conversationId", 1, TType.STRING);
      protocol.writeString(struct.conversationId);
      protocol.writeFieldEnd();
      // The messages field is written unconditionally. An empty list becomes a list header with
      // size 0 and no elements.
      protocol.writeFieldBegin("messages", 2, TType.LIST);
      // The header gives the element type and count before the elements. The reader sizes its
      // ArrayList from this count and loops exactly that many times.
      protocol.writeListBegin(TType.STRUCT, struct.messages.size());
      for (ChatMessage message : struct.messages) {
        ChatMessage.ADAPTER.write(protocol, message);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // A null list is omitted, but an empty list is written as a zero-length list. A round trip
      // through the adapter keeps the null and empty cases apart.
      if (struct.participants != null) {
        protocol.writeFieldBegin("participants", 3, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.participants.size());
        for (ChatParticipant participant : struct.participants) {
          ChatParticipant.ADAPTER.write(protocol, participant);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.paginationToken != null) {
        protocol.writeFieldBegin("paginationToken", 4, TType.STRING);
        protocol.writeString(struct.paginationToken);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatMessagesResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.conversationId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            // For a list header with size 3, three structs are read through ChatMessage.ADAPTER
            // and then readListEnd closes the list. Any other field type is skipped whole.
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              List<ChatMessage> messages = new ArrayList<ChatMessage>(metadata.size);
              for (int i = 0; i < metadata.size; ++i) {
                messages.add(ChatMessage.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              // The fresh ArrayList goes to the builder, and build() later wraps it in an
              // unmodifiable view.
              builder.messages(messages);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            // Same pattern as messages. Since participants is optional, a skipped field 3 simply
            // leaves it null.
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              List<ChatParticipant> participants = new ArrayList<ChatParticipant>(metadata.size);
              for (int i = 0; i < metadata.size; ++i) {
                participants.add(ChatParticipant.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.participants(participants);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              builder.paginationToken(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if field 1 or field 2 never arrived with the expected type.
      return builder.build();
    }

    @Override
    public ChatMessagesResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
