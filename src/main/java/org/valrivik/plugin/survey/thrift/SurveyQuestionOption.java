/*
 * Holds one immutable, selectable survey option and moves it between two formats: Android Parcels
 * and a Thrift wire protocol. Instances come only from Builder, which insists on id and value, or
 * from the Parcel constructor. The nested adapter feeds decoded fields into a Builder and calls
 * build(), so wire reads face the same required-field checks. write() delegates to the shared
 * ADAPTER. writeToParcel and the Parcel constructor must handle the eight fields in one fixed
 * order. Optional fields stay null when absent and are then left out of the Thrift output.
 */
package org.valrivik.plugin.survey.thrift;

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

import org.valrivik.plugin.generic.thrift.GenericClientPermissionRequirements;

/**
 * Represents a selectable option in a survey.
 */
@SuppressWarnings("all")
public final class SurveyQuestionOption implements Struct, Parcelable {
  /**
   * Passed to every Parcel.readValue call, so values are loaded through this class's loader rather
   * than a default one; the nested permissions struct is read back the same way.
   */
  private static final ClassLoader CLASS_LOADER = SurveyQuestionOption.class.getClassLoader();

  /**
   * Android factory that rebuilds options through the private Parcel constructor; newArray only
   * allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<SurveyQuestionOption> CREATOR = new Parcelable.Creator<SurveyQuestionOption>() {
    @Override
    public SurveyQuestionOption createFromParcel(Parcel in) {
      return new SurveyQuestionOption(in);
    }

    @Override
    public SurveyQuestionOption[] newArray(int size) {
      return new SurveyQuestionOption[size];
    }
  };

  /**
   * Single shared codec with no fields of its own; write() delegates to it, and its one-argument
   * read starts each decode with a fresh Builder.
   */
  public static final Adapter<SurveyQuestionOption, Builder> ADAPTER = new SurveyQuestionOptionAdapter();

  /**
   * The ID of the question option (relative to the question).
   */
  public final String id;

  /**
   * The value of the question option.
   */
  public final String value;

  /**
   * The URL to open when tapping this option. It is the client's responsibility to
   * handle this case and interpret the URL.
   */
  public final String onTapOpenUrl;

  /**
   * Whether this option gets submitted when the user taps it.
   */
  public final Boolean onCheckedSubmit;

  /**
   * The URL from which to get additional information, if any.
   */
  public final String moreInfoUrl;

  /**
   * The permissions the client needs for this option.
   */
  public final GenericClientPermissionRequirements permissionRequirements;

  /**
   * Whether this option's availability changes based on whether the client has the
   * required permissions.
   */
  public final Boolean requireNotifPermission;

  /**
   * The notification channel the client must have enabled for this option, if any.
   */
  public final String requireEnabledNotifChannel;

  /**
   * Reads fields back in exactly the order writeToParcel wrote them; adding, removing or swapping
   * a field on only one side shifts every later value, so casts throw ClassCastException or values
   * land in the wrong field.
   */
  private SurveyQuestionOption(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.value = (String) in.readValue(CLASS_LOADER);
    this.onTapOpenUrl = (String) in.readValue(CLASS_LOADER);
    this.onCheckedSubmit = (Boolean) in.readValue(CLASS_LOADER);
    this.moreInfoUrl = (String) in.readValue(CLASS_LOADER);
    this.permissionRequirements = (GenericClientPermissionRequirements) in.readValue(CLASS_LOADER);
    this.requireNotifPermission = (Boolean) in.readValue(CLASS_LOADER);
    this.requireEnabledNotifChannel = (String) in.readValue(CLASS_LOADER);
  }

  /**
   * Copies the builder's current values; build() checks id and value before calling this.
   */
  private SurveyQuestionOption(Builder builder) {
    this.id = builder.id;
    this.value = builder.value;
    this.onTapOpenUrl = builder.onTapOpenUrl;
    this.onCheckedSubmit = builder.onCheckedSubmit;
    this.moreInfoUrl = builder.moreInfoUrl;
    this.permissionRequirements = builder.permissionRequirements;
    this.requireNotifPermission = builder.requireNotifPermission;
    this.requireEnabledNotifChannel = builder.requireEnabledNotifChannel;
  }

