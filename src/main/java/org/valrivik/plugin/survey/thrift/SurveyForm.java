/*
 * Holds one immutable survey form and moves it between two encodings: the Thrift wire format
 * through the nested adapter, and Android Parcels through writeToParcel and CREATOR. Values are
 * gathered in the Builder, whose build() rejects a missing id, title, questions or buttons before
 * the private constructor wraps the collections as unmodifiable views. The adapter's read walks
 * the fields by numeric id into a Builder and then calls build(), so a wire message lacking a
 * required field fails there. The Parcel path skips the Builder and sets the fields straight from
 * the Parcel, relying only on writeToParcel and the Parcel constructor using the same field order.
 */
package org.valrivik.plugin.survey.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When built through the Builder, id, title, questions and buttons are non-null. Every other field
 * may be null, meaning the value is absent, and a null field is left out of the Thrift output.
 */
public final class SurveyForm implements Struct, Parcelable {
  public final String id;

  public final String title;

  public final String description;

  public final String descriptionHtml;

  /**
   * Unmodifiable view over the list handed to the Builder, so callers cannot change it through
   * this field.
   */
  public final List<SurveyQuestion> questions;

  /**
   * Null and an empty map stay distinct here, and equals treats them as different.
   */
  public final Map<String, SurveyAnswer> answers;

  public final Map<String, String> errors;

  public final List<SurveyButton> buttons;

  public final Boolean refreshAfterAnySubmit;

  public final Boolean refreshAfterAnyAuthChange;

  public final Boolean ignoreUnsavedChanges;

  /**
   * Carried as a Thrift I64 under field id 11.
   */
  public final Long reloadAfterMillis;

  /**
   * Carried as a Thrift I32 under field id 12.
   */
  public final Integer maxWidth;

  /**
   * Only build() calls this, after checking the required fields, so the unconditional wrapping of
   * questions and buttons never sees null.
   */
  private SurveyForm(Builder builder) {
    this.id = builder.id;
    this.title = builder.title;
    this.description = builder.description;
    this.descriptionHtml = builder.descriptionHtml;
    // Collections.unmodifiableList wraps without copying, so a change made later to the list the
    // Builder received shows through this field.
    this.questions = Collections.unmodifiableList(builder.questions);
    // A null map is kept as null rather than turned into an empty map, so the wire writer can
    // still leave the field out.
    this.answers = builder.answers == null ? null : Collections.unmodifiableMap(builder.answers);
    this.errors = builder.errors != null ? Collections.unmodifiableMap(builder.errors) : null;
    this.buttons = Collections.unmodifiableList(builder.buttons);
    this.refreshAfterAnySubmit = builder.refreshAfterAnySubmit;
    this.refreshAfterAnyAuthChange = builder.refreshAfterAnyAuthChange;
    this.ignoreUnsavedChanges = builder.ignoreUnsavedChanges;
    this.reloadAfterMillis = builder.reloadAfterMillis;
    this.maxWidth = builder.maxWidth;
  }

  /**
   * Reads the values in exactly the order writeToParcel wrote them. Reordering either method alone
   * would assign values to the wrong fields and fail on the casts. Collections come back from
   * readValue as ordinary mutable containers, not as unmodifiable views.
   */
  private SurveyForm(Parcel in) {
	    this.id = (String) in.readValue(CLASS_LOADER);
	    this.title = (String) in.readValue(CLASS_LOADER);
	    this.description = (String) in.readValue(CLASS_LOADER);
	    this.descriptionHtml = (String) in.readValue(CLASS_LOADER);
	    // Unchecked cast: the element type is not verified here, so a wrong element would only
	    // fail later when it is used.
	    this.questions = (List<SurveyQuestion>) in.readValue(CLASS_LOADER);
	    this.answers = (Map<String, SurveyAnswer>) in.readValue(CLASS_LOADER);
	    this.errors = (Map<String, String>) in.readValue(CLASS_LOADER);
	    this.buttons = (List<SurveyButton>) in.readValue(CLASS_LOADER);
	    this.refreshAfterAnySubmit = (Boolean) in.readValue(CLASS_LOADER);
	    this.refreshAfterAnyAuthChange = (Boolean) in.readValue(CLASS_LOADER);
	    this.ignoreUnsavedChanges = (Boolean) in.readValue(CLASS_LOADER);
	    this.reloadAfterMillis = (Long) in.readValue(CLASS_LOADER);
	    this.maxWidth = (Integer) in.readValue(CLASS_LOADER);
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags) {
	out.writeValue(this.id);
    out.writeValue(this.title);
    out.writeValue(this.description);
    out.writeValue(this.descriptionHtml);
    out.writeValue(this.questions);
    out.writeValue(this.answers);
    out.writeValue(this.errors);
    out.writeValue(this.buttons);
    out.writeValue(this.refreshAfterAnySubmit);
    out.writeValue(this.refreshAfterAnyAuthChange);
    out.writeValue(this.ignoreUnsavedChanges);
    out.writeValue(this.reloadAfterMillis);
    out.writeValue(this.maxWidth);
  }

