/*
 * Holds one immutable directory search request and carries it two ways: across Android process
 * boundaries through Parcel, and through a Thrift protocol via ADAPTER. Instances come from
 * Builder.build, which insists on directoryId and query, or from the Parcel constructor, which
 * reads the three fields back in the order writeToParcel wrote them. The adapter's read loop fills
 * a fresh Builder field by field and ends with build, so a stream lacking either required field
 * fails there. paginationCookie is optional on every path: equality and hashing treat null as a
 * value, and the writer omits field 3 when it is null.
 */
package org.valrivik.plugin.directory.thrift;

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
 * A directory search: the query in one directory, from the first page (no paginationCookie) or from the page the cookie of the previous answer points to.
 */
public final class DirectorySearchRequest2 implements Struct, Parcelable {
  /**
   * A stateless codec shared by all instances; write below and every caller that reads a request
   * go through it, so field ids and wire types are defined only in the adapter.
   */
  public static final Adapter<DirectorySearchRequest2, Builder> ADAPTER = new DirectorySearchRequest2Adapter();

  /**
   * Android rebuilds requests through this creator, which hands the Parcel to the private
   * constructor; newArray only sizes an empty array.
   */
  public static final Creator<DirectorySearchRequest2> CREATOR = new Creator<DirectorySearchRequest2>() {
    @Override
    public DirectorySearchRequest2 createFromParcel(Parcel source) {
      return new DirectorySearchRequest2(source);
    }

    @Override
    public DirectorySearchRequest2[] newArray(int size) {
      return new DirectorySearchRequest2[size];
    }
  };

  /**
   * Passed to each readValue so the Parcel can resolve any class it names while restoring values.
   */
  private static final ClassLoader CLASS_LOADER = DirectorySearchRequest2.class.getClassLoader();

  public final String directoryId;

  public final String query;

  public final String paginationCookie;

  @SuppressWarnings("unchecked")
  private DirectorySearchRequest2(Parcel in) {
    // The read order must match writeToParcel exactly (directoryId, query, paginationCookie);
    // swapping two lines in only one place would silently put the query into directoryId.
    this.directoryId = (String) in.readValue(CLASS_LOADER);
    this.query = (String) in.readValue(CLASS_LOADER);
    this.paginationCookie = (String) in.readValue(CLASS_LOADER);
  }

