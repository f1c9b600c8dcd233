/*
 * Holds one folder record as an immutable value that can travel over Thrift or inside an Android
 * Parcel: a required name and resource list, plus an optional override URL, tracking id and list
 * of older files. Values are assembled in Builder, whose build() enforces the two required fields.
 * The nested adapter writes each field under its Thrift id and reads fields back in any order into
 * a fresh or supplied Builder. Element lists are encoded by delegating to the MoodleResource2 and
 * MoodleFile2 adapters. The Parcel path is separate: writeToParcel and the Parcel constructor move
 * the five fields by position, so both must keep the same order.
 */
package org.valrivik.plugin.moodle.thrift;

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

public final class MoodleFolder2 implements Struct, Parcelable {
  /**
   * Shared codec with no fields of its own; write(Protocol) and any code that decodes a
   * MoodleFolder2 go through this one instance.
   */
  public static final Adapter<MoodleFolder2, Builder> ADAPTER = new MoodleFolder2Adapter();

  /**
   * Android calls this to rebuild instances from a Parcel; it only forwards to the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<MoodleFolder2> CREATOR = new Parcelable.Creator<MoodleFolder2>() {
      @Override
      public MoodleFolder2 createFromParcel(Parcel in) {
        return new MoodleFolder2(in);
      }

      @Override
      public MoodleFolder2[] newArray(int size) {
        return new MoodleFolder2[size];
      }
    };

  /**
   * Passed to Parcel.readValue so that the classes of parcelled values, including list elements,
   * can be resolved when unparcelling.
   */
  private static final ClassLoader CLASS_LOADER = MoodleFolder2.class.getClassLoader();

  /**
   * Required, Thrift field id 1; never null on an instance made by build().
   */
  public final String name;

  /**
   * Required, field id 4. This is an unmodifiable view over the list given to the builder, not a
   * copy, so later changes to that list show through here.
   */
  public final List<MoodleResource2> resources;

  /**
   * Optional, field id 3; null means absent, and the field is then left out of the Thrift output.
   */
  public final String overrideUrl;

  /**
   * Optional, field id 5; null means absent and the field is not written.
   */
  public final String trackingId;

  /**
   * Optional, field id 2. Null means absent, which differs from an empty list: an empty list is
   * still written as a zero-length LIST field.
   */
  public final List<MoodleFile2> oldFiles;

  /**
   * Only wraps the lists and never copies them. resources is wrapped unconditionally because
   * build() has already rejected a null list, while oldFiles stays null when it was never set.
   */
  private MoodleFolder2(Builder builder) {
    this.name = builder.name;
    this.resources = Collections.unmodifiableList(builder.resources);
    this.overrideUrl = builder.overrideUrl;
    this.trackingId = builder.trackingId;
    this.oldFiles = builder.oldFiles == null ? null : Collections.unmodifiableList(builder.oldFiles);
  }

