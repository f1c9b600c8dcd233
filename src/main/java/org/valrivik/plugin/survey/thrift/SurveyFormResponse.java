/*
 * Carries a required SurveyStatus and an optional SurveyForm, converting between Thrift fields,
 * Android Parcels and a Builder. The adapter writes status as its integer value under id 1, and
 * writes the form under id 2 as a nested struct through SurveyForm's own adapter, but only when a
 * form is present. On read, the integer is mapped back through SurveyStatus.findByValue, and a
 * value with no matching constant aborts decoding instead of being skipped. equals and hashCode
 * accept a null form, so responses without a form compare and hash normally.
 */
package org.valrivik.plugin.survey.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Response to a request to get a survey form.
 */
public final class SurveyFormResponse implements Struct, Parcelable {
  private static final ClassLoader CLASS_LOADER         = SurveyFormResponse.class.getClassLoader();


  /**
   * Android uses this factory to rebuild responses; createFromParcel depends on the read order in
   * the private Parcel constructor.
   */
  public static final Creator<SurveyFormResponse> CREATOR = new Creator<SurveyFormResponse>() {
    @Override
    public SurveyFormResponse createFromParcel(Parcel in) {
      return new SurveyFormResponse(in);
    }

    @Override
    public SurveyFormResponse[] newArray(int size) {
      return new SurveyFormResponse[size];
    }
  };
  /**
   * The response status.
   */
  public final SurveyStatus status;

  /**
   * The requested survey form.
   */
  public final SurveyForm form;

  public static final Adapter<SurveyFormResponse, Builder> ADAPTER = new SurveyFormResponseAdapter();

    private SurveyFormResponse(Parcel in) {
        // Read order must match writeToParcel, status first and then form; the casts throw
        // ClassCastException if the Parcel holds values of other types.
        this.status = (SurveyStatus) in.readValue(CLASS_LOADER);
        this.form = (SurveyForm) in.readValue(CLASS_LOADER);
    }

    private SurveyFormResponse(Builder builder) {
        this.status = builder.status;
        this.form = builder.form;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.status);
        dest.writeValue(this.form);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof SurveyFormResponse)) {
            return false;
        }

        SurveyFormResponse that = (SurveyFormResponse) other;

        // status is compared by value assuming it is non-null; form may be null, two nulls match
        // through the identity test, and a null on only one side gives false.
        return (this.status == that.status || this.status.equals(that.status))
                && (this.form == that.form || (this.form != null && this.form.equals(that.form)));
    }

    @Override
    public int hashCode() {
        int hashCode = 16777619;
        hashCode ^= this.status.hashCode();
        hashCode *= -2128831035;
        // A null form mixes in 0, so a response without a form still gets a stable hash.
        hashCode ^= (this.form == null ? 0 : this.form.hashCode());
        hashCode *= -2128831035;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SurveyFormResponse{");
        builder.append("status=");
        builder.append(this.status);
        builder.append(", form=");
        builder.append(this.form);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
   * Builder for the
   * {@link org.valrivik.plugin.survey.thrift.SurveyFormResponse}.
   */
    public static final class Builder implements StructBuilder<SurveyFormResponse> {
        private SurveyStatus status;
        private SurveyForm form;

        public Builder() {
        }

        /**
         * Sets the required
         * {@link org.valrivik.plugin.survey.thrift.SurveyFormResponse#status} field for this builder.
         *
         * @param status The response status.
         */
        public Builder status(SurveyStatus status) {
            if (status == null) {
                throw new NullPointerException("Required field 'status' cannot be null");
            }
            this.status = status;
            return this;
        }

        /**
         * Sets the optional
         * {@link org.valrivik.plugin.survey.thrift.SurveyFormResponse#form} field for this builder.
         *
         * @param form The requested survey form.
         */
        public Builder form(SurveyForm form) {
            // Accepts null, which means no form; a null form is then left out of the written
            // struct entirely.
            this.form = form;
            return this;
        }

        /**
         * Copies both references from an existing response so one field can be changed and a new
         * response built.
         */
        public Builder(SurveyFormResponse struct) {
            this.status = struct.status;
            this.form = struct.form;
        }

        @Override
        public SurveyFormResponse build() {
            // Only status is checked; form stays optional.
            if (status == null) {
                throw new IllegalStateException("Required field 'status' is missing");
            }
            return new SurveyFormResponse(this);
        }

        @Override
        public void reset() {
            this.status = null;
            this.form = null;
        }
    }

  private static final class SurveyFormResponseAdapter implements Adapter<SurveyFormResponse, Builder> {
    @Override
    public void write(Protocol protocol, SurveyFormResponse struct) throws IOException {
      protocol.writeStructBegin("SurveyFormResponse");
      protocol.writeFieldBegin("status", 1, TType.I32);
      // The enum is written as its numeric value, and read must map that number back with
      // findByValue.
      protocol.writeI32(struct.status.value);
      protocol.writeFieldEnd();
      // The optional field is omitted rather than written empty, so a reader never sees id 2 and
      // leaves form as the builder had it.
      if (struct.form != null) {
        protocol.writeFieldBegin("form", 2, TType.STRUCT);
        SurveyForm.ADAPTER.write(protocol, struct.form);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveyFormResponse read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
                int value = protocol.readI32();
                // findByValue returns null for a number that matches no constant.
                SurveyStatus status = SurveyStatus.findByValue(value);
                if (status == null) {
                    // An unrecognised status fails the whole read with a protocol error rather
                    // than being skipped.
                    throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SurveyStatus: " + value);
                }
              builder.status(status);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRUCT) {
              // The nested struct is decoded by SurveyForm's adapter with a fresh builder; a
              // repeated id 2 replaces the earlier form.
              builder.form(SurveyForm.ADAPTER.read(protocol));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException when no valid status was read and the builder held none.
      return builder.build();
    }

    @Override
    public SurveyFormResponse read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }
  }
}