  private DirectorySearchRequest2(Builder builder) {
    this.directoryId = builder.directoryId;
    this.query = builder.query;
    this.paginationCookie = builder.paginationCookie;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so a null cookie round-trips as null rather than
    // an empty string.
    dest.writeValue(directoryId);
    dest.writeValue(query);
    dest.writeValue(paginationCookie);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DirectorySearchRequest2)) return false;
    DirectorySearchRequest2 that = (DirectorySearchRequest2) other;
    // directoryId and query are dereferenced directly because build never lets them be null; the
    // cookie may be null, and two null cookies count as equal through the == test.
    return (this.directoryId == that.directoryId || this.directoryId.equals(that.directoryId))
        && (this.query == that.query || this.query.equals(that.query))
        && (this.paginationCookie == that.paginationCookie || (this.paginationCookie != null && this.paginationCookie.equals(that.paginationCookie)));
  }

  @Override
  public int hashCode() {
    // Folds each field into a running int by XOR-ing the field's hash in and then multiplying,
    // with overflow wrapping silently. A null cookie contributes 0, so only the multiply acts in
    // that step, and equal requests always hash alike, as equals needs.
    int code = 16777619;
    code ^= this.directoryId.hashCode();
    code *= 0x811c9dc5;
    code ^= this.query.hashCode();
    code *= 0x811c9dc5;
    code ^= (this.paginationCookie == null) ? 0 : this.paginationCookie.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    // Null fields print as null, e.g. directoryId "d" and query "q" without a cookie give
    // DirectorySearchRequest2{directoryId=d, query=q, paginationCookie=null}.
    return "DirectorySearchRequest2{"
        + "directoryId=" + directoryId
        + ", query=" + query
        + ", paginationCookie=" + paginationCookie
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable staging area for a request. Setters reject null for required fields at once, and build
   * checks again because a fresh builder starts with both unset.
   */
  public static final class Builder implements StructBuilder<DirectorySearchRequest2> {
    private String directoryId;

    private String query;

    private String paginationCookie;

    public Builder() {
    }

    /**
     * Copies the three references so one field can be changed and a new request built, e.g. the
     * same directory and query with the cookie from the next answer.
     */
    public Builder(DirectorySearchRequest2 struct) {
      this.directoryId = struct.directoryId;
      this.query = struct.query;
      this.paginationCookie = struct.paginationCookie;
    }

    /**
     * Throws NullPointerException right away, so a required field can only be cleared through
     * reset.
     */
    public Builder directoryId(String directoryId) {
      if (directoryId == null) {
        throw new NullPointerException("Required field 'directoryId' cannot be null");
      }
      this.directoryId = directoryId;
      return this;
    }

    public Builder query(String query) {
      if (query == null) {
        throw new NullPointerException("Required field 'query' cannot be null");
      }
      this.query = query;
      return this;
    }

    /**
     * Null is allowed and removes field 3 from the written struct.
     */
    public Builder paginationCookie(String paginationCookie) {
      this.paginationCookie = paginationCookie;
      return this;
    }

    @Override
    public DirectorySearchRequest2 build() {
      // IllegalStateException here marks a field that was never set, e.g. new
      // Builder().query("q").build() fails on directoryId before query is looked at.
      if (this.directoryId == null) {
        throw new IllegalStateException("Required field 'directoryId' is missing");
      }
      if (this.query == null) {
        throw new IllegalStateException("Required field 'query' is missing");
      }
      return new DirectorySearchRequest2(this);
    }

    @Override
    public void reset() {
      // Clears all three fields for reuse; a following build throws until both required fields are
      // set again.
      this.directoryId = null;
      this.query = null;
      this.paginationCookie = null;
    }
  }

  private static final class DirectorySearchRequest2Adapter implements Adapter<DirectorySearchRequest2, Builder> {
    @Override
    public void write(Protocol protocol, DirectorySearchRequest2 struct) throws IOException {
      protocol.writeStructBegin("DirectorySearchRequest2");
      // Fields 1 and 2 are written without a null check, relying on build having enforced them.
      protocol.writeFieldBegin("directoryId", 1, TType.STRING);
      protocol.writeString(struct.directoryId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("query", 2, TType.STRING);
      protocol.writeString(struct.query);
      protocol.writeFieldEnd();
      // Optional field 3 is left out entirely when absent, so the reader's builder keeps its null.
      if (struct.paginationCookie != null) {
        protocol.writeFieldBegin("paginationCookie", 3, TType.STRING);
        protocol.writeString(struct.paginationCookie);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the field list; the reader's loop stops only on it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DirectorySearchRequest2 read(Protocol protocol) throws IOException {
      // A fresh Builder means nothing carries over from an earlier read.
      return read(protocol, new Builder());
    }

    @Override
    public DirectorySearchRequest2 read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order and are routed by id; a repeated id overwrites the earlier
      // value, since setters only assign. A builder passed in by a caller keeps its own values for
      // ids the stream omits.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            // A known id with an unexpected wire type is skipped rather than read, which keeps the
            // stream position correct.
            if (field.typeId == TType.STRING) {
              builder.directoryId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.STRING) {
              builder.query(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.paginationCookie(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            // Unknown ids are skipped whole, so reading carries on with the next field header.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build applies the required-field checks, so a stream missing field 1 or 2 ends in
      // IllegalStateException instead of yielding a half-filled request.
      return builder.build();
    }
  }
}