  /**
   * writeValue tags each value with its type, so null optional fields survive the round trip; this
   * order is the contract the Parcel constructor relies on.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeValue(id);
    parcel.writeValue(value);
    parcel.writeValue(onTapOpenUrl);
    parcel.writeValue(onCheckedSubmit);
    parcel.writeValue(moreInfoUrl);
    parcel.writeValue(permissionRequirements);
    parcel.writeValue(requireNotifPermission);
    parcel.writeValue(requireEnabledNotifChannel);
  }

  /**
   * Returns 0, declaring no special contents such as file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof SurveyQuestionOption)) return false;
    SurveyQuestionOption that = (SurveyQuestionOption) other;
    // Identical references, including two nulls, count as equal before equals() is consulted.
    // Optional fields guard against null before calling equals(); id and value are compared
    // directly, since build() requires both.
    return (this.id == that.id || this.id.equals(that.id))
        && (this.value == that.value || this.value.equals(that.value))
        && (this.onTapOpenUrl == that.onTapOpenUrl || (this.onTapOpenUrl != null && this.onTapOpenUrl.equals(that.onTapOpenUrl)))
        && (this.onCheckedSubmit == that.onCheckedSubmit || (this.onCheckedSubmit != null && this.onCheckedSubmit.equals(that.onCheckedSubmit)))
        && (this.moreInfoUrl == that.moreInfoUrl || (this.moreInfoUrl != null && this.moreInfoUrl.equals(that.moreInfoUrl)))
        && (this.permissionRequirements == that.permissionRequirements || (this.permissionRequirements != null && this.permissionRequirements.equals(that.permissionRequirements)))
        && (this.requireNotifPermission == that.requireNotifPermission || (this.requireNotifPermission != null && this.requireNotifPermission.equals(that.requireNotifPermission)))
        && (this.requireEnabledNotifChannel == that.requireEnabledNotifChannel || (this.requireEnabledNotifChannel != null && this.requireEnabledNotifChannel.equals(that.requireEnabledNotifChannel)));
  }

  @Override
  public int hashCode() {
    // Folds fields in a fixed order: XOR the running value with a field's hash, then multiply by a
    // constant, letting int overflow wrap. A null optional field XORs in 0 but still gets the
    // multiply, so its position still shapes the result. Only fields that equals() compares feed
    // in, so equal options hash alike.
    int hashCode = 16777619;
    hashCode ^= id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= value.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (onTapOpenUrl == null) ? 0 : onTapOpenUrl.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (onCheckedSubmit == null) ? 0 : onCheckedSubmit.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (moreInfoUrl == null) ? 0 : moreInfoUrl.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (permissionRequirements == null) ? 0 : permissionRequirements.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (requireNotifPermission == null) ? 0 : requireNotifPermission.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (requireEnabledNotifChannel == null) ? 0 : requireEnabledNotifChannel.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    // String concatenation renders absent optional fields as the text null.
    return "SurveyQuestionOption{"
        + "id=" + id
        + ", " + "value=" + value
        + ", " + "onTapOpenUrl=" + onTapOpenUrl
        + ", " + "onCheckedSubmit=" + onCheckedSubmit
        + ", " + "moreInfoUrl=" + moreInfoUrl
        + ", " + "permissionRequirements=" + permissionRequirements
        + ", " + "requireNotifPermission=" + requireNotifPermission
        + ", " + "requireEnabledNotifChannel=" + requireEnabledNotifChannel
        + "}";
  }

  /**
   * Delegates to the shared adapter, so the wire layout is defined in one place.
   */
  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable, reusable builder whose setters return this for chaining. Required setters reject null
   * at once, while build() reports required fields that were never set.
   */
  public static final class Builder implements StructBuilder<SurveyQuestionOption> {
    private String id;

    private String value;

    private String onTapOpenUrl;

    private Boolean onCheckedSubmit;

    private String moreInfoUrl;

    private GenericClientPermissionRequirements permissionRequirements;

