/*
 * Immutable two-field search request that moves between processes through Android Parcels and over
 * the wire through a Thrift Protocol. Instances come only from the Builder, which demands a
 * non-null query and leaves paginationCookie optional, or from the Parcel constructor used by
 * CREATOR. The nested adapter reads fields in any order into a Builder and calls build at the end.
 * When writing, it puts query in field 1 and puts the cookie in field 2 only when it is set, and
 * write(Protocol) delegates to the shared ADAPTER.
 */
package org.valrivik.plugin.communication.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

@SuppressWarnings("all")
public final class CommSearchRequest implements Struct, Parcelable {
  public final String query;

  public final String paginationCookie;

  private CommSearchRequest(String query, String paginationCookie) {
    this.query = query;
    this.paginationCookie = paginationCookie;
  }

  /**
   * Class loader passed to Parcel.readValue when the fields are restored from a Parcel.
   */
  private static final ClassLoader CLASS_LOADER = CommSearchRequest.class.getClassLoader();

  @Override
  public void writeToParcel(Parcel out, int ignored) {
    out.writeValue(this.query);
    out.writeValue(this.paginationCookie);
  }

  public static final Creator<CommSearchRequest> CREATOR = new Creator<CommSearchRequest>() {
    @Override
    public CommSearchRequest createFromParcel(Parcel in) {
      return new CommSearchRequest(in);
    }

    @Override
    public CommSearchRequest[] newArray(int size) {
      return new CommSearchRequest[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  private CommSearchRequest(Parcel in) {
    this.query = (String) in.readValue(CLASS_LOADER);
    this.paginationCookie = (String) in.readValue(CLASS_LOADER);
  }

  public static final class Builder implements StructBuilder<CommSearchRequest> {
    private String query;

    private String paginationCookie;

    public Builder() {
    }

    /**
     * Seeds a builder with an existing request's values so that a modified copy can be built from
     * it.
     */
    public Builder(CommSearchRequest source) {
      this.query = source.query;
      this.paginationCookie = source.paginationCookie;
    }

    @Override
    public void reset() {
      this.query = null;
      this.paginationCookie = null;
    }

    public Builder query(String query) {
      if(query == null) {
        throw new NullPointerException("Required field 'query' cannot be null");
      }
      this.query = query;
      return this;
    }

    public Builder paginationCookie(String paginationCookie) {
      this.paginationCookie = paginationCookie;
      return this;
    }

    /**
     * Checks only query: for example, a wire struct carrying just field 2 reaches here with query
     * still null and fails with IllegalStateException.
     */
    public CommSearchRequest build() {
      if(this.query == null) {
        throw new IllegalStateException("Required field 'query' is missing");
      }
      return new CommSearchRequest(
          this.query,
          this.paginationCookie
      );
    }
  }

  public static final Adapter<CommSearchRequest, Builder> ADAPTER = new CommSearchRequestAdapter();

  private static final class CommSearchRequestAdapter implements Adapter<CommSearchRequest, Builder> {
    @Override
    public CommSearchRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // type id 0 marks the end of the struct
        if (field.typeId == 0) {
          break;
        }
        // Unknown field ids are skipped rather than rejected, and so are known fields whose type
        // id is not the Thrift string type (11), so a peer sending extra or mistyped fields can
        // still be read.
        switch (field.fieldId) {
          case FIELD_QUERY: {
            if (field.typeId == 11) {
              String query = protocol.readString();
              builder.query(query);
            }
            else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case FIELD_PAGINATIONCOOKIE: {
            if (field.typeId == 11) {
              String paginationCookie = protocol.readString();
              builder.paginationCookie(paginationCookie);
            }
            else {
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
      return builder.build();
    }

    @Override
    public CommSearchRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public void write(Protocol protocol, CommSearchRequest struct) throws IOException {
      protocol.writeStructBegin("CommSearchRequest");

      protocol.writeFieldBegin("query", FIELD_QUERY, (byte) 11);
      protocol.writeString(struct.query);
      protocol.writeFieldEnd();

      // A null cookie is left off the wire entirely, and the reader then keeps the builder's null
      // for it.
      if (struct.paginationCookie != null) {
        protocol.writeFieldBegin("paginationCookie", FIELD_PAGINATIONCOOKIE, (byte) 11);
        protocol.writeString(struct.paginationCookie);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  private static final int FIELD_QUERY = 1;
  private static final int FIELD_PAGINATIONCOOKIE = 2;

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public String toString() {
    return "CommSearchRequest{"
        + "query=" + query
        + ", paginationCookie=" + paginationCookie
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommSearchRequest)) return false;

    @SuppressWarnings("unchecked")
    CommSearchRequest other = (CommSearchRequest) o;
    // query is compared without a null check because build refuses to produce a request without
    // it, while the optional cookie gets a null-safe comparison.
    return (this.query == other.query || this.query.equals(other.query))
        && ((this.paginationCookie == other.paginationCookie) || (this.paginationCookie != null && this.paginationCookie.equals(other.paginationCookie)));
  }

  @Override
  public int hashCode() {
    // Mixes each field in turn by XOR and then multiply, and a null cookie contributes 0, so equal
    // requests always hash equally.
    int h = 16777619;
    h ^= query.hashCode();
    h *= 0x811c9dc5;
    h ^= (paginationCookie == null) ? 0 : paginationCookie.hashCode();
    h *= 0x811c9dc5;
    return h;
  }
}
