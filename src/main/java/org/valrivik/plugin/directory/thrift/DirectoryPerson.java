/*
 * Holds one immutable directory person and moves it in two ways: between Android components
 * through Parcel, and over any Thrift Protocol through the nested adapter. Callers assemble an
 * instance with Builder, whose build() rejects a missing hasRealPicture or details, so every
 * instance made that way carries both. The adapter's read() fills that same Builder field by field
 * and finishes with build(). write() hands the instance to ADAPTER, which emits Thrift ids 1 to 7
 * and passes each element of details to DirectoryPersonDetails.ADAPTER. The Parcel constructor
 * reads the seven values back in exactly the order writeToParcel wrote them.
 */
package org.valrivik.plugin.directory.thrift;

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

/**
 * One person: names, title and organization, the thumbnail id of the picture (hasRealPicture when it is a photo that can be shown full size) and the details grouped by type.
 */
public final class DirectoryPerson implements Struct, Parcelable {
  /**
   * Shared codec with no fields of its own. write() here and DirectoryPersonResponse's adapter
   * both use it to serialize and parse this struct.
   */
  public static final Adapter<DirectoryPerson, Builder> ADAPTER = new DirectoryPersonAdapter();

  /**
   * Android's Parcelable contract requires this field. The framework looks it up to rebuild single
   * instances and arrays from a Parcel.
   */
  public static final Creator<DirectoryPerson> CREATOR = new Creator<DirectoryPerson>() {
    @Override
    public DirectoryPerson createFromParcel(Parcel source) {
      return new DirectoryPerson(source);
    }

    @Override
    public DirectoryPerson[] newArray(int size) {
      return new DirectoryPerson[size];
    }
  };

  /**
   * Passed to every Parcel.readValue call so that stored values, such as the Parcelable elements
   * of details, are resolved with this library's class loader.
   */
  private static final ClassLoader CLASS_LOADER = DirectoryPerson.class.getClassLoader();

  public final String firstName;

  public final String lastName;

  public final String title;

  public final String organization;

  public final String thumbnailId;

  public final Boolean hasRealPicture;

  /**
   * When built through Builder, this is an unmodifiable view of the builder's list. The Parcel
   * constructor instead stores whatever list readValue returns.
   */
  public final List<DirectoryPersonDetails> details;

  @SuppressWarnings("unchecked")
  private DirectoryPerson(Parcel in) {
    this.firstName = (String) in.readValue(CLASS_LOADER);
    this.lastName = (String) in.readValue(CLASS_LOADER);
    this.title = (String) in.readValue(CLASS_LOADER);
    this.organization = (String) in.readValue(CLASS_LOADER);
    this.thumbnailId = (String) in.readValue(CLASS_LOADER);
    this.hasRealPicture = (Boolean) in.readValue(CLASS_LOADER);
    this.details = (List<DirectoryPersonDetails>) in.readValue(CLASS_LOADER);
  }

