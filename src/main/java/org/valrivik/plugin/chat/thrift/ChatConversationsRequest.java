/*
 * Represents a request with no fields. Every instance equals every other, hashes to the same
 * constant, writes nothing to a Parcel, and writes only an empty Thrift struct. Reading skips
 * whatever fields arrive, so any struct decodes to a fresh empty instance.
 */
package org.valrivik.plugin.chat.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/** Structure describing the fields of a list chat conversations request. */
public final class ChatConversationsRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = ChatConversationsRequest.class.getClassLoader();

  public static final Parcelable.Creator<ChatConversationsRequest> CREATOR = new Parcelable.Creator<ChatConversationsRequest>() {
    @Override
    public ChatConversationsRequest createFromParcel(Parcel source) {
      return new ChatConversationsRequest(source);
    }

    @Override
    public ChatConversationsRequest[] newArray(int size) {
      return new ChatConversationsRequest[size];
    }
  };

  public static final Adapter<ChatConversationsRequest, Builder> ADAPTER = new ChatConversationsRequestAdapter();

  /**
   * Reads nothing, matching writeToParcel, which writes nothing.
   */
  private ChatConversationsRequest(Parcel in) {
  }

  private ChatConversationsRequest(Builder builder) {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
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
    // With no fields to compare, the type check alone decides equality.
    return other instanceof ChatConversationsRequest;
  }

  @Override
  public int hashCode() {
    // A constant keeps hashCode consistent with equals, since all instances are equal.
    return 16777619;
  }

  @Override
  public String toString() {
    return "ChatConversationsRequest{}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<ChatConversationsRequest> {
    public Builder() {
    }

    /**
     * Ignores source, as there are no fields to copy.
     */
    public Builder(ChatConversationsRequest source) {
    }

    @Override
    public ChatConversationsRequest build() {
      return new ChatConversationsRequest(this);
    }

    @Override
    public void reset() {
    }
  }

  private static final class ChatConversationsRequestAdapter implements Adapter<ChatConversationsRequest, Builder> {
    @Override
    public void write(Protocol protocol, ChatConversationsRequest struct) throws IOException {
      protocol.writeStructBegin("ChatConversationsRequest");
      // The struct body is just the STOP marker.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversationsRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Reads each field header and skips its value by type until a STOP header arrives; for
      // example, a stream with one i32 field followed by STOP runs the body once and then exits.
      for (byte typeId = protocol.readFieldBegin().typeId; typeId != TType.STOP; typeId = protocol.readFieldBegin().typeId) {
        ProtocolUtil.skip(protocol, typeId);
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build has no checks, so this returns once the struct ends.
      return builder.build();
    }

    @Override
    public ChatConversationsRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
