/*
 * Describes one chat participant: a required id and isMe flag, plus an optional name, picture URI,
 * details URL and typing flag. Like the other structs, it converts between the nested Thrift
 * adapter, Android parcels and Builder. Both flags are boxed Booleans. This lets an absent
 * isTyping be told apart from false, and the builder and adapter enforce isMe as required. The
 * adapter writes fields 1 and 2 unconditionally and the rest only when non-null, and read rebuilds
 * through the builder.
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

public final class ChatParticipant implements Struct, Parcelable {
  private final static ClassLoader CLASS_LOADER = ChatParticipant.class.getClassLoader();

  public static final Parcelable.Creator<ChatParticipant> CREATOR = new Parcelable.Creator<ChatParticipant>() {
    @Override
    public ChatParticipant createFromParcel(Parcel parcel) {
      return new ChatParticipant(parcel);
    }

    @Override
    public ChatParticipant[] newArray(int size) {
      return new ChatParticipant[size];
    }
  };

  public static final Adapter<ChatParticipant, Builder> ADAPTER = new ChatParticipantAdapter();

  public final String id;

  /**
   * Boxed but required: the setter and build() reject null.
   */
  public final Boolean isMe;

  public final String name;

  public final String pictureUri;

  public final String detailsUrl;

  /**
   * Null means absent and is distinct from false; the adapter leaves field 6 out when it is null.
   */
  public final Boolean isTyping;

  /**
   * These six reads mirror the order in writeToParcel exactly, including the positions of the two
   * Booleans.
   */
  private ChatParticipant(Parcel parcel) {
    this.id = (String) parcel.readValue(CLASS_LOADER);
    this.isMe = (Boolean) parcel.readValue(CLASS_LOADER);
    this.name = (String) parcel.readValue(CLASS_LOADER);
    this.pictureUri = (String) parcel.readValue(CLASS_LOADER);
    this.detailsUrl = (String) parcel.readValue(CLASS_LOADER);
    this.isTyping = (Boolean) parcel.readValue(CLASS_LOADER);
  }

  private ChatParticipant(Builder builder) {
    this.id = builder.id;
    this.isMe = builder.isMe;
    this.name = builder.name;
    this.pictureUri = builder.pictureUri;
    this.detailsUrl = builder.detailsUrl;
    this.isTyping = builder.isTyping;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeValue(this.id);
    parcel.writeValue(this.isMe);
    parcel.writeValue(this.name);
    parcel.writeValue(this.pictureUri);
    parcel.writeValue(this.detailsUrl);
    parcel.writeValue(this.isTyping);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof ChatParticipant)) return false;
    ChatParticipant that = (ChatParticipant) o;
    // id and isMe are dereferenced directly because they are required. The four optional fields
    // are compared null-safely. Two distinct Boolean objects with the same value are equal through
    // equals.
    return (this.id == that.id || this.id.equals(that.id))
      && (this.isMe == that.isMe || this.isMe.equals(that.isMe))
      && (this.name == that.name || (this.name != null && this.name.equals(that.name)))
      && (this.pictureUri == that.pictureUri || (this.pictureUri != null && this.pictureUri.equals(that.pictureUri)))
      && (this.detailsUrl == that.detailsUrl || (this.detailsUrl != null && this.detailsUrl.equals(that.detailsUrl)))
      && (this.isTyping == that.isTyping || (this.isTyping != null && this.isTyping.equals(that.isTyping)));
  }

  @Override
  public int hashCode() {
    // Uses six rounds of XOR-then-multiply. Boolean.hashCode() is 1231 for true and 1237 for
    // false, so isMe = true XORs 1231 into the code before the second multiply. A null optional
    // field contributes 0.
    int code = 16777619;
    code ^= id.hashCode();
    code *= 0x811c9dc5;
    code ^= isMe.hashCode();
    code *= 0x811c9dc5;
    code ^= (name == null) ? 0 : name.hashCode();
    code *= 0x811c9dc5;
    code ^= (pictureUri == null) ? 0 : pictureUri.hashCode();
    code *= 0x811c9dc5;
    code ^= (detailsUrl == null) ? 0 : detailsUrl.hashCode();
    code *= 0x811c9dc5;
    code ^= (isTyping == null) ? 0 : isTyping.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "ChatParticipant{"
      + "id=" + id + ", "
      + "isMe=" + isMe + ", "
      + "name=" + name + ", "
      + "pictureUri=" + pictureUri + ", "
      + "detailsUrl=" + detailsUrl + ", "
      + "isTyping=" + isTyping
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
   * Only id and isMe are checked, in the setters and again in build(). The four optional setters
   * accept null to clear a value.
   */
  public static final class Builder implements StructBuilder<ChatParticipant> {
    private String id;

    private Boolean isMe;

    private String name;

    private String pictureUri;

    private String detailsUrl;

    private Boolean isTyping;

    public Builder() {
    }

    public Builder(ChatParticipant struct) {
      this.id = struct.id;
      this.isMe = struct.isMe;
      this.name = struct.name;
      this.pictureUri = struct.pictureUri;
      this.detailsUrl = struct.detailsUrl;
      this.isTyping = struct.isTyping;
    }

    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder isMe(Boolean isMe) {
      if (isMe == null) {
        throw new NullPointerException("Required field 'isMe' cannot be null");
      }
      this.isMe = isMe;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder pictureUri(String pictureUri) {
      this.pictureUri = pictureUri;
      return this;
    }

    public Builder detailsUrl(String detailsUrl) {
      this.detailsUrl = detailsUrl;
      return this;
    }

    /**
     * Null clears the flag; an explicit false is kept and written.
     */
    public Builder isTyping(Boolean isTyping) {
      this.isTyping = isTyping;
      return this;
    }

    /**
     * Checks run in field order, so when both required fields are missing the exception names id.
     */
    @Override
    public ChatParticipant build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (isMe == null) {
        throw new IllegalStateException("Required field 'isMe' is missing");
      }
      return new ChatParticipant(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.isMe = null;
      this.name = null;
      this.pictureUri = null;
      this.detailsUrl = null;
      this.isTyping = null;
    }
  }

  private static final class ChatParticipantAdapter implements Adapter<ChatParticipant, Builder> {
    @Override
    public void write(Protocol protocol, ChatParticipant struct) throws IOException {
      protocol.writeStructBegin("ChatParticipant");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      // isMe is unboxed for writeBool, and it is written on every call as field 2.
      protocol.writeFieldBegin("isMe", 2, TType.BOOL);
      protocol.writeBool(struct.isMe);
      protocol.writeFieldEnd();
      if (struct.name != null) {
        protocol.writeFieldBegin("name", 3, TType.STRING);
        protocol.writeString(struct.name);
        protocol.writeFieldEnd();
      }
      if (struct.pictureUri != null) {
        protocol.writeFieldBegin("pictureUri", 4, TType.STRING);
        protocol.writeString(struct.pictureUri);
        protocol.writeFieldEnd();
      }
      if (struct.detailsUrl != null) {
        protocol.writeFieldBegin("detailsUrl", 5, TType.STRING);
        protocol.writeString(struct.detailsUrl);
        protocol.writeFieldEnd();
      }
      // A false value is written explicitly as field 6; only null leaves the field out.
      if (struct.isTyping != null) {
        protocol.writeFieldBegin("isTyping", 6, TType.BOOL);
        protocol.writeBool(struct.isTyping);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public ChatParticipant read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Ids 1 to 6 map to the six fields. A matching id with the wrong type is skipped just as
        // an unknown id is.
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.BOOL) {
              // The primitive bool from readBool is autoboxed for the builder and so cannot arrive
              // as null here.
              builder.isMe(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              builder.pictureUri(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == TType.STRING) {
              builder.detailsUrl(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == TType.BOOL) {
              builder.isTyping(protocol.readBool());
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
      // Throws IllegalStateException if id or isMe was absent or arrived with an unexpected type.
      return builder.build();
    }

    @Override
    public ChatParticipant read(Protocol protocol) throws IOException {
      // Reads into a fresh builder, so optional fields absent from the input remain null.
      return read(protocol, new Builder());
    }
  }
}
