/*
 * Describes a monitored group and carries it through Thrift via ADAPTER and across Android
 * components as a Parcelable. The Builder enforces the two required fields, id and regions, both
 * in their setters and at build. The adapter's read fills a fresh Builder from whatever fields
 * arrive and relies on build for that check. Regions are nested BeaconRegion structs, written and
 * read through BeaconRegion.ADAPTER on the wire. The two Boolean flags can be null, which means
 * the sender left them out.
 */
package org.valrivik.plugin.beacons.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A group of beacon and geofence regions that the user monitors as one. id and regions are
 * required; regions may be empty.
 */
public final class BeaconGroup implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = BeaconGroup.class.getClassLoader();

  public static final Parcelable.Creator<BeaconGroup> CREATOR = new Parcelable.Creator<BeaconGroup>() {
    @Override
    public BeaconGroup createFromParcel(Parcel source) {
      return new BeaconGroup(source);
    }

    @Override
    public BeaconGroup[] newArray(int size) {
      return new BeaconGroup[size];
    }
  };

  public final String id;

  public final String name;

  public final String details;

  /**
   * Non-null on every instance; an empty set is allowed.
   */
  public final Set<BeaconRegion> regions;

  /**
   * Reports of these regions carry the user's recent activities
   */
  public final Boolean requiresUserActivities;

  /**
   * The group can only be monitored with a push notification token
   */
  public final Boolean requiresNotifications;

  /**
   * Stateless, so one shared instance serves every write and read.
   */
  public static final Adapter<BeaconGroup, Builder> ADAPTER = new BeaconGroupAdapter();

  private BeaconGroup(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.details = builder.details;
    // A read-only view over the builder's set, not a copy, so changes to that set after build show
    // through.
    this.regions = Collections.unmodifiableSet(builder.regions);
    this.requiresUserActivities = builder.requiresUserActivities;
    this.requiresNotifications = builder.requiresNotifications;
  }

  /**
   * Values come back in the exact order writeToParcel wrote them; reordering either side misaligns
   * every later field.
   */
  private BeaconGroup(Parcel in) {
    this.id = (String) in.readValue(CLASS_LOADER);
    this.name = (String) in.readValue(CLASS_LOADER);
    this.details = (String) in.readValue(CLASS_LOADER);
    // Parcelled as a list: a set is only written whole as a Serializable, which BeaconRegion is not.
    this.regions = new HashSet<BeaconRegion>((java.util.List<BeaconRegion>) in.readValue(CLASS_LOADER));
    // Boolean rather than boolean, so readValue gives back null for a flag that was never set.
    this.requiresUserActivities = (Boolean) in.readValue(CLASS_LOADER);
    this.requiresNotifications = (Boolean) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeValue(this.name);
    dest.writeValue(this.details);
    // Order inside the list follows the set's iteration, and the reading side does not depend on
    // it.
    dest.writeValue(new java.util.ArrayList<BeaconRegion>(this.regions));
    dest.writeValue(this.requiresUserActivities);
    dest.writeValue(this.requiresNotifications);
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof BeaconGroup)) return false;
    BeaconGroup other = (BeaconGroup) o;
    // id and regions are required, so they are compared without a null guard; for the optional
    // fields, two nulls count as equal.
    return (this.id == other.id || this.id.equals(other.id))
        && (this.name == other.name || (this.name != null && this.name.equals(other.name)))
        && (this.details == other.details || (this.details != null && this.details.equals(other.details)))
        && (this.regions == other.regions || this.regions.equals(other.regions))
        && (this.requiresUserActivities == other.requiresUserActivities || (this.requiresUserActivities != null && this.requiresUserActivities.equals(other.requiresUserActivities)))
        && (this.requiresNotifications == other.requiresNotifications || (this.requiresNotifications != null && this.requiresNotifications.equals(other.requiresNotifications)));
  }

  @Override
  public int hashCode() {
    // Folds in the six fields in declaration order: XOR each hash, then multiply, letting int
    // overflow wrap. Null optional fields contribute 0. Any field added to equals must be added
    // here too.
    int code = 16777619;
    code ^= this.id.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.name == null) ? 0 : this.name.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.details == null) ? 0 : this.details.hashCode();
    code *= 0x811c9dc5;
    code ^= this.regions.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.requiresUserActivities == null) ? 0 : this.requiresUserActivities.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.requiresNotifications == null) ? 0 : this.requiresNotifications.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "BeaconGroup{id=" + this.id + ", name=" + this.name + ", details=" + this.details
        + ", regions=" + this.regions + ", requiresUserActivities=" + this.requiresUserActivities
        + ", requiresNotifications=" + this.requiresNotifications + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<BeaconGroup> {
    private String id;

    private String name;

    private String details;

    private Set<BeaconRegion> regions;

    private Boolean requiresUserActivities;

    private Boolean requiresNotifications;

    public Builder() {
    }

    /**
     * Copies references, including the read-only regions view. To change a group's regions, pass a
     * new set to regions rather than editing the old one.
     */
    public Builder(BeaconGroup struct) {
      this.id = struct.id;
      this.name = struct.name;
      this.details = struct.details;
      this.regions = struct.regions;
      this.requiresUserActivities = struct.requiresUserActivities;
      this.requiresNotifications = struct.requiresNotifications;
    }

    /**
     * Throws at once on null, so a missing id is caught where it is set.
     */
    public Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Required field 'id' cannot be null");
      }
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder details(String details) {
      this.details = details;
      return this;
    }

    /**
     * An empty set passes; only null is rejected.
     */
    public Builder regions(Set<BeaconRegion> regions) {
      if (regions == null) {
        throw new NullPointerException("Required field 'regions' cannot be null");
      }
      this.regions = regions;
      return this;
    }

    public Builder requiresUserActivities(Boolean requiresUserActivities) {
      this.requiresUserActivities = requiresUserActivities;
      return this;
    }

    public Builder requiresNotifications(Boolean requiresNotifications) {
      this.requiresNotifications = requiresNotifications;
      return this;
    }

    @Override
    public BeaconGroup build() {
      // Checks again because a Builder from the no-argument constructor or from reset starts with
      // both required fields null.
      if (this.id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (this.regions == null) {
        throw new IllegalStateException("Required field 'regions' is missing");
      }
      return new BeaconGroup(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.name = null;
      this.details = null;
      this.regions = null;
      this.requiresUserActivities = null;
      this.requiresNotifications = null;
    }
  }

  private static final class BeaconGroupAdapter implements Adapter<BeaconGroup, Builder> {
    @Override
    public void write(Protocol protocol, BeaconGroup struct) throws IOException {
      protocol.writeStructBegin("BeaconGroup");
      // id and regions are always written. The optional fields follow only when non-null, so an
      // absent flag stays absent on the other side.
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      if (struct.name != null) {
        protocol.writeFieldBegin("name", 2, TType.STRING);
        protocol.writeString(struct.name);
        protocol.writeFieldEnd();
      }
      if (struct.details != null) {
        protocol.writeFieldBegin("details", 3, TType.STRING);
        protocol.writeString(struct.details);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("regions", 4, TType.SET);
      // The set header declares STRUCT elements and the count, then each region writes itself.
      protocol.writeSetBegin(TType.STRUCT, struct.regions.size());
      for (BeaconRegion region : struct.regions) {
        BeaconRegion.ADAPTER.write(protocol, region);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
      if (struct.requiresUserActivities != null) {
        protocol.writeFieldBegin("requiresUserActivities", 5, TType.BOOL);
        protocol.writeBool(struct.requiresUserActivities);
        protocol.writeFieldEnd();
      }
      if (struct.requiresNotifications != null) {
        protocol.writeFieldBegin("requiresNotifications", 6, TType.BOOL);
        protocol.writeBool(struct.requiresNotifications);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public BeaconGroup read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        // Reads headers until STOP. Fields may come in any order, and a repeated id overwrites the
        // earlier value.
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              // A mistyped id is skipped and left unset, so build then throws
              // IllegalStateException.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRING) {
              builder.name(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRING) {
              builder.details(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.SET) {
              SetMetadata metadata = protocol.readSetBegin();
              // Sized from the declared count. Regions equal under BeaconRegion.equals to one
              // already read collapse, so the set can end up smaller than the count.
              Set<BeaconRegion> regions = new HashSet<BeaconRegion>(metadata.size);
              for (int i = 0; i < metadata.size; i++) {
                regions.add(BeaconRegion.ADAPTER.read(protocol));
              }
              protocol.readSetEnd();
              builder.regions(regions);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.BOOL) {
              // readBool yields a primitive that autoboxes, so a flag present on the wire is never
              // null.
              builder.requiresUserActivities(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.BOOL) {
              builder.requiresNotifications(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown ids are skipped, so the reader tolerates fields it does not know.
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if field 1 or field 4 never arrived with the right type.
      return builder.build();
    }

    @Override
    public BeaconGroup read(Protocol protocol) throws IOException {
      // A new Builder per call keeps reads independent.
      return read(protocol, new Builder());
    }
  }
}
