/*
 * A message thread as returned to the client: a required status code plus optional title, folder,
 * button list and message list. It crosses process boundaries by Parcel and the wire by Thrift.
 * Reading dispatches on field id into a Builder. Enum fields go through findByValue and are
 * rejected when unknown. List fields delegate each element to the nested type's ADAPTER. Writing
 * always emits status, then only the optional fields that are non-null, each list prefixed with
 * struct type 12 and its count.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A message thread: its title, the folder it is in, its buttons and its messages.
 */
@SuppressWarnings("all")
public final class CommMessageReply implements Struct, Parcelable {
  /**
   * The only required field. Every Builder-made or adapter-read reply has one, because build()
   * checks it.
   */
  public final CommStatusCode status;

  public final String title;

  public final CommMessageFolder folder;

  /**
   * When set by the Builder, this is an unmodifiable view of the builder's list, not a copy. Null
   * means the field was absent.
   */
  public final List<CommTappableText> buttons;

  public final List<CommMessageDetails> messages;

  private CommMessageReply(Builder builder) {
    this.status = builder.status;
    this.title = builder.title;
    this.folder = builder.folder;
    // Each list is wrapped on its own; an empty list stays empty rather than becoming null, so it
    // is still written as a zero-length list.
    this.buttons = builder.buttons == null ? null : Collections.unmodifiableList(builder.buttons);
    this.messages = builder.messages == null ? null : Collections.unmodifiableList(builder.messages);
  }

  private static final ClassLoader CLASS_LOADER = CommMessageReply.class.getClassLoader();

  /**
   * The order must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel out, int ignored) {
    // The order here is the contract with the Parcel constructor: status, title, folder, buttons,
    // messages. Inserting or reordering a field on one side only breaks that pairing.
    out.writeValue(this.status);
    out.writeValue(this.title);
    out.writeValue(this.folder);
    out.writeValue(this.buttons);
    out.writeValue(this.messages);
  }

  public static final Creator<CommMessageReply> CREATOR = new Creator<CommMessageReply>() {
    @Override
    public CommMessageReply createFromParcel(Parcel in) {
      return new CommMessageReply(in);
    }

    @Override
    public CommMessageReply[] newArray(int size) {
      return new CommMessageReply[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommMessageReply(Parcel in) {
    this.status = (CommStatusCode) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
    this.folder = (CommMessageFolder) in.readValue(CLASS_LOADER);
    this.buttons = (List<CommTappableText>) in.readValue(CLASS_LOADER);
    this.messages = (List<CommMessageDetails>) in.readValue(CLASS_LOADER);
  }

  /**
   * Only status is checked, in both its setter and build(). The other setters accept null, which
   * build() passes through as an absent field.
   */
  public static final class Builder implements StructBuilder<CommMessageReply> {
    private CommStatusCode status;

    private String title;

    private CommMessageFolder folder;

    private List<CommTappableText> buttons;

    private List<CommMessageDetails> messages;

    public Builder() {
    }

    public Builder(CommMessageReply source) {
      this.status = source.status;
      this.title = source.title;
      this.folder = source.folder;
      this.buttons = source.buttons;
      this.messages = source.messages;
    }

    @Override
    public void reset() {
      this.status = null;
      this.title = null;
      this.folder = null;
      this.buttons = null;
      this.messages = null;
    }

    /**
     * Null is refused immediately. Leaving status unset is caught only at build().
     */
    public Builder status(CommStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder folder(CommMessageFolder folder) {
      this.folder = folder;
      return this;
    }

    public Builder buttons(List<CommTappableText> buttons) {
      this.buttons = buttons;
      return this;
    }

    public Builder messages(List<CommMessageDetails> messages) {
      this.messages = messages;
      return this;
    }

    @Override
    public CommMessageReply build() {
      // The adapter's read also ends here, so an input lacking field 1 fails after the whole
      // struct is consumed.
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }
      return new CommMessageReply(this);
    }
  }

  public static final Adapter<CommMessageReply, Builder> ADAPTER = new CommMessageReplyAdapter();

