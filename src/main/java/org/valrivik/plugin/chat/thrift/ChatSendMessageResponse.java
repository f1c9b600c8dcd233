/*
 * Empty Thrift struct returned for a sent chat message. It carries no fields, so every instance
 * equals every other and all share one constant hash. On the wire it is only a struct start, a
 * stop marker and a struct end. On read, any fields in the input are skipped, so a reply with
 * extra fields still decodes. Parcel writing and reading both move no data.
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

public final class ChatSendMessageResponse implements Struct, Parcelable {
  public static final Adapter<ChatSendMessageResponse, Builder> ADAPTER = new ChatSendMessageResponseAdapter();

  public static final Parcelable.Creator<ChatSendMessageResponse> CREATOR = new Parcelable.Creator<ChatSendMessageResponse>() {
    @Override
    public ChatSendMessageResponse createFromParcel(Parcel source) {
      return new ChatSendMessageResponse(source);
    }

    @Override
    public ChatSendMessageResponse[] newArray(int size) {
      return new ChatSendMessageResponse[size];
    }
  };

  private static final ClassLoader CLASS_LOADER = ChatSendMessageResponse.class.getClassLoader();

  /**
   * Nothing to copy, since the builder holds no state.
   */
  private ChatSendMessageResponse(Builder builder) {
  }

  /**
   * Reads nothing, matching writeToParcel, which writes nothing.
   */
  private ChatSendMessageResponse(Parcel in) {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof ChatSendMessageResponse)) return false;

    // Any non-null instance of this class is equal, since there are no fields to compare.
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps hashCode consistent with every instance being equal.
    int hashCode = 16777619;
    return hashCode;
  }

  @Override
  public String toString() {
    return "ChatSendMessageResponse{"
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class ChatSendMessageResponseAdapter implements Adapter<ChatSendMessageResponse, Builder> {
    @Override
    public void write(Protocol protocol, ChatSendMessageResponse struct)
        throws IOException {
      // Only the stop marker sits between the struct boundaries.
      protocol.writeStructBegin("ChatSendMessageResponse");
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatSendMessageResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public ChatSendMessageResponse read(Protocol protocol, Builder builder)
        throws IOException {
      protocol.readStructBegin();
      // The struct declares no fields, so any field present is skipped until the STOP marker.
      FieldMetadata field;
      while ((field = protocol.readFieldBegin()).typeId != TType.STOP) {
        ProtocolUtil.skip(protocol, field.typeId);
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Cannot fail: the builder has no required fields.
      return builder.build();
    }
  }

  /**
   * Stateless builder; the adapter's read takes one and calls build on it.
   */
  public static final class Builder implements StructBuilder<ChatSendMessageResponse> {
    public Builder() {
    }

    public Builder(ChatSendMessageResponse struct) {
    }

    @Override
    public ChatSendMessageResponse build() {
      return new ChatSendMessageResponse(this);
    }

    /**
     * Nothing to clear.
     */
    @Override
    public void reset() {
    }
  }
}