    private Boolean requireNotifPermission;

    private String requireEnabledNotifChannel;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing option to derive a modified copy; values, including the
     * permissions struct, are shared by reference rather than copied.
     */
    public Builder(SurveyQuestionOption other) {
      this.id = other.id;
      this.value = other.value;
      this.onTapOpenUrl = other.onTapOpenUrl;
      this.onCheckedSubmit = other.onCheckedSubmit;
      this.moreInfoUrl = other.moreInfoUrl;
      this.permissionRequirements = other.permissionRequirements;
      this.requireNotifPermission = other.requireNotifPermission;
      this.requireEnabledNotifChannel = other.requireEnabledNotifChannel;
    }

    /**
     * The ID of the question option (relative to the question).
     */
    public Builder id(String id) {
      // Rejects null at once, so id can only be null at build() if it was never set or was cleared
      // by reset().
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    /**
     * The value of the question option.
     */
    public Builder value(String value) {
      if (value == null) {
        throw new NullPointerException("Required field 'value' cannot be null");
      }
      this.value = value;
      return this;
    }

    /**
     * The URL to open when tapping this option. It is the client's responsibility to
     * handle this case and interpret the URL.
     *
     * <p>OPTIONAL
     */
    public Builder onTapOpenUrl(String onTapOpenUrl) {
      // Optional: passing null clears an earlier value, and the adapter then omits field 3 on
      // write.
      this.onTapOpenUrl = onTapOpenUrl;
      return this;
    }

    /**
     * Whether this option gets submitted when the user taps it.
     *
     * <p>OPTIONAL
     */
    public Builder onCheckedSubmit(Boolean onCheckedSubmit) {
      this.onCheckedSubmit = onCheckedSubmit;
      return this;
    }

    /**
     * The URL from which to get additional information, if any.
     *
     * <p>OPTIONAL
     */
    public Builder moreInfoUrl(String moreInfoUrl) {
      this.moreInfoUrl = moreInfoUrl;
      return this;
    }

    /**
     * The permissions the client needs for this option.
     *
     * <p>OPTIONAL
     */
    public Builder permissionRequirements(GenericClientPermissionRequirements permissionRequirements) {
      this.permissionRequirements = permissionRequirements;
      return this;
    }

    /**
     * Whether this option's availability changes based on whether the client has the
     * required permissions.
     *
     * <p>OPTIONAL
     */
    public Builder requireNotifPermission(Boolean requireNotifPermission) {
      this.requireNotifPermission = requireNotifPermission;
      return this;
    }

    /**
     * The notification channel the client must have enabled for this option, if any.
     *
     * <p>OPTIONAL
     */
    public Builder requireEnabledNotifChannel(String requireEnabledNotifChannel) {
      this.requireEnabledNotifChannel = requireEnabledNotifChannel;
      return this;
    }

    @Override
    public SurveyQuestionOption build() {
      // Required-field check. An adapter read of a message lacking field 1 or 2 ends here with
      // IllegalStateException, after the whole struct has been consumed.
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (value == null) {
        throw new IllegalStateException("Required field 'value' is missing");
      }
      return new SurveyQuestionOption(this);
    }

    @Override
    public void reset() {
      // Returns the builder to its no-argument state so it can build another option.
      this.id = null;
      this.value = null;
      this.onTapOpenUrl = null;
      this.onCheckedSubmit = null;
      this.moreInfoUrl = null;
      this.permissionRequirements = null;
      this.requireNotifPermission = null;
      this.requireEnabledNotifChannel = null;
    }
  }

