/*
 * Holds the four values of a get-message request as an immutable Thrift struct that can also
 * travel inside an Android Parcel. Instances come from the nested Builder, which requires
 * messageId to be present, or from the Parcel constructor used by CREATOR. Thrift encoding and
 * decoding both go through the shared ADAPTER: write always sends messageId and sends the three
 * optional fields only when they are non-null, while read fills a Builder field by field and then
 * calls build. The Parcel path is separate from the Thrift path and depends only on writeToParcel
 * and the Parcel constructor using the same field order.
 */
package org.valrivik.plugin.communication.thrift;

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

public final class CommGetMessageRequest implements Struct, Parcelable {
  /**
   * Passed to every readValue call so the Parcel can resolve the classes of the values it unpacks.
   */
  private static final ClassLoader CLASS_LOADER = CommGetMessageRequest.class.getClassLoader();

  /**
   * Used by the Android framework to rebuild instances. createFromParcel delegates to the private
   * Parcel constructor, and newArray only allocates.
   */
  public static final Parcelable.Creator<CommGetMessageRequest> CREATOR = new Parcelable.Creator<CommGetMessageRequest>() {
      public CommGetMessageRequest createFromParcel(Parcel in) {
          return new CommGetMessageRequest(in);
      }

      @Override
      public CommGetMessageRequest[] newArray(int size) {
          return new CommGetMessageRequest[size];
      }
  };

  /**
   * Required Thrift field 1. The Builder rejects null here, and build fails without it.
   */
  public final String messageId;

  /**
   * Optional fields, Thrift ids 2 to 4, may be null. A null one is left out of the Thrift output
   * entirely rather than being written as a default.
   */
  public final String language;

  public final Boolean requestPossibleSenders;

  public final Boolean requestPossibleRecipients;

  /**
   * Shared codec with no fields of its own, used by write(Protocol) and by callers that decode a
   * request.
   */
  public static final Adapter<CommGetMessageRequest, Builder> ADAPTER = new CommGetMessageRequestAdapter();

  /**
   * Copies the builder's references as they are. The required-field check has already run in
   * Builder.build.
   */
  private CommGetMessageRequest(Builder builder) {
    this.messageId = builder.messageId;
    this.language = builder.language;
    this.requestPossibleSenders = builder.requestPossibleSenders;
    this.requestPossibleRecipients = builder.requestPossibleRecipients;
  }