  /**
   * Android rebuilds instances through this static field, which must be named CREATOR for Parcel
   * unmarshalling to find it.
   */
  public static final Parcelable.Creator<SurveyForm> CREATOR = new Parcelable.Creator<SurveyForm>() {
	@Override
	public SurveyForm createFromParcel(Parcel in) {
		return new SurveyForm(in);
	}
	
	@Override
	public SurveyForm[] newArray(int size) {
		return new SurveyForm[size];
	}
  };
  
  /**
   * Declared after CREATOR but used only inside the Parcel constructor, which cannot run until
   * class initialization has set this field.
   */
  private static final ClassLoader CLASS_LOADER = SurveyForm.class.getClassLoader();
  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof SurveyForm)) return false;
    SurveyForm o = (SurveyForm) other;
    // id, title, questions and buttons are dereferenced without a null check, which relies on the
    // non-null guarantee that build() gives.
    return (this.id == o.id || this.id.equals(o.id))
      && (this.title == o.title || this.title.equals(o.title))
      && (this.description == o.description || this.description != null && this.description.equals(o.description))
      && (this.descriptionHtml == o.descriptionHtml || this.descriptionHtml != null && this.descriptionHtml.equals(o.descriptionHtml))
      && (this.questions == o.questions || this.questions.equals(o.questions))
      && (this.answers == o.answers || this.answers != null && this.answers.equals(o.answers))
      && (this.errors == o.errors || this.errors != null && this.errors.equals(o.errors))
      && (this.buttons == o.buttons || this.buttons.equals(o.buttons))
      && (this.refreshAfterAnySubmit == o.refreshAfterAnySubmit || this.refreshAfterAnySubmit != null && this.refreshAfterAnySubmit.equals(o.refreshAfterAnySubmit))
      && (this.refreshAfterAnyAuthChange == o.refreshAfterAnyAuthChange || this.refreshAfterAnyAuthChange != null && this.refreshAfterAnyAuthChange.equals(o.refreshAfterAnyAuthChange))
      && (this.ignoreUnsavedChanges == o.ignoreUnsavedChanges || this.ignoreUnsavedChanges != null && this.ignoreUnsavedChanges.equals(o.ignoreUnsavedChanges))
      && (this.reloadAfterMillis == o.reloadAfterMillis || this.reloadAfterMillis != null && this.reloadAfterMillis.equals(o.reloadAfterMillis))
      && (this.maxWidth == o.maxWidth || this.maxWidth != null && this.maxWidth.equals(o.maxWidth));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // Like equals, this assumes id is non-null. The same holds for title, questions and buttons.
    hashCode ^= this.id.hashCode();
    hashCode *= -2128831035;
    hashCode ^= this.title.hashCode();
    hashCode *= -2128831035;
    // Because null adds 0, a form with a null description and one whose description hashes to 0
    // differ only through equals, not through this hash.
    hashCode ^= (this.description == null ? 0 : this.description.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.descriptionHtml == null ? 0 : this.descriptionHtml.hashCode());
    hashCode *= -2128831035;
    hashCode ^= this.questions.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (this.answers == null ? 0 : this.answers.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.errors == null ? 0 : this.errors.hashCode());
    hashCode *= -2128831035;
    hashCode ^= this.buttons.hashCode();
    hashCode *= -2128831035;
    hashCode ^= (this.refreshAfterAnySubmit == null ? 0 : this.refreshAfterAnySubmit.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.refreshAfterAnyAuthChange == null ? 0 : this.refreshAfterAnyAuthChange.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.ignoreUnsavedChanges == null ? 0 : this.ignoreUnsavedChanges.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.reloadAfterMillis == null ? 0 : this.reloadAfterMillis.hashCode());
    hashCode *= -2128831035;
    hashCode ^= (this.maxWidth == null ? 0 : this.maxWidth.hashCode());
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    return "SurveyForm{"
        + "id=" + this.id + ", "
        + "title=" + this.title + ", "
        + "description=" + this.description + ", "
        + "descriptionHtml=" + this.descriptionHtml + ", "
        + "questions=" + this.questions + ", "
        + "answers=" + this.answers + ", "
        + "errors=" + this.errors + ", "
        + "buttons=" + this.buttons + ", "
        + "refreshAfterAnySubmit=" + this.refreshAfterAnySubmit + ", "
        + "refreshAfterAnyAuthChange=" + this.refreshAfterAnyAuthChange + ", "
        + "ignoreUnsavedChanges=" + this.ignoreUnsavedChanges + ", "
        + "reloadAfterMillis=" + this.reloadAfterMillis + ", "
        + "maxWidth=" + this.maxWidth
        + "}";
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Converts between SurveyForm and Thrift's field-tagged encoding. Each field has a fixed numeric
   * id, and readers match on that id rather than on position.
   */
  private static final class SurveyFormAdapter implements Adapter<SurveyForm, Builder> {
    @Override
    public void write(Protocol protocol, SurveyForm struct) throws IOException {
      protocol.writeStructBegin("SurveyForm");
      protocol.writeFieldBegin("id", 1, TType.STRING);
      protocol.writeString(struct.id);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("title", 2, TType.STRING);
      protocol.writeString(struct.title);
      protocol.writeFieldEnd();
      // Omitting the field, rather than writing an empty string, is what lets a reader tell that a
      // value is absent.
      if (struct.description != null) {
        protocol.writeFieldBegin("description", 3, TType.STRING);
        protocol.writeString(struct.description);
        protocol.writeFieldEnd();
      }
      // Field 13 is written between fields 3 and 4. Order on the wire does not matter, because
      // read dispatches on the id.
      if (struct.descriptionHtml != null) {
        protocol.writeFieldBegin("descriptionHtml", 13, TType.STRING);
        protocol.writeString(struct.descriptionHtml);
        protocol.writeFieldEnd();
      }
      // Written even when the list is empty, as a list header with size 0, so the field is never
      // missing on read.
      protocol.writeFieldBegin("questions", 4, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.questions.size());
      for (SurveyQuestion $iter : struct.questions) {
        SurveyQuestion.ADAPTER.write(protocol, $iter);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      if (struct.answers != null) {
        protocol.writeFieldBegin("answers", 5, TType.MAP);
        // Each entry is written as a string key followed by a SurveyAnswer struct. The count in
        // the header must equal the number of entries that follow, because readers loop on that
        // count.
        protocol.writeMapBegin(TType.STRING, TType.STRUCT, struct.answers.size());
        for (Map.Entry<String, SurveyAnswer> $iter : struct.answers.entrySet()) {
          protocol.writeString($iter.getKey());
          SurveyAnswer.ADAPTER.write(protocol, $iter.getValue());
        }
        protocol.writeMapEnd();
        protocol.writeFieldEnd();
      }
      if (struct.errors != null) {
        protocol.writeFieldBegin("errors", 6, TType.MAP);
        protocol.writeMapBegin(TType.STRING, TType.STRING, struct.errors.size());
        for (Map.Entry<String, String> $iter : struct.errors.entrySet()) {
          protocol.writeString($iter.getKey());
          protocol.writeString($iter.getValue());
        }
        protocol.writeMapEnd();
        protocol.writeFieldEnd();
      }
      protocol.writeFieldBegin("buttons", 7, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.buttons.size());
      for (SurveyButton $iter : struct.buttons) {
        SurveyButton.ADAPTER.write(protocol, $iter);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      if (struct.refreshAfterAnySubmit != null) {
        protocol.writeFieldBegin("refreshAfterAnySubmit", 8, TType.BOOL);
        protocol.writeBool(struct.refreshAfterAnySubmit);
        protocol.writeFieldEnd();
      }
      if (struct.refreshAfterAnyAuthChange != null) {
        protocol.writeFieldBegin("refreshAfterAnyAuthChange", 14, TType.BOOL);
        protocol.writeBool(struct.refreshAfterAnyAuthChange);
        protocol.writeFieldEnd();
      }
      if (struct.ignoreUnsavedChanges != null) {
        protocol.writeFieldBegin("ignoreUnsavedChanges", 9, TType.BOOL);
        protocol.writeBool(struct.ignoreUnsavedChanges);
        protocol.writeFieldEnd();
      }
      if (struct.reloadAfterMillis != null) {
        protocol.writeFieldBegin("reloadAfterMillis", 11, TType.I64);
        protocol.writeI64(struct.reloadAfterMillis);
        protocol.writeFieldEnd();
      }
      if (struct.maxWidth != null) {
        protocol.writeFieldBegin("maxWidth", 12, TType.I32);
        protocol.writeI32(struct.maxWidth);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the field loop in read. Without it a reader would keep reading into
      // the next value.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public SurveyForm read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // The stop marker has no field id, so it is checked before the switch.
        if (field.typeId == TType.STOP) {
          break;
        }
        // The cases follow the ids, not the declaration order. For example, case 13 is
        // descriptionHtml and case 14 is refreshAfterAnyAuthChange.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              builder.id(protocol.readString());
            } else {
              // Skipping uses the declared type to move past the whole value, nested containers
              // included, so the stream stays aligned for the next field.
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
          case 3:
            if (field.typeId == TType.STRING) {
              builder.description(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 13:
            if (field.typeId == TType.STRING) {
              builder.descriptionHtml(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.LIST) {
              final ListMetadata metadata = protocol.readListBegin();
              // The capacity comes from the size declared on the wire, and the loop reads exactly
              // that many elements.
              final List<SurveyQuestion> ss = new ArrayList<SurveyQuestion>(metadata.size);
              for (int iterI = 0; iterI < metadata.size; ++iterI) {
                SurveyQuestion iterElement = SurveyQuestion.ADAPTER.read(protocol);
                ss.add(iterElement);
              }
              protocol.readListEnd();
              builder.questions(ss);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.MAP) {
              final MapMetadata metadata = protocol.readMapBegin();
              final Map<String, SurveyAnswer> m = new HashMap<String, SurveyAnswer>(metadata.size);
              for (int iterI = 0; iterI < metadata.size; ++iterI) {
                final String mKey = protocol.readString();
                SurveyAnswer mVal = SurveyAnswer.ADAPTER.read(protocol);
                // HashMap.put overwrites, so with a repeated key only the last answer survives.
                // For example, two entries keyed "q1" leave one.
                m.put(mKey, mVal);
              }
              protocol.readMapEnd();
              builder.answers(m);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.MAP) {
              final MapMetadata metadata = protocol.readMapBegin();
              final Map<String, String> m = new HashMap<String, String>(metadata.size);
              for (int iterI = 0; iterI < metadata.size; ++iterI) {
                final String mKey = protocol.readString();
                String mVal = protocol.readString();
                m.put(mKey, mVal);
              }
              protocol.readMapEnd();
              builder.errors(m);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.LIST) {
              final ListMetadata metadata = protocol.readListBegin();
              final List<SurveyButton> ss = new ArrayList<SurveyButton>(metadata.size);
              for (int iterI = 0; iterI < metadata.size; ++iterI) {
                SurveyButton iterElement = SurveyButton.ADAPTER.read(protocol);
                ss.add(iterElement);
              }
              protocol.readListEnd();
              builder.buttons(ss);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.BOOL) {
              builder.refreshAfterAnySubmit(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 14:
            if (field.typeId == TType.BOOL) {
              builder.refreshAfterAnyAuthChange(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.BOOL) {
              builder.ignoreUnsavedChanges(protocol.readBool());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            if (field.typeId == TType.I64) {
              builder.reloadAfterMillis(protocol.readI64());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 12:
            if (field.typeId == TType.I32) {
              builder.maxWidth(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown ids are skipped, so a message from a writer with extra fields still parses.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Any required field that never arrived makes this throw IllegalStateException, after the
      // whole struct has been consumed.
      return builder.build();
    }

    @Override
    public SurveyForm read(Protocol protocol) throws IOException {
      // A fresh Builder per call keeps separate reads from sharing state.
      return read(protocol, new Builder());
    }
  }

  /**
   * Mutable and not thread-safe. The setters return this for chaining. Setters for required fields
   * reject null at once, while setters for optional fields accept null to clear the value.
   */
  public static final class Builder implements StructBuilder<SurveyForm> {
    private String id;

    private String title;

    private String description;

    private String descriptionHtml;

    private List<SurveyQuestion> questions;

    private Map<String, SurveyAnswer> answers;

    private Map<String, String> errors;

    private List<SurveyButton> buttons;

    private Boolean refreshAfterAnySubmit;

    private Boolean refreshAfterAnyAuthChange;

    private Boolean ignoreUnsavedChanges;

    private Long reloadAfterMillis;

    private Integer maxWidth;

    public Builder() {
    }

    /**
     * Copies references, not contents, so the collections stay the source's unmodifiable views. To
     * change a list, pass a new one to the setter instead of mutating the shared one.
     */
    public Builder(SurveyForm source) {
        this.id = source.id;
        this.title = source.title;
        this.description = source.description;
        this.descriptionHtml = source.descriptionHtml;
        this.questions = source.questions;
        this.answers = source.answers;
        this.errors = source.errors;
        this.buttons = source.buttons;
        this.refreshAfterAnySubmit = source.refreshAfterAnySubmit;
        this.refreshAfterAnyAuthChange = source.refreshAfterAnyAuthChange;
        this.ignoreUnsavedChanges = source.ignoreUnsavedChanges;
        this.reloadAfterMillis = source.reloadAfterMillis;
        this.maxWidth = source.maxWidth;
    }
    
    /**
     * Throws NullPointerException on null straight away. A value that was never set is caught
     * later by build() as IllegalStateException instead.
     */
    public Builder id(String id) {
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

    /**
     * Optional. Passing null clears a value copied from a source form.
     */
    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder descriptionHtml(String descriptionHtml) {
      this.descriptionHtml = descriptionHtml;
      return this;
    }

    public Builder questions(List<SurveyQuestion> questions) {
      if (questions == null) {
        throw new NullPointerException("Required field 'questions' cannot be null");
      }
      this.questions = questions;
      return this;
    }

    public Builder answers(Map<String, SurveyAnswer> answers) {
      this.answers = answers;
      return this;
    }

    public Builder errors(Map<String, String> errors) {
      this.errors = errors;
      return this;
    }

    public Builder buttons(List<SurveyButton> buttons) {
      if (buttons == null) {
        throw new NullPointerException("Required field 'buttons' cannot be null");
      }
      this.buttons = buttons;
      return this;
    }

    public Builder refreshAfterAnySubmit(Boolean refreshAfterAnySubmit) {
      this.refreshAfterAnySubmit = refreshAfterAnySubmit;
      return this;
    }

    public Builder refreshAfterAnyAuthChange(Boolean refreshAfterAnyAuthChange) {
      this.refreshAfterAnyAuthChange = refreshAfterAnyAuthChange;
      return this;
    }

    public Builder ignoreUnsavedChanges(Boolean ignoreUnsavedChanges) {
      this.ignoreUnsavedChanges = ignoreUnsavedChanges;
      return this;
    }

    public Builder reloadAfterMillis(Long reloadAfterMillis) {
      this.reloadAfterMillis = reloadAfterMillis;
      return this;
    }

    public Builder maxWidth(Integer maxWidth) {
      this.maxWidth = maxWidth;
      return this;
    }

    @Override
    public SurveyForm build() {
      if (id == null) {
        throw new IllegalStateException("Required field 'id' is missing");
      }
      if (title == null) {
        throw new IllegalStateException("Required field 'title' is missing");
      }
      if (questions == null) {
        throw new IllegalStateException("Required field 'questions' is missing");
      }
      if (buttons == null) {
        throw new IllegalStateException("Required field 'buttons' is missing");
      }
      // The instance's collections wrap the builder's current list and map objects, so changing
      // those objects afterwards also changes the built form.
      return new SurveyForm(this);
    }

    @Override
    public void reset() {
      this.id = null;
      this.title = null;
      this.description = null;
      this.descriptionHtml = null;
      this.questions = null;
      this.answers = null;
      this.errors = null;
      this.buttons = null;
      this.refreshAfterAnySubmit = null;
      this.refreshAfterAnyAuthChange = null;
      this.ignoreUnsavedChanges = null;
      this.reloadAfterMillis = null;
      this.maxWidth = null;
    }
  }

  /**
   * One shared instance is enough because SurveyFormAdapter holds no state. It is used by write()
   * and by any code that reads forms.
   */
  public static final Adapter<SurveyForm, Builder> ADAPTER = new SurveyFormAdapter();

  @Override
  public int describeContents() {
    return 0;
  }
}
