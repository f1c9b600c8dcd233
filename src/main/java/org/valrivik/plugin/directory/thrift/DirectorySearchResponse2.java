/*
 * Holds an immutable directory search response made of a required status code, a required list of
 * directory entries and an optional pagination cookie, and carries it across both Thrift and
 * Android Parcel boundaries. Instances come only from the Builder, whose setters and build()
 * reject missing required fields, or from a Parcel, which restores the three fields in the order
 * writeToParcel stored them. The nested adapter writes fields 1 to 3 to a Thrift protocol and
 * reads them back through a Builder, so its write and read paths must agree on field ids and type
 * codes.
 */
package org.valrivik.plugin.directory.thrift;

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

public final class DirectorySearchResponse2 implements Struct, Parcelable {
  /**
   * Passed to Parcel.readValue so the enum and the list values stored by writeValue can be
   * re-created on read.
   */
  private static final ClassLoader CLASS_LOADER = DirectorySearchResponse2.class.getClassLoader();

  /**
   * Android looks up this static field to unmarshal instances; createFromParcel delegates to the
   * private Parcel constructor.
   */
  public static final Creator<DirectorySearchResponse2> CREATOR = new Creator<DirectorySearchResponse2>() {
    @Override
    public DirectorySearchResponse2 createFromParcel(Parcel in) {
      return new DirectorySearchResponse2(in);
    }

    @Override
    public DirectorySearchResponse2[] newArray(int size) {
      return new DirectorySearchResponse2[size];
    }
  };

  /**
   * One stateless adapter shared by write() and by the service client's result decoding.
   */
  public static final Adapter<DirectorySearchResponse2, Builder> ADAPTER = new DirectorySearchResponse2Adapter();

  public final DirectoryStatusCode status;

  /**
   * Read-only view of the list; non-null whenever the instance came from the Builder.
   */
  public final List<DirectoryEntry> results;

  /**
   * Optional; null when the response had no cookie, in which case the adapter omits field 3
   * entirely.
   */
  public final String paginationCookie;

  private DirectorySearchResponse2(Builder builder) {
    this.status = builder.status;
    // unmodifiableList wraps rather than copies, so later changes to the list given to the Builder
    // still show through this field.
    this.results = Collections.unmodifiableList(builder.results);
    this.paginationCookie = builder.paginationCookie;
  }