  /**
   * Thrift codec with a fixed field id for each member: 1 id, 2 value, 3 onTapOpenUrl, 4
   * onCheckedSubmit, 5 moreInfoUrl, 6 requireNotifPermission, 7 requireEnabledNotifChannel, 8
   * permissionRequirements. These ids, not names or write order, identify fields on the wire, so
   * they must not be changed or reused.
   */
  private static final class SurveyQuestionOptionAdapter implements Adapter<SurveyQuestionOption, Builder> {
    @Override
    public void write(Protocol protocol, SurveyQuestionOption struct) throws IOException {
      protocol.writeStructBegin("SurveyQuestionOption");
      // id and value are written unconditionally, without a null check, because build() requires
      // both.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();

      protocol.writeFieldBegin("value", 2, TType.STRING);
      protocol.writeString(struct.value);
      protocol.writeFieldEnd();

      // Each optional field is written only when non-null. For example, onTapOpenUrl = null
      // produces no field 3 at all, and a reader then leaves it null.
      if (struct.onTapOpenUrl != null) {
        protocol.writeFieldBegin("onTapOpenUrl", 3, TType.STRING);
        protocol.writeString(struct.onTapOpenUrl);
        protocol.writeFieldEnd();
      }

      if (struct.onCheckedSubmit != null) {
        protocol.writeFieldBegin("onCheckedSubmit", 4, TType.BOOL);
        protocol.writeBool(struct.onCheckedSubmit);
        protocol.writeFieldEnd();
      }

      if (struct.moreInfoUrl != null) {
        protocol.writeFieldBegin("moreInfoUrl", 5, TType.STRING);
        protocol.writeString(struct.moreInfoUrl);
        protocol.writeFieldEnd();
      }

      // Id 8 is written before ids 6 and 7. Readers match on id, so this order does not affect
      // decoding. The nested struct is encoded by its own adapter inside this field's frame.
      if (struct.permissionRequirements != null) {
        protocol.writeFieldBegin("permissionRequirements", 8, TType.STRUCT);
        GenericClientPermissionRequirements.ADAPTER.write(protocol, struct.permissionRequirements);
        protocol.writeFieldEnd();
      }

      if (struct.requireNotifPermission != null) {
        protocol.writeFieldBegin("requireNotifPermission", 6, TType.BOOL);
        protocol.writeBool(struct.requireNotifPermission);
        protocol.writeFieldEnd();
      }

      if (struct.requireEnabledNotifChannel != null) {
        protocol.writeFieldBegin("requireEnabledNotifChannel", 7, TType.STRING);
        protocol.writeString(struct.requireEnabledNotifChannel);
        protocol.writeFieldEnd();
      }

      // The STOP marker ends the field list; read() loops until it sees one.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveyQuestionOption read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Reads field headers until STOP. Fields may arrive in any order, and a repeated id simply
        // overwrites the earlier value in the builder.
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 1:
            // A known id with an unexpected wire type is skipped rather than failing, so that
            // field counts as absent; for id or value this leads build() to throw.
            if (field.typeId == TType.STRING) {
              String id = protocol.readString();
              builder.id(id);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              String value = protocol.readString();
              builder.value(value);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String onTapOpenUrl = protocol.readString();
              builder.onTapOpenUrl(onTapOpenUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.BOOL) {
              // readBool returns a primitive that is autoboxed, so a present field 4 is never
              // null.
              Boolean onCheckedSubmit = protocol.readBool();
              builder.onCheckedSubmit(onCheckedSubmit);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              String moreInfoUrl = protocol.readString();
              builder.moreInfoUrl(moreInfoUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.STRUCT) {
              // The nested adapter consumes the inner struct up to its own STOP marker.
              GenericClientPermissionRequirements permissionRequirements = GenericClientPermissionRequirements.ADAPTER.read(protocol);
              builder.permissionRequirements(permissionRequirements);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.BOOL) {
              Boolean requireNotifPermission = protocol.readBool();
              builder.requireNotifPermission(requireNotifPermission);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.STRING) {
              String requireEnabledNotifChannel = protocol.readString();
              builder.requireEnabledNotifChannel(requireEnabledNotifChannel);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped whole, so extra fields in the input do not stop the rest from
          // decoding.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Must follow every field, including skipped ones, to keep the protocol's field framing in
        // step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Validation runs after the struct end, so required-field errors surface as
      // IllegalStateException rather than as a protocol error.
      return builder.build();
    }

    @Override
    public SurveyQuestionOption read(Protocol protocol) throws IOException {
      // Each call uses a new Builder, so no values carry over from one decode to the next.
      return read(protocol, new Builder());
    }
  }
}
