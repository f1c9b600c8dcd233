/*
 * Holds one form button as an immutable pair of required strings and moves it three ways: Thrift
 * serialization through ADAPTER, Android parceling through writeToParcel and CREATOR, and
 * rebuilding through Builder. Instances come from Builder.build(), which rejects a missing id or
 * title, or from a parcel. The adapter writes id as field 1 and title as field 2, and its read
 * loop fills a Builder from whichever of those arrive, skipping anything else.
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

/**
 * A button of a form: submitting the form with it.
 */
public final class SurveyButton implements Struct, Parcelable {
  /**
   * Class loader handed to readValue when the fields are read back from a parcel.
   */
  private static final ClassLoader CLASS_LOADER = SurveyButton.class.getClassLoader();

  /**
   * Sent back as the submission's buttonId.
   */
  public final String id;

  /**
   * Text of the button.
   */
  public final String title;

  private SurveyButton(Builder builder) {
    this.id = builder.id;
    this.title = builder.title;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes id and then title; the parcel constructor reads them back in this same order, so the
    // two must change together.
    dest.writeValue(id);
    dest.writeValue(title);
  }

  public static final Parcelable.Creator<SurveyButton> CREATOR = new Parcelable.Creator<SurveyButton>() {
    @Override
    public SurveyButton createFromParcel(Parcel source) {
      return new SurveyButton(source);
    }

    @Override
    public SurveyButton[] newArray(int size) {
      return new SurveyButton[size];
    }
  };

  /**
   * Reads the values in the order writeToParcel wrote them; swapping either side would put the
   * title into id.
   */
  private SurveyButton(Parcel source) {
    this.id = (String) source.readValue(CLASS_LOADER);
    this.title = (String) source.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof SurveyButton))
      return false;
    SurveyButton other = (SurveyButton) o;
    // Each field matches when both refer to the same string or have equal text; the fields are
    // dereferenced directly, and build() never lets either be null.
    return (this.id == other.id || this.id.equals(other.id))
     && (this.title == other.title || this.title.equals(other.title));
  }

  @Override
  public int hashCode() {
    // Folds the two field hashes in order: start from the seed, xor in id's hash, multiply, then
    // do the same for title, with int overflow wrapping; exchanging the id and title values
    // therefore usually changes the hash.
    int hashCode = 16777619;
    hashCode ^= id.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= title.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return "SurveyButton{"
        + "id=" + id
        + ", title=" + title
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final Adapter<SurveyButton, Builder> ADAPTER = new SurveyButtonAdapter();

  public static final class Builder implements StructBuilder<SurveyButton> {
    private String id;

    private String title;

    public Builder() {
    }

    /**
     * Copies an existing button so that one field can be replaced before calling build() again.
     */
    public Builder(SurveyButton source) {
      this.id = source.id;
      this.title = source.title;
    }

    public Builder id(String id) {
      // Setters reject null at once with NullPointerException; build() separately catches a field
      // that was never set.
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Required field 'title' cannot be null");
      }
      this.title = title;
      return this;
    }

    @Override
    public SurveyButton build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      return new SurveyButton(this);
    }

    @Override
    public void reset() {
      // Clearing both fields leaves the builder unbuildable until id and title are set again.
      this.id = null;
      this.title = null;
    }
  }

  private static final class SurveyButtonAdapter implements Adapter<SurveyButton, Builder> {
    @Override
    public void write(Protocol protocol, SurveyButton struct) throws IOException {
      protocol.writeStructBegin("SurveyButton");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("title", 2, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      // The stop marker ends the field list; read() loops until it meets one.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveyButton read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Fields are matched by id, not by position, so any order decodes; a repeated id
        // overwrites the earlier value.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              // A field 1 of another type is skipped and leaves id unset, so build() at the end
              // throws IllegalStateException unless a proper id also arrived.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.title(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped whole, so data carrying extra fields still decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public SurveyButton read(Protocol protocol) throws IOException {
      // Starts from an empty builder; the other overload may be given a builder that already holds
      // values, which the arriving fields then override.
      return read(protocol, new Builder());
    }
  }
}