  private static final class CommMessageReplyAdapter implements Adapter<CommMessageReply, Builder> {
    @Override
    public CommMessageReply read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // The loop ends on STOP, type id 0. Any field id other than 1 to 5 is skipped with its
        // whole value.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        // Unknown ids and mismatched wire types are skipped.
        switch (field.fieldId) {
          case 1: {
            // Type 8 is a Thrift i32. A status number with no CommStatusCode constant raises
            // PROTOCOL_ERROR rather than leaving status unset.
            if (field.typeId == 8) {
              int value = protocol.readI32();
              CommStatusCode status = CommStatusCode.findByValue(value);
              if (status == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommStatusCode: " + value);
              }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == 11) {
              builder.title(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == 8) {
              int value = protocol.readI32();
              CommMessageFolder folder = CommMessageFolder.findByValue(value);
              if (folder == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CommMessageFolder: " + value);
              }
              builder.folder(folder);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            // The header's element type is not checked. Each of the md.size elements is read as a
            // nested CommTappableText struct, whose own required fields apply.
            if (field.typeId == 15) {
              ListMetadata md = protocol.readListBegin();
              List<CommTappableText> list = new ArrayList<CommTappableText>(md.size);
              for (int i = 0; i < md.size; i++) {
                list.add(CommTappableText.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.buttons(list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            // Same pattern as the buttons list. A failure inside one message's read aborts the
            // whole reply.
            if (field.typeId == 15) {
              ListMetadata md = protocol.readListBegin();
              List<CommMessageDetails> list = new ArrayList<CommMessageDetails>(md.size);
              for (int i = 0; i < md.size; i++) {
                list.add(CommMessageDetails.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.messages(list);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A duplicate field id keeps the last value read, since each case simply calls the setter
      // again.
      return builder.build();
    }

    @Override
    public CommMessageReply read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommMessageReply struct) throws IOException {
      protocol.writeStructBegin("CommMessageReply");
      // Written unconditionally. status.value would throw NullPointerException on a reply made
      // through the Parcel path with no status.
      protocol.writeFieldBegin("status", 1, (byte) 8);
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      if (struct.title != null) {
        protocol.writeFieldBegin("title", 2, (byte) 11);
        protocol.writeString(struct.title);
        protocol.writeFieldEnd();
      }
      if (struct.folder != null) {
        protocol.writeFieldBegin("folder", 3, (byte) 8);
        protocol.writeI32(struct.folder.value);
        protocol.writeFieldEnd();
      }
      if (struct.buttons != null) {
        protocol.writeFieldBegin("buttons", 4, (byte) 15);
        // Type 12 marks struct elements. The count comes from size(), so an empty list is written
        // as a header with zero items.
        protocol.writeListBegin((byte) 12, struct.buttons.size());
        for (CommTappableText item : struct.buttons) {
          CommTappableText.ADAPTER.write(protocol, item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.messages != null) {
        protocol.writeFieldBegin("messages", 5, (byte) 15);
        protocol.writeListBegin((byte) 12, struct.messages.size());
        for (CommMessageDetails item : struct.messages) {
          CommMessageDetails.ADAPTER.write(protocol, item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommMessageReply{"
        + "status=" + status
        + ", title=" + title
        + ", folder=" + folder
        + ", buttons=" + buttons
        + ", messages=" + messages
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommMessageReply)) return false;
    CommMessageReply other = (CommMessageReply) o;
    // Enum fields are compared by identity inside equals. Nested lists rely on the element types'
    // own equals.
    return (this.status == other.status || (this.status != null && this.status.equals(other.status)))
        && (this.title == other.title || (this.title != null && this.title.equals(other.title)))
        && (this.folder == other.folder || (this.folder != null && this.folder.equals(other.folder)))
        && (this.buttons == other.buttons || (this.buttons != null && this.buttons.equals(other.buttons)))
        && (this.messages == other.messages || (this.messages != null && this.messages.equals(other.messages)));
  }

  @Override
  public int hashCode() {
    // Five rounds of XOR-then-multiply with int wraparound, one per field in declaration order.
    // Swapping two field values therefore changes the hash.
    int h = 16777619;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 0x811c9dc5;
    h ^= (title == null) ? 0 : title.hashCode();
    h *= 0x811c9dc5;
    h ^= (folder == null) ? 0 : folder.hashCode();
    h *= 0x811c9dc5;
    h ^= (buttons == null) ? 0 : buttons.hashCode();
    h *= 0x811c9dc5;
    h ^= (messages == null) ? 0 : messages.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
