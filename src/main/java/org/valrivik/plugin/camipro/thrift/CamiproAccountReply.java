/*
 * Holds one account reply as an immutable value and converts it to and from two forms: a Thrift
 * protocol stream and an Android Parcel. Values are collected in the nested Builder, either by
 * hand or by the adapter's read loop, and build() checks that balance, transactions, accountId and
 * allAccounts are set before creating the struct. The adapter writes required fields
 * unconditionally and optional ones only when non-null, so an absent optional field reads back as
 * null. The Parcel path writes all twelve fields in a fixed order and the Parcel constructor reads
 * them back in that same order.
 */
package org.valrivik.plugin.camipro.thrift;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields are public and final, so an instance cannot be changed after construction; to derive a
 * modified copy, load it into a new Builder(struct), change the fields and call build().
 */
@SuppressWarnings("all")
public final class CamiproAccountReply implements Struct, android.os.Parcelable {
  /**
   * One shared adapter instance; it holds no per-call state, so write() and any caller can use it
   * for every instance.
   */
  public static final Adapter<CamiproAccountReply, Builder> ADAPTER = new CamiproAccountReplyAdapter();

  /**
   * Given to Parcel.readValue so that element and enum classes of this package can be resolved
   * when values are unmarshalled.
   */
  private static final ClassLoader CLASS_LOADER = CamiproAccountReply.class.getClassLoader();

  /**
   * Android finds this static field named CREATOR by reflection when it recreates the object from
   * a Parcel.
   */
  public static final android.os.Parcelable.Creator<CamiproAccountReply> CREATOR = new android.os.Parcelable.Creator<CamiproAccountReply>() {
    public CamiproAccountReply[] newArray(int size) {
      return new CamiproAccountReply[size];
    }

    // Delegates to the private Parcel constructor, which must read fields in exactly the order
    // writeToParcel wrote them.
    public CamiproAccountReply createFromParcel(android.os.Parcel _parcel) {
      return new CamiproAccountReply(_parcel);
    }
  };

  /**
   * Balance in account currency
   */
  public final Double balance;

  /**
   * Required: non-null whenever the instance comes from build(), where it is wrapped as a
   * read-only view.
   */
  public final List<CamiproTransaction> transactions;

  /**
   * ID of requested account
   */
  public final String accountId;

  /**
   * List of all accounts (including non-payment)
   */
  public final List<CamiproAccount> allAccounts;

  /**
   * URL of the statistics button, if any
   */
  public final String statsButtonUrl;

  /**
   * Overrides default button for
   * push notification settings, if supported
   */
  public final String notifSettingsButtonUrl;

  /**
   * OrgLDAPDirectoryVariant for recipient search, if transfer enabled
   */
  public final String transferRecipientSearchDirectoryVariant;

  /**
   * Directory ID for recipient search, if transfer enabled
   */
  public final String transferRecipientSearchDirectoryId;

  /**
   * Action buttons
   */
  public final List<CamiproButton> buttons;

  /**
   * Overrides default enable/disable behavior of recharge button
   */
  public final String rechargeButtonOverrideUrl;

  /**
   * URL to open for transfer in webview, if supported
   */
  public final String transferOverrideUrl;

  /**
   * Optional: null when the wire data had no field 1 or when it was never set on the builder.
   */
  public final CamiproStatus status;

  /**
   * Reads twelve values positionally; reordering any line here or in writeToParcel without the
   * other shifts every later field and makes the casts fail or assign wrong values.
   */
  private CamiproAccountReply(android.os.Parcel _parcel) {
    this.balance = (java.lang.Double) _parcel.readValue(CLASS_LOADER);
    this.transactions = (java.util.List<CamiproTransaction>) _parcel.readValue(CLASS_LOADER);
    this.accountId = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.allAccounts = (java.util.List<CamiproAccount>) _parcel.readValue(CLASS_LOADER);
    this.statsButtonUrl = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.notifSettingsButtonUrl = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.transferRecipientSearchDirectoryVariant = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.transferRecipientSearchDirectoryId = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.buttons = (java.util.List<CamiproButton>) _parcel.readValue(CLASS_LOADER);
    this.rechargeButtonOverrideUrl = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.transferOverrideUrl = (java.lang.String) _parcel.readValue(CLASS_LOADER);
    this.status = (org.valrivik.plugin.camipro.thrift.CamiproStatus) _parcel.readValue(CLASS_LOADER);
  }

