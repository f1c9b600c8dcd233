/*
 * Holds a chat conversation's id and title as an immutable value that can travel two ways: as a
 * Thrift struct through ADAPTER, or as an Android Parcelable through CREATOR and writeToParcel.
 * New instances come from Builder, whose build rejects a missing id or title. The adapter's read
 * fills a Builder field by field and then calls build. Every Thrift write sends both fields under
 * field ids 1 and 2, and read keys on those same ids, so both sides must agree on the numbering.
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

/** Structure describing a chat conversation. */
public final class ChatConversation implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = ChatConversation.class.getClassLoader();

  public static final Parcelable.Creator<ChatConversation> CREATOR = new Parcelable.Creator<ChatConversation>() {
    @Override
    public ChatConversation createFromParcel(Parcel source) {
      return new ChatConversation(source);
    }

    @Override
    public ChatConversation[] newArray(int size) {
      return new ChatConversation[size];
    }
  };

  public static final Adapter<ChatConversation, Builder> ADAPTER = new ChatConversationAdapter();

  /** Identification of the conversation. */
  public final String id;

  /** Title of the conversation */
  public final String title;

  /**
   * Reads id then title, the same order writeToParcel writes them; swapping either side would put
   * the title into id.
   */
  private ChatConversation(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
  }

  private ChatConversation(Builder builder) {
    this.id = builder.id;
    this.title = builder.title;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeValue(this.title);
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
    if (!(other instanceof ChatConversation)) {
      return false;
    }
    ChatConversation that = (ChatConversation) other;
    // A field pair matches when both are the same reference or equal strings; instances from build
    // always have both fields set.
    return (this.id == that.id || this.id.equals(that.id))
        && (this.title == that.title || this.title.equals(that.title));
  }

  @Override
  public int hashCode() {
    // Mixes the id hash and then the title hash into the running code, each by XOR followed by a
    // multiply with a fixed constant, so the order in which fields are mixed affects the result.
    int code = 16777619;
    code ^= this.id.hashCode();
    code *= 0x811c9dc5;
    code ^= this.title.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatConversation{id=" + this.id + ", title=" + this.title + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<ChatConversation> {
    private String id;

    private String title;

    public Builder() {
    }

    public Builder(ChatConversation source) {
      this.id = source.id;
      this.title = source.title;
    }

    /** Identification of the conversation. */
    public Builder id(String id) {
      // Null is rejected at once, so id can be null at build time only if the setter was never
      // called or reset ran.
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    /** Title of the conversation */
    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    @Override
    public ChatConversation build() {
      // These checks also run at the end of the adapter's read, so a stream lacking a string field
      // 1 or 2 fails here with IllegalStateException.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      return new ChatConversation(this);
    }

    @Override
    public void reset() {
      // Clears both fields so the Builder can be reused; build fails until both are set again.
      this.id = null;
      this.title = null;
    }
  }

  private static final class ChatConversationAdapter implements Adapter<ChatConversation, Builder> {
    @Override
    public void write(Protocol protocol, ChatConversation struct) throws IOException {
      protocol.writeStructBegin("ChatConversation");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("title", 2, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversation read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // A field 1 of any type other than STRING is skipped and leaves id unset; for example,
            // an id sent as an i32 makes build throw "Required field 'id' is missing" unless a
            // later field 1 carries a string.
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              String title = protocol.readString();
              builder.title(title);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          // Unknown field ids are skipped, so extra fields from the sender do not break the read.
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
    public ChatConversation read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