  /**
   * Reads the four values in exactly the order writeToParcel writes them. Reordering either method
   * without the other would assign values to the wrong fields or fail the casts. No required-field
   * check runs on this path.
   */
  private CommGetMessageRequest(Parcel in) {
    this.messageId = (String) in.readValue(CLASS_LOADER);
    this.language = (String) in.readValue(CLASS_LOADER);
    this.requestPossibleSenders = (Boolean) in.readValue(CLASS_LOADER);
    this.requestPossibleRecipients = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.messageId);
    dest.writeValue(this.language);
    dest.writeValue(this.requestPossibleSenders);
    dest.writeValue(this.requestPossibleRecipients);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof CommGetMessageRequest)) return false;
    CommGetMessageRequest o = (CommGetMessageRequest) other;
    // Each field matches when both references are identical, including both null, or when equals
    // holds. messageId is compared with equals directly, so it is expected to be non-null.
    return (this.messageId == o.messageId || this.messageId.equals(o.messageId))
         && (this.language == o.language || (this.language != null && this.language.equals(o.language)))
         && (this.requestPossibleSenders == o.requestPossibleSenders || (this.requestPossibleSenders != null && this.requestPossibleSenders.equals(o.requestPossibleSenders)))
         && (this.requestPossibleRecipients == o.requestPossibleRecipients || (this.requestPossibleRecipients != null && this.requestPossibleRecipients.equals(o.requestPossibleRecipients)))
        ;
  }

  @Override
  public int hashCode() {
    int hash = 16777619;
    // Each field is XORed into the running value, and the result is multiplied by the same
    // constant, with int overflow wrapping. A null optional field contributes 0 instead of its
    // hash.
    hash = (hash ^ this.messageId.hashCode()) * -2128831035;
    hash = (hash ^ (this.language == null ? 0 : this.language.hashCode())) * -2128831035;
    hash = (hash ^ (this.requestPossibleSenders == null ? 0 : this.requestPossibleSenders.hashCode())) * -2128831035;
    hash = (hash ^ (this.requestPossibleRecipients == null ? 0 : this.requestPossibleRecipients.hashCode())) * -2128831035;
    return hash;
  }

  @Override
  public String toString() {
    return "CommGetMessageRequest{"
         + "messageId=" + this.messageId
         + ", language=" + this.language
         + ", requestPossibleSenders=" + this.requestPossibleSenders
         + ", requestPossibleRecipients=" + this.requestPossibleRecipients
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to ADAPTER so the wire format is defined in one place.
    ADAPTER.write(protocol, this);
  }

  /**
   * Adapter for reading and writing CommGetMessageRequest objects.
   */
  private static final class CommGetMessageRequestAdapter implements Adapter<CommGetMessageRequest, Builder> {
    @Override
    public void write(Protocol protocol, CommGetMessageRequest struct) throws IOException {
      // The field ids written here must match the case labels in read. messageId is always emitted
      // because it is required.
      protocol.writeStructBegin("CommGetMessageRequest");
      protocol.writeFieldBegin("messageId", 1, TType.STRING);
      protocol.writeString(struct.messageId);
      protocol.writeFieldEnd();
      // An absent optional value produces no field at all, so a reader leaves that builder value
      // untouched.
      if (struct.language != null) {
        protocol.writeFieldBegin("language", 2, TType.STRING);
        protocol.writeString(struct.language);
        protocol.writeFieldEnd();
      }
      if (struct.requestPossibleSenders != null) {
        protocol.writeFieldBegin("requestPossibleSenders", 3, TType.BOOL);
        protocol.writeBool(struct.requestPossibleSenders);
        protocol.writeFieldEnd();
      }
      if (struct.requestPossibleRecipients != null) {
        protocol.writeFieldBegin("requestPossibleRecipients", 4, TType.BOOL);
        protocol.writeBool(struct.requestPossibleRecipients);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the read loop on the decoding side.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CommGetMessageRequest read(Protocol protocol) throws IOException {
      // Starts from an empty builder so every optional field missing from the input decodes as
      // null.
      return read(protocol, new Builder());
    }

    @Override
    public CommGetMessageRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Dispatch is on the numeric field id. A known id with an unexpected wire type is skipped
        // instead of failing the read.
        switch (field.fieldId) {
          case 1: {
            // messageId
            if (field.typeId == TType.STRING) {
              String messageId = protocol.readString();
              builder.messageId(messageId);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 2: {
            // language
            if (field.typeId == TType.STRING) {
              String language = protocol.readString();
              builder.language(language);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 3: {
            // requestPossibleSenders
            if (field.typeId == TType.BOOL) {
              Boolean requestPossibleSenders = protocol.readBool();
              builder.requestPossibleSenders(requestPossibleSenders);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          case 4: {
            // requestPossibleRecipients
            if (field.typeId == TType.BOOL) {
              Boolean requestPossibleRecipients = protocol.readBool();
              builder.requestPossibleRecipients(requestPossibleRecipients);
              break;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
              break;
            } 
          } 
          // Unknown ids are skipped, so input carrying extra fields still decodes.
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
          } 
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }
  }

  /**
   * Mutable accumulator for a request. Setters chain by returning this, and build is the only
   * public way to create an instance.
   */
  public static final class Builder implements StructBuilder<CommGetMessageRequest> {
    private String messageId;

    private String language;

    private Boolean requestPossibleSenders;

    private Boolean requestPossibleRecipients;

    public Builder() {
    }

    /**
     * Copies an existing request so that a modified variant can be built from it.
     */
    public Builder(CommGetMessageRequest struct) {
      this.messageId = struct.messageId;
      this.language = struct.language;
      this.requestPossibleSenders = struct.requestPossibleSenders;
      this.requestPossibleRecipients = struct.requestPossibleRecipients;
    }

    /**
     * Rejects null immediately, so the required field cannot be cleared through its setter; only
     * reset clears it.
     */
    public Builder messageId(String messageId) {
      if (messageId == null) {
        throw new NullPointerException("Required field 'messageId' cannot be null");
      }
      this.messageId = messageId;
      return this;
    }

    /**
     * The optional setters accept null, which unsets the field and omits it from Thrift output.
     */
    public Builder language(String language) {
      this.language = language;
      return this;
    }

    public Builder requestPossibleSenders(Boolean requestPossibleSenders) {
      this.requestPossibleSenders = requestPossibleSenders;
      return this;
    }

    public Builder requestPossibleRecipients(Boolean requestPossibleRecipients) {
      this.requestPossibleRecipients = requestPossibleRecipients;
      return this;
    }

    @Override
    public CommGetMessageRequest build() {
      // Catches a builder on which messageId was never set, or one that was reset.
      if (messageId == null) {
        throw new IllegalStateException("Required field 'messageId' is missing");
      }
      return new CommGetMessageRequest(this);
    }

    @Override
    public void reset() {
      this.messageId = null;
      this.language = null;
      this.requestPossibleSenders = null;
      this.requestPossibleRecipients = null;
    }
  }
}
