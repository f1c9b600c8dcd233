/*
 * Holds a request that names a conversation and may carry a pagination token. The request moves
 * between three forms: Thrift encoding through the nested adapter, Android parcels through CREATOR
 * and writeToParcel, and step-by-step construction through Builder. The adapter's read walks the
 * encoded fields until a stop marker, passes each recognized field to a Builder and ends with
 * build(). Input that lacks field 1 therefore fails at build(). Parcels carry both fields in a
 * fixed order, and the parcel constructor reads them back in that same order.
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

public final class ChatMessagesRequest implements Struct, Parcelable {
  /**
   * Parcel.readValue gets this class's loader, so values in the parcel are unmarshalled with it.
   */
  private final static ClassLoader CLASS_LOADER = ChatMessagesRequest.class.getClassLoader();

  public static final Parcelable.Creator<ChatMessagesRequest> CREATOR = new Parcelable.Creator<ChatMessagesRequest>() {
    @Override
    public ChatMessagesRequest createFromParcel(Parcel parcel) {
      return new ChatMessagesRequest(parcel);
    }

    @Override
    public ChatMessagesRequest[] newArray(int size) {
      return new ChatMessagesRequest[size];
    }
  };

  /**
   * Holds no state, so one instance is shared: write(Protocol) delegates to it, and callers use it
   * to read.
   */
  public static final Adapter<ChatMessagesRequest, Builder> ADAPTER = new ChatMessagesRequestAdapter();

  public final String conversationId;

  public final String paginationToken;

  /**
   * Reads in the same order writeToParcel writes, so reordering only one side would swap the two
   * strings. No required-field check runs on this path, unlike Builder.build().
   */
  private ChatMessagesRequest(Parcel parcel) {
    this.conversationId = (String) parcel.readValue(CLASS_LOADER);
    this.paginationToken = (String) parcel.readValue(CLASS_LOADER);
  }

  private ChatMessagesRequest(Builder builder) {
    this.conversationId = builder.conversationId;
    this.paginationToken = builder.paginationToken;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeValue(this.conversationId);
    parcel.writeValue(this.paginationToken);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof ChatMessagesRequest)) return false;
    ChatMessagesRequest that = (ChatMessagesRequest) o;
    // conversationId is dereferenced directly because the builder requires it. paginationToken is
    // compared null-safely. Two null tokens count as equal through the reference test.
    return (this.conversationId == that.conversationId || this.conversationId.equals(that.conversationId))
      && (this.paginationToken == that.paginationToken || (this.paginationToken != null && this.paginationToken.equals(that.paginationToken)));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed into the running code and the code is then multiplied. A null
    // token contributes 0, so with conversationId hash h and no token the result is ((16777619 ^
    // h) * 0x811c9dc5) * 0x811c9dc5, using int overflow.
    int code = 16777619;
    code ^= conversationId.hashCode();
    code *= 0x811c9dc5;
    code ^= (paginationToken == null) ? 0 : paginationToken.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatMessagesRequest{"
      + "conversationId=" + conversationId + ", "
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

  /**
   * The required field is guarded twice: the setter rejects null at once, and build() rejects a
   * builder where it was never set. Builder(struct) starts from an existing request so that single
   * fields can be changed.
   */
  public static final class Builder implements StructBuilder<ChatMessagesRequest> {
    private String conversationId;

    private String paginationToken;

    public Builder() {
    }

    public Builder(ChatMessagesRequest struct) {
      this.conversationId = struct.conversationId;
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
     * Passing null clears the token, and the adapter then leaves field 2 out of the encoding.
     */
    public Builder paginationToken(String paginationToken) {
      this.paginationToken = paginationToken;
      return this;
    }

    @Override
    public ChatMessagesRequest build() {
      if (conversationId == null) {
        throw new IllegalStateException("Required field 'conversationId' is missing");
      }
      return new ChatMessagesRequest(this);
    }

    @Override
    public void reset() {
      // After a reset, build() throws until conversationId is set again.
      this.conversationId = null;
      this.paginationToken = null;
    }
  }

  private static final class ChatMessagesRequestAdapter implements Adapter<ChatMessagesRequest, Builder> {
    @Override
    public void write(Protocol protocol, ChatMessagesRequest struct) throws IOException {
      protocol.writeStructBegin("ChatMessagesRequest");
      // Field 1 is written unconditionally. Its id and type must match case 1 of read, or the
      // reader skips it and build() fails.
      protocol.writeFieldBegin("conversationId", 1, TType.STRING);
      protocol.writeString(struct.conversationId);
      protocol.writeFieldEnd();
      // A null token is left out entirely rather than written empty. The reader then leaves the
      // builder's token untouched, which is null for a fresh builder.
      if (struct.paginationToken != null) {
        protocol.writeFieldBegin("paginationToken", 2, TType.STRING);
        protocol.writeString(struct.paginationToken);
        protocol.writeFieldEnd();
      }
      // The stop marker is the only thing that ends the read loop on the other side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatMessagesRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Fields are matched by id, not by order. A known id with an unexpected type, or an id
        // such as 3, is skipped by its declared type so that the next readFieldBegin lands on a
        // field boundary.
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
        // Runs after every field, including skipped ones, to keep field framing balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if no STRING field with id 1 arrived.
      return builder.build();
    }

    @Override
    public ChatMessagesRequest read(Protocol protocol) throws IOException {
      // The two-argument form lets a caller pass its own builder. That builder's existing values
      // then remain for fields the input does not contain.
      return read(protocol, new Builder());
    }
  }
}