  private DirectorySearchResponse2(Parcel in) {
    // Reads must follow the order used in writeToParcel (status, results, paginationCookie);
    // swapping any two would cast the wrong value and throw ClassCastException.
    this.status = (DirectoryStatusCode) in.readValue(CLASS_LOADER);
    this.results = (List<DirectoryEntry>) in.readValue(CLASS_LOADER);
    this.paginationCookie = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.status);
    dest.writeValue(this.results);
    dest.writeValue(this.paginationCookie);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null) return false;
    if (!(o instanceof DirectorySearchResponse2)) return false;

    DirectorySearchResponse2 that = (DirectorySearchResponse2) o;

    // status and results are compared with equals after a reference check, with no null branch,
    // because the Builder never lets them be null; only paginationCookie is null-checked.
    return (this.status == that.status || this.status.equals(that.status))
        && (this.results == that.results || this.results.equals(that.results))
        && (this.paginationCookie == null ? that.paginationCookie == null : this.paginationCookie.equals(that.paginationCookie));
  }

  @Override
  public int hashCode() {
    // Folds the three field hashes in field order by XOR then multiply, with a null cookie
    // counting as 0; int multiplication wraps on overflow, so the result stays deterministic.
    int hashCode = 16777619;
    hashCode = (hashCode ^ this.status.hashCode()) * -2128831035;
    hashCode = (hashCode ^ this.results.hashCode()) * -2128831035;
    hashCode = (hashCode ^ (this.paginationCookie == null ? 0 : this.paginationCookie.hashCode())) * -2128831035;

    return hashCode;
  }

  @Override
  public String toString() {
    return "DirectorySearchResponse2{"
        + "status=" + this.status + ", "
        + "results=" + this.results + ", "
        + "paginationCookie=" + this.paginationCookie
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  public static final class Builder implements StructBuilder<DirectorySearchResponse2> {
    private DirectoryStatusCode status;

    private List<DirectoryEntry> results;

    private String paginationCookie;

    public Builder() {
    }

    /**
     * Copies field references from an existing struct so a few fields can be changed and rebuilt;
     * the results list is shared, not copied.
     */
    public Builder(DirectorySearchResponse2 struct) {
      this.status = struct.status;
      this.results = struct.results;
      this.paginationCookie = struct.paginationCookie;
    }

    public Builder status(DirectoryStatusCode status) {
      if (status == null) {
        throw new NullPointerException("Required field 'status' cannot be null");
      }
      this.status = status;
      return this;
    }

    /**
     * Only null is refused; an empty list is accepted and is written as a Thrift list of size 0.
     */
    public Builder results(List<DirectoryEntry> results) {
      if (results == null) {
        throw new NullPointerException("Required field 'results' cannot be null");
      }
      this.results = results;
      return this;
    }

    /**
     * Accepts null, which clears the cookie.
     */
    public Builder paginationCookie(String paginationCookie) {
      this.paginationCookie = paginationCookie;
      return this;
    }

    @Override
    public DirectorySearchResponse2 build() {
      // These checks catch required fields that were never set, since the setters only reject an
      // explicit null.
      if (this.status == null) {
        throw new IllegalStateException("Required field 'status' is missing");
      }

      if (this.results == null) {
        throw new IllegalStateException("Required field 'results' is missing");
      }


      return new DirectorySearchResponse2(this);
    }

    @Override
    public void reset() {
      this.status = null;
      this.results = null;
      this.paginationCookie = null;
    }
  }

  private static final class DirectorySearchResponse2Adapter implements Adapter<DirectorySearchResponse2, Builder> {
    @Override
    public void write(Protocol protocol, DirectorySearchResponse2 struct) throws IOException {
      protocol.writeStructBegin("DirectorySearchResponse2");

      // enum is sent as I32 (type 8)
      protocol.writeFieldBegin("status", 1, (byte) 8);
      // Sends the enum's numeric value, for example 450 for STALE_PAGINATION_COOKIE; read() maps
      // it back with findByValue.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();

      // list (type 15) of structs (type 12)
      protocol.writeFieldBegin("results", 2, (byte) 15);
      // The element count precedes the elements so the reader can presize its list; each entry is
      // written by DirectoryEntry's own adapter.
      protocol.writeListBegin((byte) 12, struct.results.size());
      for (DirectoryEntry _iter0 : struct.results) {
        DirectoryEntry.ADAPTER.write(protocol, _iter0);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();

      // Field 3 is written only when set, so a reader that never meets it leaves the cookie null.
      if (struct.paginationCookie != null) {
        protocol.writeFieldBegin("paginationCookie", 3, (byte) 11);
        protocol.writeString(struct.paginationCookie);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectorySearchResponse2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Accepts fields in any order until the stop field (type id 0); each case checks the wire
      // type and skips on mismatch, so unknown or mistyped fields are discarded rather than
      // failing the read.
      while (true) {
        FieldMetadata _field = protocol.readFieldBegin();
        if (_field.typeId == 0) {
          break;
        }
        switch (_field.fieldId) {
          case 1: {
            if (_field.typeId == 8) {
              int value = protocol.readI32();
              DirectoryStatusCode temp = DirectoryStatusCode.findByValue(value);
              // An integer with no matching constant, such as 404, makes findByValue return null
              // and aborts the read with a protocol error.
              if (temp == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type DirectoryStatusCode: " + value);
              }
              builder.status(temp);
            } else {
              ProtocolUtil.skip(protocol, _field.typeId);
            }
            break;
          }
          case 2: {
            if (_field.typeId == 15) {
              ListMetadata _list0 = protocol.readListBegin();
              // Presized from the header count; a list header of 3 yields three entries, handed
              // whole to the Builder.
              List<DirectoryEntry> _result0 = new ArrayList<DirectoryEntry>(_list0.size);
              for (int _i1 = 0, _size2 = _list0.size; _i1 < _size2; _i1++) {
                DirectoryEntry _item3;
                _item3 = DirectoryEntry.ADAPTER.read(protocol);
                _result0.add(_item3);
              }
              protocol.readListEnd();
              builder.results(_result0);
            } else {
              ProtocolUtil.skip(protocol, _field.typeId);
            }
            break;
          }
          case 3: {
            if (_field.typeId == 11) {
              String _string0;
              _string0 = protocol.readString();
              builder.paginationCookie(_string0);
            } else {
              ProtocolUtil.skip(protocol, _field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, _field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // Throws IllegalStateException if the stream lacked field 1 or field 2, even when every
      // other field parsed.
      return builder.build();
    }

    @Override
    public DirectorySearchResponse2 read(Protocol protocol) throws IOException {
      // A fresh Builder per read keeps state from leaking between reads.
      return read(protocol, new Builder());
    }
  }
}
