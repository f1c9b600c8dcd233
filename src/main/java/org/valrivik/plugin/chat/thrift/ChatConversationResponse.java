/*
 * Wraps one required string, conversationId, which can be sent as a Thrift struct under field id 1
 * or passed in an Android Parcel. Builder enforces that the id is set before build. The adapter's
 * read fills a Builder and calls build, so a Thrift stream without a string field 1 fails with
 * IllegalStateException. The Parcelable path writes and reads the value with writeValue and
 * readValue, and that path has no such check.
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

/** Structure describing the response to a chat conversation request. */
public final class ChatConversationResponse implements Struct, Parcelable {
  private final static ClassLoader CLASS_LOADER = ChatConversationResponse.class.getClassLoader();

  public final static Parcelable.Creator<ChatConversationResponse> CREATOR = new Parcelable.Creator<ChatConversationResponse>() {
    @Override
    public ChatConversationResponse createFromParcel(Parcel source) {
      return new ChatConversationResponse(source);
    }

    @Override
    public ChatConversationResponse[] newArray(int size) {
      return new ChatConversationResponse[size];
    }
  };

  public final static Adapter<ChatConversationResponse, Builder> ADAPTER = new ChatConversationResponseAdapter();

  /** Identification of the conversation. */
  public final String conversationId;

  /**
   * Reads back the one value writeToParcel wrote.
   */
  private ChatConversationResponse(Parcel in) {
    this.conversationId = (String) in.readValue(CLASS_LOADER);
  }

  private ChatConversationResponse(Builder builder) {
    this.conversationId = builder.conversationId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.conversationId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if(this == other) {
      return true;
    }
    if(other == null) {
      return false;
    }
    if(!(other instanceof ChatConversationResponse)) {
      return false;
    }
    ChatConversationResponse that = (ChatConversationResponse) other;
    // Matches on the same reference or equal strings; conversationId is non-null for any instance
    // from build.
    return this.conversationId == that.conversationId || this.conversationId.equals(that.conversationId);
  }

  @Override
  public int hashCode() {
    // Uses one round of XOR and multiply; for example, two responses with equal ids get equal
    // codes, which matches equals.
    int code = 16777619;
    code ^= this.conversationId.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatConversationResponse{conversationId=" + this.conversationId + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<ChatConversationResponse> {
    private String conversationId;

    public Builder() {
    }

    public Builder(ChatConversationResponse source) {
      this.conversationId = source.conversationId;
    }

    /** Identification of the conversation. */
    public Builder conversationId(String conversationId) {
      // Null is rejected immediately with NullPointerException, so build sees null only if the
      // setter was never called or reset ran.
      if(conversationId == null) {
        throw new NullPointerException("Required field 'conversationId' cannot be null");
      }
      this.conversationId = conversationId;
      return this;
    }

    @Override
    public ChatConversationResponse build() {
      // Also reached at the end of the adapter's read, where it turns a missing id into an
      // IllegalStateException.
      if(this.conversationId == null) {
        throw new IllegalStateException("Required field 'conversationId' is missing");
      }
      return new ChatConversationResponse(this);
    }

    @Override
    public void reset() {
      // Leaves the Builder empty; build throws until conversationId is set again.
      this.conversationId = null;
    }
  }

  private final static class ChatConversationResponseAdapter implements Adapter<ChatConversationResponse, Builder> {
    @Override
    public void write(Protocol protocol, ChatConversationResponse struct) throws IOException {
      protocol.writeStructBegin("ChatConversationResponse");

      // Written unconditionally because build ensures the id is present.
      protocol.writeFieldBegin("conversationId", 1, TType.STRING);
      protocol.writeString(struct.conversationId);
      protocol.writeFieldEnd();

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversationResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();

      while(true) {
        FieldMetadata field = protocol.readFieldBegin();

        if(field.typeId == TType.STOP) {
          break;
        }

        switch(field.fieldId) {
          case 1: {
            // A field 1 of a non-STRING type is skipped and does not count as the id.
            if(field.typeId == TType.STRING) {
              String conversationId = protocol.readString();
              builder.conversationId(conversationId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Other field ids are skipped, so only field 1 affects the result.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      return builder.build();
    }

    @Override
    public ChatConversationResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
