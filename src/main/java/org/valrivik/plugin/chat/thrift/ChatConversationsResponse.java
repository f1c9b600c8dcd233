/*
 * Wraps the required list of ChatConversation values. Over Thrift it travels as field 1 of type
 * LIST with STRUCT elements, and across an Android Parcel as a single list value. On the Thrift
 * path, write hands each element to ChatConversation.ADAPTER, and read rebuilds the list one
 * element at a time through the same adapter, so every element must carry an id and a title.
 * Builder enforces that the list is set before build, and the instance exposes the list through a
 * read-only view.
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

/** Structure describing the response to a list chat conversations request. */
public final class ChatConversationsResponse implements Struct, Parcelable {
  /**
   * Given to readValue so the parcel can find ChatConversation's CREATOR when it rebuilds the list
   * elements.
   */
  private static final ClassLoader CLASS_LOADER = ChatConversationsResponse.class.getClassLoader();

  public static final Parcelable.Creator<ChatConversationsResponse> CREATOR = new Parcelable.Creator<ChatConversationsResponse>() {
    @Override
    public ChatConversationsResponse createFromParcel(Parcel source) {
      return new ChatConversationsResponse(source);
    }

    @Override
    public ChatConversationsResponse[] newArray(int size) {
      return new ChatConversationsResponse[size];
    }
  };

  public static final Adapter<ChatConversationsResponse, Builder> ADAPTER = new ChatConversationsResponseAdapter();

  /** List of the conversations of the user. */
  public final List<ChatConversation> conversations;

  @SuppressWarnings("unchecked")
  private ChatConversationsResponse(Parcel in) {
    // readValue returns the list that writeToParcel wrote; the cast is unchecked, which the
    // annotation suppresses.
    this.conversations = (List<ChatConversation>) in.readValue(CLASS_LOADER);
  }

  private ChatConversationsResponse(Builder builder) {
    // unmodifiableList wraps rather than copies, so the field reflects the builder's list, but
    // callers cannot add or remove elements through it.
    this.conversations = Collections.unmodifiableList(builder.conversations);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.conversations);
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
    if (!(other instanceof ChatConversationsResponse)) {
      return false;
    }
    ChatConversationsResponse that = (ChatConversationsResponse) other;
    // List.equals compares size and then each element in order using ChatConversation.equals, so
    // the same conversations in a different order are not equal.
    return this.conversations == that.conversations || this.conversations.equals(that.conversations);
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    // List.hashCode folds in every element's hashCode, so the cost grows with the list length.
    code ^= this.conversations.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatConversationsResponse{conversations=" + this.conversations + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<ChatConversationsResponse> {
    private List<ChatConversation> conversations;

    public Builder() {
    }

    public Builder(ChatConversationsResponse source) {
      // Shares the source's read-only list; a later build wraps that view in another view.
      this.conversations = source.conversations;
    }

    /** List of the conversations of the user. */
    public Builder conversations(List<ChatConversation> conversations) {
      // An empty list is accepted; only null is rejected.
      if (conversations == null) {
        throw new NullPointerException("Required field 'conversations' cannot be null");
      }
      this.conversations = conversations;
      return this;
    }

    @Override
    public ChatConversationsResponse build() {
      if (conversations == null) {
        throw new IllegalStateException("Required field 'conversations' is missing");
      }
      return new ChatConversationsResponse(this);
    }

    @Override
    public void reset() {
      this.conversations = null;
    }
  }

  private static final class ChatConversationsResponseAdapter implements Adapter<ChatConversationsResponse, Builder> {
    @Override
    public void write(Protocol protocol, ChatConversationsResponse struct) throws IOException {
      protocol.writeStructBegin("ChatConversationsResponse");
      protocol.writeFieldBegin("conversations", 1, TType.LIST);
      // The header carries the element type and count so a reader can preallocate and know when to
      // stop; an empty list writes count 0 and no elements.
      protocol.writeListBegin(TType.STRUCT, struct.conversations.size());
      for (ChatConversation _iter0 : struct.conversations) {
        ChatConversation.ADAPTER.write(protocol, _iter0);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatConversationsResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.LIST) {
              ListMetadata _list0 = protocol.readListBegin();
              // Capacity comes from the count in the stream; for example, a header of size 3 makes
              // the loop read exactly three ChatConversation structs.
              List<ChatConversation> conversations = new ArrayList<ChatConversation>(_list0.size);
              for (int _i1 = 0; _i1 < _list0.size; ++_i1) {
                ChatConversation _item0;
                // Each element goes through ChatConversation's own build, so a single element
                // missing id or title aborts the whole read with IllegalStateException.
                _item0 = ChatConversation.ADAPTER.read(protocol);
                conversations.add(_item0);
              }
              protocol.readListEnd();
              // A second field 1 in the same stream replaces the first list rather than appending
              // to it.
              builder.conversations(conversations);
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
      return builder.build();
    }

    @Override
    public ChatConversationsResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
