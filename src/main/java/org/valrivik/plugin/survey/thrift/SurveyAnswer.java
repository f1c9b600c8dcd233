/*
 * An immutable Thrift struct that holds one question's list of answer strings and can also be
 * passed through an Android Parcel. Instances come from the Builder, which rejects a null list,
 * from the adapter's read, which goes through the Builder, or from a Parcel. The adapter writes
 * field 1 as a list of strings. On read it skips unknown fields and field 1 with an unexpected
 * type, and building fails when field 1 never appears.
 */
package org.valrivik.plugin.survey.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the student's answer
 */
public final class SurveyAnswer implements Struct, Parcelable {
 /**
  * Passed to Parcel.readValue so the list can be restored from the parcel.
  */
 private static final ClassLoader CLASS_LOADER = SurveyAnswer.class.getClassLoader();
 public static final Parcelable.Creator<SurveyAnswer> CREATOR = new Parcelable.Creator<SurveyAnswer>() {
     @Override
     public SurveyAnswer createFromParcel(Parcel in) {
         return new SurveyAnswer(in);
     }

     @Override
     public SurveyAnswer[] newArray(int size) {
         return new SurveyAnswer[size];
     }
 };

 /**
  * Stateless, so one shared instance serves every read and write.
  */
 public static final Adapter<SurveyAnswer, Builder> ADAPTER = new SurveyAnswerAdapter();

 /**
   * List of answers corresponding to the question
   * <p>
   * Each string corresponds to the id of a vectorTuple
   * present in the surveyQuestion parent. For a QuestionType
   * such as TEXT and PARAGRAPH, the string is the answer
   */
 public final List<String> answers;

 private SurveyAnswer(Parcel in) {
     // Reads back the list that writeToParcel wrote with writeValue; the cast is unchecked.
     this.answers = (List<String>) in.readValue(CLASS_LOADER);
 }

 private SurveyAnswer(Builder builder) {
   // An unmodifiable view, not a copy: callers cannot change the list through this struct, but
   // changes to the list given to the builder still show through.
   this.answers = Collections.unmodifiableList(builder.answers);
 }

 @Override
 public void writeToParcel(Parcel dest, int flags) {
     dest.writeValue(this.answers);
 }

 @Override
 public int describeContents() {
     return 0;
 }

 @Override
 public boolean equals(Object other) {
   if (this == other) {
     return true;
   }

   if (other == null) {
     return false;
   }

   if (!(other instanceof SurveyAnswer)) {
     return false;
   }

   SurveyAnswer that = (SurveyAnswer) other;
   // Reference identity is checked first, then element-wise list equality.
   return this.answers == that.answers
       || this.answers.equals(that.answers);
 }

 @Override
 public int hashCode() {
   // The list hash is XORed into a fixed seed and then multiplied by a second constant, so equal
   // lists give equal codes, consistent with equals.
   int code = 16777619;
   code ^= this.answers.hashCode();
   code *= 0x811c9dc5;
   return code;
 }

 @Override
 public String toString() {
   StringBuilder builder = new StringBuilder("SurveyAnswer{");
   builder.append("answers=");
   builder.append(this.answers);
   builder.append("}");
   return builder.toString();
 }

 @Override
 public void write(Protocol protocol) throws IOException {
   ADAPTER.write(protocol, this);
 }

 private static final class SurveyAnswerAdapter implements Adapter<SurveyAnswer, Builder> {
   @Override
   public void write(Protocol protocol, SurveyAnswer struct) throws IOException {
     // Writes field 1 with a list header giving the element count, then each string, then the stop
     // marker that read waits for.
     protocol.writeStructBegin("SurveyAnswer");
     // 15: list, 11: string
     protocol.writeFieldBegin("answers", 1, (byte) 15);
     protocol.writeListBegin((byte) 11, struct.answers.size());
     for (String elem0 : struct.answers) {
       protocol.writeString(elem0);
     }
     protocol.writeListEnd();
     protocol.writeFieldEnd();
     protocol.writeFieldStop();
     protocol.writeStructEnd();
   }

   @Override
   public SurveyAnswer read(Protocol protocol, Builder builder) throws IOException {
     protocol.readStructBegin();
     // Loops until the stop marker; fields other than field 1, or field 1 with another type, are
     // skipped, so data with extra fields can still be read.
     while (true) {
       FieldMetadata field = protocol.readFieldBegin();
       // 0: stop
       if (field.typeId == 0) {
         break;
       }
       switch (field.fieldId) {
         case 1:
           if (field.typeId == 15) {
             ListMetadata metadata = protocol.readListBegin();
             // Presized from the list header's element count.
             List<String> list0 = new ArrayList<String>(metadata.size);
             for (int i0 = 0; i0 < metadata.size; i0++) {
               String elem1 = protocol.readString();
               list0.add(elem1);
             }
             protocol.readListEnd();
             builder.answers(list0);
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
     // Throws IllegalStateException if the stream contained no usable field 1.
     return builder.build();
   }

   @Override
   public SurveyAnswer read(Protocol protocol) throws IOException {
     return read(protocol, new Builder());
   }
 }

 public static final class Builder implements StructBuilder<SurveyAnswer> {
   private List<String> answers;

   public Builder() {
   }

   public Builder(SurveyAnswer struct) {
     // Shares the struct's list reference rather than copying it.
     this.answers = struct.answers;
   }

   /**
     * List of answers corresponding to the question
     * <p>
     * Each string corresponds to the id of a vectorTuple
     * present in the surveyQuestion parent. For a QuestionType
     * such as TEXT and PARAGRAPH, the string is the answer
     */
   public Builder answers(List<String> answers) {
     // A null list is rejected at once instead of at build time.
     if (answers == null) {
       throw new NullPointerException("Required field 'answers' cannot be null");
     }
     this.answers = answers;
     return this;
   }

   @Override
   public SurveyAnswer build() {
     if (answers == null) {
         throw new IllegalStateException("Required field 'answers' is missing");
     }
     return new SurveyAnswer(this);
   }

   @Override
   public void reset() {
     // After a reset, build fails until answers is set again.
     this.answers = null;
   }
 }
}
