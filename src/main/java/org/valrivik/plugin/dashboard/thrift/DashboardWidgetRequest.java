/*
 * Holds an immutable request that names one widget by a required widgetId string, encoded either
 * as a Thrift struct through its nested adapter or as an Android parcel. Builder enforces the
 * required id. The adapter's read fills a Builder by field id and then builds it. The parcel path
 * writes and reads the single value with writeValue and readValue.
 */
package org.valrivik.plugin.dashboard.thrift;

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

@SuppressWarnings("all")
public final class DashboardWidgetRequest implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER = DashboardWidgetRequest.class.getClassLoader();

  public static final Parcelable.Creator<DashboardWidgetRequest> CREATOR = new Parcelable.Creator<DashboardWidgetRequest>() {
    public DashboardWidgetRequest createFromParcel(Parcel in) {
      return new DashboardWidgetRequest(in);
    }

    public DashboardWidgetRequest[] newArray(int size) {
      return new DashboardWidgetRequest[size];
    }
  };

  /**
   * Codec with no state of its own; write emits widgetId as field 1, and there are no optional
   * fields.
   */
  public static final Adapter<DashboardWidgetRequest, Builder> ADAPTER = new DashboardWidgetRequestAdapter();

  public final String widgetId;

  private DashboardWidgetRequest(Builder builder) {
    this.widgetId = builder.widgetId;
  }

  private DashboardWidgetRequest(Parcel in) {
    // Reads the one value writeToParcel wrote. A parcel holding null gives a null widgetId, since
    // no builder check runs on this path.
    this.widgetId = (String) in.readValue(CLASS_LOADER);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.widgetId);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DashboardWidgetRequest)) return false;
    DashboardWidgetRequest o = (DashboardWidgetRequest) other;
    // Equal when both ids are the same reference or the ids' equals agrees.
    return (this.widgetId == o.widgetId || (this.widgetId.equals(o.widgetId)));
  }

  @Override
  public int hashCode() {
    // Seeds with one constant, XORs in the id's hash, then multiplies once by a second constant,
    // the same mixing the item struct applies per field.
    int _h = 0x1000193;
    _h ^= widgetId.hashCode();
    _h *= 0x811c9dc5;
    return _h;
  }

  @Override
  public String toString() {
    return "DashboardWidgetRequest{"
        + "widgetId=" + widgetId
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class DashboardWidgetRequestAdapter implements Adapter<DashboardWidgetRequest, Builder> {
    @Override
    public void write(Protocol protocol, DashboardWidgetRequest struct) throws IOException {
      protocol.writeStructBegin("DashboardWidgetRequest");
      protocol.writeFieldBegin("widgetId", 1, TType.STRING);
      protocol.writeString(struct.widgetId);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DashboardWidgetRequest read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String widgetId = protocol.readString();
              builder.widgetId(widgetId);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public DashboardWidgetRequest read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }

  public static final class Builder implements StructBuilder<DashboardWidgetRequest> {
    private String widgetId;

    public Builder() {
    }

    public Builder(DashboardWidgetRequest struct) {
      this.widgetId = struct.widgetId;
    }

    /**
     * Null is rejected immediately with NullPointerException instead of waiting for build.
     */
    public Builder widgetId(String widgetId) {
      if (widgetId == null) {
        throw new NullPointerException("Required field 'widgetId' cannot be null");
      }
      this.widgetId = widgetId;
      return this;
    }

    @Override
    public DashboardWidgetRequest build() {
      if (widgetId == null) {
        throw new IllegalStateException("Required field 'widgetId' is missing");
      }
      return new DashboardWidgetRequest(this);
    }

    @Override
    public void reset() {
      this.widgetId = null;
    }
  }
}