  /**
   * Reads the five values in exactly the order writeToParcel wrote them; reordering either side
   * shifts every value into the wrong field. This path bypasses Builder, so no required-field
   * checks run, and the lists are whatever readValue returns.
   */
  private MoodleFolder2(Parcel in) {
    this.name = (String) in.readValue(CLASS_LOADER);
    this.resources = (List<MoodleResource2>) in.readValue(CLASS_LOADER);
    this.overrideUrl = (String) in.readValue(CLASS_LOADER);
    this.trackingId = (String) in.readValue(CLASS_LOADER);
    this.oldFiles = (List<MoodleFile2>) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the Parcel layout; keep it in step with the Parcel constructor.
    dest.writeValue(name);
    dest.writeValue(resources);
    dest.writeValue(overrideUrl);
    dest.writeValue(trackingId);
    dest.writeValue(oldFiles);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof MoodleFolder2)) return false;
    MoodleFolder2 that = (MoodleFolder2) o;
    // name and resources are compared without null guards because build() guarantees both are set.
    // The optional fields count as equal when both are null, and lists compare element by element
    // through List.equals.
    return (this.name == that.name || this.name.equals(that.name))
      && (this.resources == that.resources || this.resources.equals(that.resources))
      && (this.overrideUrl == that.overrideUrl || (this.overrideUrl != null && this.overrideUrl.equals(that.overrideUrl)))
      && (this.trackingId == that.trackingId || (this.trackingId != null && this.trackingId.equals(that.trackingId)))
      && (this.oldFiles == that.oldFiles || (this.oldFiles != null && this.oldFiles.equals(that.oldFiles)));
  }

  @Override
  public int hashCode() {
    // Folds in each field's hash in declaration order: XOR the hash in, then multiply, letting int
    // overflow wrap. A null optional field contributes 0, so any two objects that equals() accepts
    // get the same hash.
    int hash = (int) 16777619;
    hash ^= this.name.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.resources.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.overrideUrl == null ? 0 : this.overrideUrl.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.trackingId == null ? 0 : this.trackingId.hashCode();
    hash *= 0x811c9dc5;

    hash ^= this.oldFiles == null ? 0 : this.oldFiles.hashCode();
    hash *= 0x811c9dc5;

    return hash;
  }

  @Override
  public String toString() {
    return "MoodleFolder2{"
      + "name=" + name
      + ", resources=" + resources
      + ", overrideUrl=" + overrideUrl
      + ", trackingId=" + trackingId
      + ", oldFiles=" + oldFiles
      + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class MoodleFolder2Adapter implements Adapter<MoodleFolder2, Builder> {

    @Override
    public void write(Protocol protocol, MoodleFolder2 struct) throws IOException {
      // Fields go out in the order name, resources, overrideUrl, trackingId, oldFiles, which is
      // ids 1, 4, 3, 5, 2. The reader matches fields by id, so this order is not significant to
      // it.
      protocol.writeStructBegin("MoodleFolder2");
      // name and resources are written without a null check; struct.resources.size() assumes the
      // list is present, which build() ensures.
      protocol.writeFieldBegin("name", 1, TType.STRING);
      protocol.writeString(struct.name);
      protocol.writeFieldEnd();

      protocol.writeFieldBegin("resources", 4, TType.LIST);
      // The list header records element type STRUCT and the element count; each element is then
      // encoded by MoodleResource2's own adapter.
      protocol.writeListBegin(TType.STRUCT, struct.resources.size());
      for (MoodleResource2 _item : struct.resources) {
        MoodleResource2.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // Optional fields are emitted only when non-null, so a reader sees an unset field as absent
      // rather than empty.
      if (struct.overrideUrl != null) {
        protocol.writeFieldBegin("overrideUrl", 3, TType.STRING);
        protocol.writeString(struct.overrideUrl);
        protocol.writeFieldEnd();
      }
      if (struct.trackingId != null) {
        protocol.writeFieldBegin("trackingId", 5, TType.STRING);
        protocol.writeString(struct.trackingId);
        protocol.writeFieldEnd();
      }
      if (struct.oldFiles != null) {
        protocol.writeFieldBegin("oldFiles", 2, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.oldFiles.size());
        for (MoodleFile2 _item : struct.oldFiles) {
          MoodleFile2.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public MoodleFolder2 read(Protocol protocol) throws IOException {
      // Starts from an empty Builder, so any field missing from the stream stays unset and build()
      // decides whether that is allowed.
      return read(protocol, new Builder());
    }

    /**
     * Reads fields until STOP and dispatches on field id. A known id with an unexpected wire type,
     * and any unknown id, is skipped through ProtocolUtil.skip so that the next field header lines
     * up. Values already in the supplied builder survive for fields the stream omits, and a
     * repeated id overwrites the earlier value. The method ends in build(), so a stream lacking
     * field 1 or 4 throws IllegalStateException.
     */
    @Override
    public MoodleFolder2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String name = protocol.readString();
              builder.name(name);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.LIST) {
              // The list is presized from the header count; for example, a header count of 3
              // yields three MoodleResource2.ADAPTER.read calls before readListEnd.
              ListMetadata _list = protocol.readListBegin();
              final List<MoodleResource2> resources = new ArrayList<MoodleResource2>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                MoodleResource2 _item;
                _item = MoodleResource2.ADAPTER.read(protocol);
                resources.add(_item);
              }
              protocol.readListEnd();
              // Replaces any resources list already in the builder; the built struct wraps this
              // new list.
              builder.resources(resources);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              String overrideUrl = protocol.readString();
              builder.overrideUrl(overrideUrl);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRING) {
              String trackingId = protocol.readString();
              builder.trackingId(trackingId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              // Same pattern as resources, but each element is decoded with MoodleFile2's adapter.
              ListMetadata _list = protocol.readListBegin();
              final List<MoodleFile2> oldFiles = new ArrayList<MoodleFile2>(_list.size);
              for (int _i = 0; _i < _list.size; _i++) {
                MoodleFile2 _item;
                _item = MoodleFile2.ADAPTER.read(protocol);
                oldFiles.add(_item);
              }
              protocol.readListEnd();
              builder.oldFiles(oldFiles);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Runs after every field, whether it was handled or skipped, to close it before the next
        // readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }
  }

  /**
   * Mutable, reusable staging area. The setters for the two required fields reject null at once,
   * the optional setters accept null to clear a value, and build() checks that both required
   * fields were set.
   */
  public static final class Builder implements StructBuilder<MoodleFolder2> {
    private String name;

    private List<MoodleResource2> resources;

    private String overrideUrl;

    private String trackingId;

    private List<MoodleFile2> oldFiles;

    public Builder() {
    }

    /**
     * Copies references only, so the new builder shares the source's unmodifiable lists, and a
     * later build() wraps them once more.
     */
    public Builder(MoodleFolder2 source) {
      this.name = source.name;
      this.resources = source.resources;
      this.overrideUrl = source.overrideUrl;
      this.trackingId = source.trackingId;
      this.oldFiles = source.oldFiles;
    }

    public Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Required field 'name' cannot be null");
      }
      this.name = name;
      return this;
    }

    public Builder resources(List<MoodleResource2> resources) {
      if (resources == null) {
        throw new NullPointerException("Required field 'resources' cannot be null");
      }
      this.resources = resources;
      return this;
    }

    public Builder overrideUrl(String overrideUrl) {
      this.overrideUrl = overrideUrl;
      return this;
    }

    public Builder trackingId(String trackingId) {
      this.trackingId = trackingId;
      return this;
    }

    public Builder oldFiles(List<MoodleFile2> oldFiles) {
      this.oldFiles = oldFiles;
      return this;
    }

    /**
     * Both required checks run before construction; for example, new Builder().name("x").build()
     * throws IllegalStateException naming resources.
     */
    @Override
    public MoodleFolder2 build() {
      if (name == null) {
        throw new IllegalStateException("Required field 'name' is missing");
      }
      if (resources == null) {
        throw new IllegalStateException("Required field 'resources' is missing");
      }
      return new MoodleFolder2(this);
    }

    @Override
    public void reset() {
      this.name = null;
      this.resources = null;
      this.overrideUrl = null;
      this.trackingId = null;
      this.oldFiles = null;
    }
  }
}
