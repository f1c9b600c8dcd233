/*
 * Holds two required strings, conversationId and textMd, and moves them between Thrift protocols
 * and Android Parcels. Code builds instances through the Builder, and Thrift input does too: the
 * adapter's read feeds decoded fields into a Builder and calls build, which rejects a missing
 * field. The static ADAPTER writes field 1 and field 2 as strings, then a stop marker. Parcel
 * writing and reading must keep the same order, conversationId then textMd.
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

public final class ChatSendMessageRequest implements Struct, Parcelable {
  /**
   * Shared stateless adapter, used by write(Protocol) and by callers that encode or decode this
   * struct directly.
   */
  public static final Adapter<ChatSendMessageRequest, Builder> ADAPTER = new ChatSendMessageRequestAdapter();

  /**
   * Lets Android rebuild an instance from a Parcel; newArray only allocates an empty array of the
   * requested size.
   */
  public static final Parcelable.Creator<ChatSendMessageRequest> CREATOR = new Parcelable.Creator<ChatSendMessageRequest>() {
    @Override
    public ChatSendMessageRequest createFromParcel(Parcel source) {
      return new ChatSendMessageRequest(source);
    }

    @Override
    public ChatSendMessageRequest[] newArray(int size) {
      return new ChatSendMessageRequest[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = ChatSendMessageRequest.class.getClassLoader();

  public final String conversationId;

  public final String textMd;

  /**
   * Copies the builder's fields; build has already checked both, so instances made this way never
   * hold null.
   */
  private ChatSendMessageRequest(Builder builder) {
    this.conversationId = builder.conversationId;
    this.textMd = builder.textMd;
  }

  /**
   * Reads values in the same order writeToParcel writes them; swapping either side would put the
   * id into textMd and textMd into the id.
   */
  private ChatSendMessageRequest(Parcel in) {
    this.conversationId = (String) in.readValue(CLASS_LOADER);
    this.textMd = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.conversationId);
    dest.writeValue(this.textMd);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof ChatSendMessageRequest)) return false;

    ChatSendMessageRequest other = (ChatSendMessageRequest) o;
    // The identity check lets two equal references match without calling equals; the equals call
    // needs this instance's fields to be non-null.
    return (this.conversationId == other.conversationId || this.conversationId.equals(other.conversationId))
         && (this.textMd == other.textMd || this.textMd.equals(other.textMd));
  }

  @Override
  public int hashCode() {
    // Mixes each field's hash in turn by xoring it into the running value and then multiplying, so
    // the result depends on field order as well as content; int overflow just wraps.
    int hashCode = 16777619;
    hashCode ^= this.conversationId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.textMd.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "ChatSendMessageRequest{"
         + "conversationId=" + conversationId
         + ", textMd=" + textMd
         + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class ChatSendMessageRequestAdapter implements Adapter<ChatSendMessageRequest, Builder> {
    @Override
    public void write(Protocol protocol, ChatSendMessageRequest struct)
        throws IOException {
      // Writes field ids 1 and 2 with string type, and the stop marker tells a reader the struct
      // has ended.
      protocol.writeStructBegin("ChatSendMessageRequest");
      protocol.writeFieldBegin("conversationId", 1, TType.STRING);
      protocol.writeString(struct.conversationId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("textMd", 2, TType.STRING);
      protocol.writeString(struct.textMd);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatSendMessageRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public ChatSendMessageRequest read(Protocol protocol, Builder builder)
        throws IOException {
      // Reads fields until STOP. A known id with the wrong type is skipped just like an unknown
      // id, so a field 1 sent as an integer leaves conversationId unset and build then throws
      // IllegalStateException.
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
              String textMd = protocol.readString();
              builder.textMd(textMd);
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
      // Fails only here, after the whole struct is consumed, if either required field never
      // arrived.
      return builder.build();
    }
  }

  /**
   * Mutable staging object: the setters reject null at once, and build rejects fields that were
   * never set.
   */
  public static final class Builder implements StructBuilder<ChatSendMessageRequest> {
    private String conversationId;

    private String textMd;

    public Builder() {
    }

    /**
     * Starts from an existing struct's values, so a copy can be changed one field at a time.
     */
    public Builder(ChatSendMessageRequest struct) {
      this.conversationId = struct.conversationId;
      this.textMd = struct.textMd;
    }

    public Builder conversationId(String conversationId) {
      if (conversationId == null) {
        throw new NullPointerException("Required field 'conversationId' cannot be null");
      }
      this.conversationId = conversationId;
      return this;
    }

    public Builder textMd(String textMd) {
      if (textMd == null) {
        throw new NullPointerException("Required field 'textMd' cannot be null");
      }
      this.textMd = textMd;
      return this;
    }

    @Override
    public ChatSendMessageRequest build() {
      if (conversationId == null) {
        throw new IllegalStateException("Required field 'conversationId' is missing");
      }
      if (textMd == null) {
        throw new IllegalStateException("Required field 'textMd' is missing");
      }
      return new ChatSendMessageRequest(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the builder can be reused; build then fails until both are set
      // again.
      this.conversationId = null;
      this.textMd = null;
    }
  }
}