  private DirectoryPerson(Builder builder) {
    this.firstName = builder.firstName;
    this.lastName = builder.lastName;
    this.title = builder.title;
    this.organization = builder.organization;
    this.thumbnailId = builder.thumbnailId;
    this.hasRealPicture = builder.hasRealPicture;
    // Collections.unmodifiableList wraps the builder's list rather than copying it. Changes made
    // later through the original list show through, but callers of this struct cannot add or
    // remove entries.
    this.details = Collections.unmodifiableList(builder.details);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(firstName);
    dest.writeValue(lastName);
    dest.writeValue(title);
    dest.writeValue(organization);
    dest.writeValue(thumbnailId);
    dest.writeValue(hasRealPicture);
    dest.writeValue(details);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectoryPerson)) return false;
    DirectoryPerson that = (DirectoryPerson) other;
    return (this.firstName == that.firstName || (this.firstName != null && this.firstName.equals(that.firstName)))
        && (this.lastName == that.lastName || (this.lastName != null && this.lastName.equals(that.lastName)))
        && (this.title == that.title || (this.title != null && this.title.equals(that.title)))
        && (this.organization == that.organization || (this.organization != null && this.organization.equals(that.organization)))
        && (this.thumbnailId == that.thumbnailId || (this.thumbnailId != null && this.thumbnailId.equals(that.thumbnailId)))
        && (this.hasRealPicture == that.hasRealPicture || this.hasRealPicture.equals(that.hasRealPicture))
        && (this.details == that.details || this.details.equals(that.details));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= (this.firstName == null) ? 0 : this.firstName.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.lastName == null) ? 0 : this.lastName.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.title == null) ? 0 : this.title.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.organization == null) ? 0 : this.organization.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.thumbnailId == null) ? 0 : this.thumbnailId.hashCode();
    code *= 0x811c9dc5;
    code ^= this.hasRealPicture.hashCode();
    code *= 0x811c9dc5;
    code ^= this.details.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "DirectoryPerson{"
        + "firstName=" + firstName
        + ", lastName=" + lastName
        + ", title=" + title
        + ", organization=" + organization
        + ", thumbnailId=" + thumbnailId
        + ", hasRealPicture=" + hasRealPicture
        + ", details=" + details
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Collects values for a DirectoryPerson. The five optional string setters accept null. The two
   * required setters reject null at once, and build() checks that both required values were set.
   * After reset() the builder can be used again.
   */
  public static final class Builder implements StructBuilder<DirectoryPerson> {
    private String firstName;

    private String lastName;

    private String title;

    private String organization;

    private String thumbnailId;

    private Boolean hasRealPicture;

    private List<DirectoryPersonDetails> details;

    public Builder() {
    }

    /**
     * Copies the field references, including the struct's unmodifiable details list. Building
     * again without changes yields an equal person.
     */
    public Builder(DirectoryPerson struct) {
      this.firstName = struct.firstName;
      this.lastName = struct.lastName;
      this.title = struct.title;
      this.organization = struct.organization;
      this.thumbnailId = struct.thumbnailId;
      this.hasRealPicture = struct.hasRealPicture;
      this.details = struct.details;
    }

    public Builder firstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    public Builder lastName(String lastName) {
      this.lastName = lastName;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder organization(String organization) {
      this.organization = organization;
      return this;
    }

    public Builder thumbnailId(String thumbnailId) {
      this.thumbnailId = thumbnailId;
      return this;
    }

    public Builder hasRealPicture(Boolean hasRealPicture) {
      // Fails fast here with NullPointerException. A value that was never set is caught later by
      // build(), with IllegalStateException instead.
      if (hasRealPicture == null) {
        throw new NullPointerException("Required field 'hasRealPicture' cannot be null");
      }
      this.hasRealPicture = hasRealPicture;
      return this;
    }

    public Builder details(List<DirectoryPersonDetails> details) {
      if (details == null) {
        throw new NullPointerException("Required field 'details' cannot be null");
      }
      this.details = details;
      return this;
    }

    @Override
    public DirectoryPerson build() {
      if (this.hasRealPicture == null) {
        throw new IllegalStateException("Required field 'hasRealPicture' is missing");
      }
      if (this.details == null) {
        throw new IllegalStateException("Required field 'details' is missing");
      }
      return new DirectoryPerson(this);
    }

    @Override
    public void reset() {
      this.firstName = null;
      this.lastName = null;
      this.title = null;
      this.organization = null;
      this.thumbnailId = null;
      this.hasRealPicture = null;
      this.details = null;
    }
  }

  /**
   * Encodes the struct with Thrift field ids 1 to 7. read() matches on these ids, not on the
   * names, so the ids must stay fixed for old and new data to agree.
   */
  private static final class DirectoryPersonAdapter implements Adapter<DirectoryPerson, Builder> {
    @Override
    public void write(Protocol protocol, DirectoryPerson struct) throws IOException {
      // Each optional string is written only when non-null, so a reader sees it as absent. Fields
      // 6 and 7 are always written. The list header carries the element type STRUCT and the
      // element count. For example, two details entries give writeListBegin(STRUCT, 2) followed by
      // two nested structs. writeFieldStop then closes the field sequence.
      protocol.writeStructBegin("DirectoryPerson");
      if (struct.firstName != null) {
        protocol.writeFieldBegin("firstName", 1, TType.STRING);
        protocol.writeString(struct.firstName);
        protocol.writeFieldEnd();
      }
      if (struct.lastName != null) {
        protocol.writeFieldBegin("lastName", 2, TType.STRING);
        protocol.writeString(struct.lastName);
        protocol.writeFieldEnd();
      }
      if (struct.title != null) {
        protocol.writeFieldBegin("title", 3, TType.STRING);
        protocol.writeString(struct.title);
        protocol.writeFieldEnd();
      }
      if (struct.organization != null) {
        protocol.writeFieldBegin("organization", 4, TType.STRING);
        protocol.writeString(struct.organization);
        protocol.writeFieldEnd();
      }
      if (struct.thumbnailId != null) {
        protocol.writeFieldBegin("thumbnailId", 5, TType.STRING);
        protocol.writeString(struct.thumbnailId);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("hasRealPicture", 6, TType.BOOL);
      protocol.writeBool(struct.hasRealPicture);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("details", 7, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.details.size());
      for (DirectoryPersonDetails item : struct.details) {
        DirectoryPersonDetails.ADAPTER.write(protocol, item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectoryPerson read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DirectoryPerson read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              builder.firstName(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              builder.lastName(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.title(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              builder.organization(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == TType.STRING) {
              builder.thumbnailId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == TType.BOOL) {
              builder.hasRealPicture(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 7: {
            if (field.typeId == TType.LIST) {
              ListMetadata listMetadata = protocol.readListBegin();
              // The list is presized from the count in the header; a negative count makes the
              // ArrayList constructor throw IllegalArgumentException. Each element is parsed by
              // DirectoryPersonDetails.ADAPTER, so a count of 3 reads exactly 3 nested structs
              // before readListEnd.
              List<DirectoryPersonDetails> details = new ArrayList<DirectoryPersonDetails>(listMetadata.size);
              for (int i = 0; i < listMetadata.size; ++i) {
                details.add(DirectoryPersonDetails.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.details(details);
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
        // Called after every field, skipped ones included, to pair with each readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Required fields are checked here, only after the whole struct has been consumed from the
      // stream.
      return builder.build();
    }
  }
}