  /**
   * Only build() calls this, after its required-field checks, so the four required fields are
   * non-null here.
   */
  private CamiproAccountReply(Builder builder) {
    this.balance = builder.balance;
    // Collections.unmodifiableList returns a view, not a copy, so later changes to the list that
    // was handed to the builder remain visible through this field.
    this.transactions = Collections.unmodifiableList(builder.transactions);
    this.accountId = builder.accountId;
    this.allAccounts = Collections.unmodifiableList(builder.allAccounts);
    this.statsButtonUrl = builder.statsButtonUrl;
    this.notifSettingsButtonUrl = builder.notifSettingsButtonUrl;
    this.transferRecipientSearchDirectoryVariant = builder.transferRecipientSearchDirectoryVariant;
    this.transferRecipientSearchDirectoryId = builder.transferRecipientSearchDirectoryId;
    // Guarded because Collections.unmodifiableList throws on null, and buttons is optional.
    this.buttons = builder.buttons == null ? null : Collections.unmodifiableList(builder.buttons);
    this.rechargeButtonOverrideUrl = builder.rechargeButtonOverrideUrl;
    this.transferOverrideUrl = builder.transferOverrideUrl;
    this.status = builder.status;
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Serialization logic lives in the shared adapter so the same code serves both this method and
    // direct ADAPTER.write calls.
    ADAPTER.write(protocol, this);
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel _parcel, int _flags) {
    // Order here defines the Parcel layout; it must stay identical to the read order in the Parcel
    // constructor.
    _parcel.writeValue(this.balance);
    _parcel.writeValue(this.transactions);
    _parcel.writeValue(this.accountId);
    _parcel.writeValue(this.allAccounts);
    _parcel.writeValue(this.statsButtonUrl);
    _parcel.writeValue(this.notifSettingsButtonUrl);
    _parcel.writeValue(this.transferRecipientSearchDirectoryVariant);
    _parcel.writeValue(this.transferRecipientSearchDirectoryId);
    _parcel.writeValue(this.buttons);
    _parcel.writeValue(this.rechargeButtonOverrideUrl);
    _parcel.writeValue(this.transferOverrideUrl);
    _parcel.writeValue(this.status);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    // Each field matches when both references are identical or equals() agrees; required fields
    // are called directly, optional fields are checked for null first, so two nulls count as
    // equal.
    if (other instanceof CamiproAccountReply) {
      CamiproAccountReply o = (CamiproAccountReply) other;
      return (this.balance == o.balance || this.balance.equals(o.balance))
          && (this.transactions == o.transactions || this.transactions.equals(o.transactions))
          && (this.accountId == o.accountId || this.accountId.equals(o.accountId))
          && (this.allAccounts == o.allAccounts || this.allAccounts.equals(o.allAccounts))
          && (this.statsButtonUrl == o.statsButtonUrl || (this.statsButtonUrl != null && this.statsButtonUrl.equals(o.statsButtonUrl)))
          && (this.notifSettingsButtonUrl == o.notifSettingsButtonUrl || (this.notifSettingsButtonUrl != null && this.notifSettingsButtonUrl.equals(o.notifSettingsButtonUrl)))
          && (this.transferRecipientSearchDirectoryVariant == o.transferRecipientSearchDirectoryVariant || (this.transferRecipientSearchDirectoryVariant != null && this.transferRecipientSearchDirectoryVariant.equals(o.transferRecipientSearchDirectoryVariant)))
          && (this.transferRecipientSearchDirectoryId == o.transferRecipientSearchDirectoryId || (this.transferRecipientSearchDirectoryId != null && this.transferRecipientSearchDirectoryId.equals(o.transferRecipientSearchDirectoryId)))
          && (this.buttons == o.buttons || (this.buttons != null && this.buttons.equals(o.buttons)))
          && (this.rechargeButtonOverrideUrl == o.rechargeButtonOverrideUrl || (this.rechargeButtonOverrideUrl != null && this.rechargeButtonOverrideUrl.equals(o.rechargeButtonOverrideUrl)))
          && (this.transferOverrideUrl == o.transferOverrideUrl || (this.transferOverrideUrl != null && this.transferOverrideUrl.equals(o.transferOverrideUrl)))
          && (this.status == o.status || (this.status != null && this.status.equals(o.status)));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in the field's hash
    // and multiplies by a fixed constant; a null optional field XORs in 0, so it changes the
    // result only through the multiply.
    int hashCode = 0x01000193;
    hashCode = ((hashCode ^ balance.hashCode()) * 0x811C9DC5);
    hashCode = ((hashCode ^ transactions.hashCode()) * 0x811C9DC5);
    hashCode = ((hashCode ^ accountId.hashCode()) * 0x811C9DC5);
    hashCode = ((hashCode ^ allAccounts.hashCode()) * 0x811C9DC5);
    // Optional fields from here on split the XOR and multiply into two statements so a null can
    // contribute 0.
    hashCode ^= (statsButtonUrl == null) ? 0 : statsButtonUrl.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (notifSettingsButtonUrl == null) ? 0 : notifSettingsButtonUrl.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (transferRecipientSearchDirectoryVariant == null) ? 0 : transferRecipientSearchDirectoryVariant.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (transferRecipientSearchDirectoryId == null) ? 0 : transferRecipientSearchDirectoryId.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (buttons == null) ? 0 : buttons.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (rechargeButtonOverrideUrl == null) ? 0 : rechargeButtonOverrideUrl.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (transferOverrideUrl == null) ? 0 : transferOverrideUrl.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    hashCode ^= (status == null) ? 0 : status.hashCode();
    hashCode = (hashCode * 0x811C9DC5);
    return hashCode;
  }

  @Override
  public String toString() {
    // Lists all twelve fields in declaration order; null fields print as the text "null" through
    // string concatenation.
    return "CamiproAccountReply{"
        + "balance=" + balance + ", "
        + "transactions=" + transactions + ", "
        + "accountId=" + accountId + ", "
        + "allAccounts=" + allAccounts + ", "
        + "statsButtonUrl=" + statsButtonUrl + ", "
        + "notifSettingsButtonUrl=" + notifSettingsButtonUrl + ", "
        + "transferRecipientSearchDirectoryVariant=" + transferRecipientSearchDirectoryVariant + ", "
        + "transferRecipientSearchDirectoryId=" + transferRecipientSearchDirectoryId + ", "
        + "buttons=" + buttons + ", "
        + "rechargeButtonOverrideUrl=" + rechargeButtonOverrideUrl + ", "
        + "transferOverrideUrl=" + transferOverrideUrl + ", "
        + "status=" + status
        + "}";
  }

  /**
   * Converts between the struct and the Thrift protocol; read fills a Builder field by field and
   * write emits fields by numeric ID.
   */
  private static final class CamiproAccountReplyAdapter implements Adapter<CamiproAccountReply, Builder> {
    @Override
    public CamiproAccountReply read(Protocol protocol) throws IOException {
      // Starts from an empty builder, so only fields present in the stream are set before build().
      return read(protocol, new Builder());
    }

    @Override
    public CamiproAccountReply read(Protocol protocol, Builder builder) throws IOException {
      // Reads fields until a STOP marker; fields may arrive in any order because each is
      // dispatched on its ID rather than its position.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        // Field IDs: 1 status, 2 balance, 3 transactions, 4 accountId, 5 allAccounts, 6
        // rechargeButtonOverrideUrl, 7 statsButtonUrl, 8 transferOverrideUrl, 9
        // notifSettingsButtonUrl, 10 and 11 the two recipient-search strings, 12 buttons.
        switch (field.fieldId) {
          case 1:
          if (field.typeId == TType.I32) {
            int value = protocol.readI32();
            // An integer with no matching constant aborts the whole read with a protocol error
            // instead of leaving status null.
            CamiproStatus enumValue = CamiproStatus.findByValue(value);
            if (enumValue != null) {
              builder.status(enumValue);
            } else {
              throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type CamiproStatus: " + value);
            }
          } else {
            // A known ID carrying an unexpected wire type is skipped, leaving that builder field
            // unchanged, so a builder passed in keeps any earlier value.
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 2:
          if (field.typeId == TType.DOUBLE) {
            Double balance = protocol.readDouble();
            builder.balance(balance);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 3:
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            // The list is pre-sized from the declared count; for a count of 3 it reads exactly
            // three transaction structs through the element adapter, then closes the list.
            List<CamiproTransaction> transactions = new ArrayList<CamiproTransaction>(listMetadata.size);
            for (int i = 0; i < listMetadata.size; i++) {
              CamiproTransaction listItem = CamiproTransaction.ADAPTER.read(protocol);
              transactions.add(listItem);
            }
            protocol.readListEnd();
            builder.transactions(transactions);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 4:
          if (field.typeId == TType.STRING) {
            String accountId = protocol.readString();
            builder.accountId(accountId);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 5:
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            List<CamiproAccount> allAccounts = new ArrayList<CamiproAccount>(listMetadata.size);
            for (int i = 0; i < listMetadata.size; i++) {
              CamiproAccount listItem = CamiproAccount.ADAPTER.read(protocol);
              allAccounts.add(listItem);
            }
            protocol.readListEnd();
            builder.allAccounts(allAccounts);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 6:
          if (field.typeId == TType.STRING) {
            String rechargeButtonOverrideUrl = protocol.readString();
            builder.rechargeButtonOverrideUrl(rechargeButtonOverrideUrl);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 7:
          if (field.typeId == TType.STRING) {
            String statsButtonUrl = protocol.readString();
            builder.statsButtonUrl(statsButtonUrl);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 8:
          if (field.typeId == TType.STRING) {
            String transferOverrideUrl = protocol.readString();
            builder.transferOverrideUrl(transferOverrideUrl);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 9:
          if (field.typeId == TType.STRING) {
            String notifSettingsButtonUrl = protocol.readString();
            builder.notifSettingsButtonUrl(notifSettingsButtonUrl);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 10:
          if (field.typeId == TType.STRING) {
            String transferRecipientSearchDirectoryVariant = protocol.readString();
            builder.transferRecipientSearchDirectoryVariant(transferRecipientSearchDirectoryVariant);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 11:
          if (field.typeId == TType.STRING) {
            String transferRecipientSearchDirectoryId = protocol.readString();
            builder.transferRecipientSearchDirectoryId(transferRecipientSearchDirectoryId);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          case 12:
          if (field.typeId == TType.LIST) {
            ListMetadata listMetadata = protocol.readListBegin();
            List<CamiproButton> buttons = new ArrayList<CamiproButton>(listMetadata.size);
            for (int i = 0; i < listMetadata.size; i++) {
              CamiproButton listItem = CamiproButton.ADAPTER.read(protocol);
              buttons.add(listItem);
            }
            protocol.readListEnd();
            builder.buttons(buttons);
          } else {
            ProtocolUtil.skip(protocol, field.typeId);
          }
          break;
          // Unknown field IDs are skipped, so data with extra fields still reads without error.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        // Closes each field after its value is consumed or skipped, keeping the protocol aligned
        // for the next readFieldBegin.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // Throws IllegalStateException if the stream lacked any of fields 2, 3, 4 or 5, or if they
      // were skipped for having the wrong type.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, CamiproAccountReply struct) throws IOException {
      // Fields are written in declaration order, not ID order; this is harmless because the reader
      // dispatches on ID.
      protocol.writeStructBegin("CamiproAccountReply");
      // The four required fields are written without null checks, relying on build() having
      // guaranteed they are set.
      protocol.writeFieldBegin("balance", 2, TType.DOUBLE);
      protocol.writeDouble(struct.balance);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("transactions", 3, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.transactions.size());
      for (CamiproTransaction _item : struct.transactions) {
        CamiproTransaction.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("accountId", 4, TType.STRING);
      protocol.writeString(struct.accountId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("allAccounts", 5, TType.LIST);
      protocol.writeListBegin(TType.STRUCT, struct.allAccounts.size());
      for (CamiproAccount _item : struct.allAccounts) {
        CamiproAccount.ADAPTER.write(protocol, _item);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      // Optional fields are written only when non-null, so a null value is simply absent from the
      // output and reads back as null.
      if (struct.statsButtonUrl != null) {
        protocol.writeFieldBegin("statsButtonUrl", 7, TType.STRING);
        protocol.writeString(struct.statsButtonUrl);
        protocol.writeFieldEnd();
      }
      if (struct.notifSettingsButtonUrl != null) {
        protocol.writeFieldBegin("notifSettingsButtonUrl", 9, TType.STRING);
        protocol.writeString(struct.notifSettingsButtonUrl);
        protocol.writeFieldEnd();
      }
      if (struct.transferRecipientSearchDirectoryVariant != null) {
        protocol.writeFieldBegin("transferRecipientSearchDirectoryVariant", 10, TType.STRING);
        protocol.writeString(struct.transferRecipientSearchDirectoryVariant);
        protocol.writeFieldEnd();
      }
      if (struct.transferRecipientSearchDirectoryId != null) {
        protocol.writeFieldBegin("transferRecipientSearchDirectoryId", 11, TType.STRING);
        protocol.writeString(struct.transferRecipientSearchDirectoryId);
        protocol.writeFieldEnd();
      }
      if (struct.buttons != null) {
        protocol.writeFieldBegin("buttons", 12, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.buttons.size());
        for (CamiproButton _item : struct.buttons) {
          CamiproButton.ADAPTER.write(protocol, _item);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.rechargeButtonOverrideUrl != null) {
        protocol.writeFieldBegin("rechargeButtonOverrideUrl", 6, TType.STRING);
        protocol.writeString(struct.rechargeButtonOverrideUrl);
        protocol.writeFieldEnd();
      }
      if (struct.transferOverrideUrl != null) {
        protocol.writeFieldBegin("transferOverrideUrl", 8, TType.STRING);
        protocol.writeString(struct.transferOverrideUrl);
        protocol.writeFieldEnd();
      }
      if (struct.status != null) {
        protocol.writeFieldBegin("status", 1, TType.I32);
        // The enum travels as its integer value, which read maps back through
        // CamiproStatus.findByValue.
        protocol.writeI32(struct.status.value);
        protocol.writeFieldEnd();
      }
      // The STOP marker ends the struct; the reader's loop breaks on it.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Mutable accumulator for one reply; setters return this for chaining, and build() can be called
   * repeatedly, each call producing a new struct from the current values.
   */
  public static final class Builder implements StructBuilder<CamiproAccountReply> {
    private Double balance;

    private List<CamiproTransaction> transactions;

    private String accountId;

    private List<CamiproAccount> allAccounts;

    private String statsButtonUrl;

    private String notifSettingsButtonUrl;

    private String transferRecipientSearchDirectoryVariant;

    private String transferRecipientSearchDirectoryId;

    private List<CamiproButton> buttons;

    private String rechargeButtonOverrideUrl;

    private String transferOverrideUrl;

    private CamiproStatus status;

    public Builder() {
    }

    /**
     * Copies references, so the lists it holds are the struct's read-only views; replace them with
     * new lists instead of modifying them.
     */
    public Builder(CamiproAccountReply struct) {
      this.balance = struct.balance;
      this.transactions = struct.transactions;
      this.accountId = struct.accountId;
      this.allAccounts = struct.allAccounts;
      this.statsButtonUrl = struct.statsButtonUrl;
      this.notifSettingsButtonUrl = struct.notifSettingsButtonUrl;
      this.transferRecipientSearchDirectoryVariant = struct.transferRecipientSearchDirectoryVariant;
      this.transferRecipientSearchDirectoryId = struct.transferRecipientSearchDirectoryId;
      this.buttons = struct.buttons;
      this.rechargeButtonOverrideUrl = struct.rechargeButtonOverrideUrl;
      this.transferOverrideUrl = struct.transferOverrideUrl;
      this.status = struct.status;
    }

    /**
     * Balance in account currency
     */
    public Builder balance(Double balance) {
      // Setters for the four required fields reject null immediately, so a required field can only
      // become null again through reset().
      if (balance == null) {
        throw new NullPointerException("Required field 'balance' cannot be null");
      }
      this.balance = balance;
      return this;
    }

    public Builder transactions(List<CamiproTransaction> transactions) {
      if (transactions == null) {
        throw new NullPointerException("Required field 'transactions' cannot be null");
      }
      this.transactions = transactions;
      return this;
    }

    /**
     * ID of requested account
     */
    public Builder accountId(String accountId) {
      if (accountId == null) {
        throw new NullPointerException("Required field 'accountId' cannot be null");
      }
      this.accountId = accountId;
      return this;
    }

    /**
     * List of all accounts (including non-payment)
     */
    public Builder allAccounts(List<CamiproAccount> allAccounts) {
      if (allAccounts == null) {
        throw new NullPointerException("Required field 'allAccounts' cannot be null");
      }
      this.allAccounts = allAccounts;
      return this;
    }

    /**
     * URL of the statistics button, if any
     */
    public Builder statsButtonUrl(String statsButtonUrl) {
      // Optional setters accept null, which clears the value so the field is left out when
      // written.
      this.statsButtonUrl = statsButtonUrl;
      return this;
    }

    /**
     * Overrides default button for
     * push notification settings, if supported
     */
    public Builder notifSettingsButtonUrl(String notifSettingsButtonUrl) {
      this.notifSettingsButtonUrl = notifSettingsButtonUrl;
      return this;
    }

    /**
     * OrgLDAPDirectoryVariant for recipient search, if transfer enabled
     */
    public Builder transferRecipientSearchDirectoryVariant(String transferRecipientSearchDirectoryVariant) {
      this.transferRecipientSearchDirectoryVariant = transferRecipientSearchDirectoryVariant;
      return this;
    }

    /**
     * Directory ID for recipient search, if transfer enabled
     */
    public Builder transferRecipientSearchDirectoryId(String transferRecipientSearchDirectoryId) {
      this.transferRecipientSearchDirectoryId = transferRecipientSearchDirectoryId;
      return this;
    }

    /**
     * Action buttons
     */
    public Builder buttons(List<CamiproButton> buttons) {
      this.buttons = buttons;
      return this;
    }

    /**
     * Overrides default enable/disable behavior of recharge button
     */
    public Builder rechargeButtonOverrideUrl(String rechargeButtonOverrideUrl) {
      this.rechargeButtonOverrideUrl = rechargeButtonOverrideUrl;
      return this;
    }

    /**
     * URL to open for transfer in webview, if supported
     */
    public Builder transferOverrideUrl(String transferOverrideUrl) {
      this.transferOverrideUrl = transferOverrideUrl;
      return this;
    }

    /**
     * Accepts null, which leaves status out of the written output.
     */
    public Builder status(CamiproStatus status) {
      this.status = status;
      return this;
    }

    @Override
    public void reset() {
      // Clears every field; build() then fails until balance, transactions, accountId and
      // allAccounts are set again.
      this.balance = null;
      this.transactions = null;
      this.accountId = null;
      this.allAccounts = null;
      this.statsButtonUrl = null;
      this.notifSettingsButtonUrl = null;
      this.transferRecipientSearchDirectoryVariant = null;
      this.transferRecipientSearchDirectoryId = null;
      this.buttons = null;
      this.rechargeButtonOverrideUrl = null;
      this.transferOverrideUrl = null;
      this.status = null;
    }

    @Override
    public CamiproAccountReply build() {
      // Checks run in declaration order, so with several required fields missing the exception
      // names the first one, balance before transactions, and so on.
      if (balance == null) {
        throw new IllegalStateException("Required field 'balance' is missing");
      }
      if (transactions == null) {
        throw new IllegalStateException("Required field 'transactions' is missing");
      }
      if (accountId == null) {
        throw new IllegalStateException("Required field 'accountId' is missing");
      }
      if (allAccounts == null) {
        throw new IllegalStateException("Required field 'allAccounts' is missing");
      }
      return new CamiproAccountReply(this);
    }
  }
}
