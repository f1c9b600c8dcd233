/*
 * Client side of the Camipro service: each of the six operations wraps its request and callback in
 * a MethodCall subclass and passes it to the base class's enqueue. Each call object writes its
 * arguments as an "args" struct that holds the request in field 1, or holds nothing at all for
 * getCamiproCards. Each one reads back a result struct in which field 0 carries the reply and any
 * other field is skipped. A reply that has no field 0 ends in a ThriftException of kind
 * MISSING_RESULT.
 */
package org.valrivik.plugin.camipro.thrift;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.AsyncClientBase;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.ServiceMethodCallback;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public class CamiproServiceClient extends AsyncClientBase implements CamiproService {
  /**
   * The protocol and the transport listener both go to AsyncClientBase, which owns the connection
   * that every call object writes to and reads from.
   */
  public CamiproServiceClient(Protocol protocol, Listener transportListener) {
    super(protocol, transportListener);
  }

  @Override
  public void getCamiproAccount(CamiproAccountRequest request,
      ServiceMethodCallback<CamiproAccountReply> callback) {
    // A null request throws NullPointerException from the call's constructor, on the caller's
    // thread, before anything is enqueued.
    enqueue(new GetCamiproAccountCall(request, callback));
  }

  @Override
  public void getCamiproCards(ServiceMethodCallback<CamiproCardReply> callback) {
    // This operation takes no request, so its call object carries only the callback.
    enqueue(new GetCamiproCardsCall(callback));
  }

  @Override
  public void blockCamiproCard(CamiproBlockRequest request,
      ServiceMethodCallback<CamiproBlockReply> callback) {
    enqueue(new BlockCamiproCardCall(request, callback));
  }

  @Override
  public void unblockCamiproCard(CamiproBlockRequest request,
      ServiceMethodCallback<CamiproBlockReply> callback) {
    enqueue(new UnblockCamiproCardCall(request, callback));
  }

  @Override
  public void rechargeCamiproAccount(CamiproRechargeRequest request,
      ServiceMethodCallback<CamiproRechargeReply> callback) {
    enqueue(new RechargeCamiproAccountCall(request, callback));
  }

  @Override
  public void transferCamiproCredits(CamiproTransferRequest request,
      ServiceMethodCallback<CamiproTransferReply> callback) {
    enqueue(new TransferCamiproCreditsCall(request, callback));
  }

  /**
   * Carries one getCamiproAccount invocation; the request is kept in a public final field so the
   * same object can be sent later.
   */
  public static final class GetCamiproAccountCall extends MethodCall<CamiproAccountReply> {
    public final CamiproAccountRequest request;

    public GetCamiproAccountCall(CamiproAccountRequest request,
        ServiceMethodCallback<CamiproAccountReply> callback) {
      // Message type 1 is the Thrift CALL type; the method name given here must match the name the
      // server dispatches on.
      super("getCamiproAccount", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      // Type 12 marks a nested struct; the adapter writes the request's own fields and stop
      // marker, and then the outer field is closed.
      protocol.writeFieldBegin("request", 1, (byte) 12);
      CamiproAccountRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproAccountReply receive(Protocol protocol, MessageMetadata metadata) throws
            Exception {
      protocol.readStructBegin();
      CamiproAccountReply result = null;
      // The loop ends at the stop marker (type 0); the reply is taken only from field 0 with
      // struct type.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          // Field 0 is the Thrift success slot. A struct arriving there a second time replaces the
          // first.
          case 0:
            if (field.typeId == 12) {
              result = CamiproAccountReply.ADAPTER.read(protocol);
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
      if (result != null) {
        return result;
      } else {
        // Raised when the loop ends without a struct in field 0, for example when the server sends
        // only fields this reader skips.
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * The call has no arguments, so it holds no request field and needs no null check.
   */
  public static final class GetCamiproCardsCall extends MethodCall<CamiproCardReply> {
    public GetCamiproCardsCall(ServiceMethodCallback<CamiproCardReply> callback) {
      super("getCamiproCards", (byte) 1, callback);
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      // The args struct is empty, just the stop marker, but it must still be written so the server
      // can parse the message.
      protocol.writeStructBegin("args");
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproCardReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CamiproCardReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == 12) {
              // The card list reply is parsed by its own adapter, which reads up to the inner
              // struct's stop marker.
              result = CamiproCardReply.ADAPTER.read(protocol);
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
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Blocks a card; it shares its request and reply types with unblockCamiproCard.
   */
  public static final class BlockCamiproCardCall extends MethodCall<CamiproBlockReply> {
    public final CamiproBlockRequest request;

    public BlockCamiproCardCall(CamiproBlockRequest request,
        ServiceMethodCallback<CamiproBlockReply> callback) {
      // This name alone separates a block from an unblock on the wire, because both send the same
      // request type.
      super("blockCamiproCard", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      CamiproBlockRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproBlockReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CamiproBlockReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == 12) {
              result = CamiproBlockReply.ADAPTER.read(protocol);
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
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Same as BlockCamiproCardCall except for the method name, so the server acts only on the name.
   */
  public static final class UnblockCamiproCardCall extends MethodCall<CamiproBlockReply> {
    public final CamiproBlockRequest request;

    public UnblockCamiproCardCall(CamiproBlockRequest request,
        ServiceMethodCallback<CamiproBlockReply> callback) {
      // Changing this string sends the request to a different server method even though the
      // payload stays the same.
      super("unblockCamiproCard", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      CamiproBlockRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproBlockReply receive(Protocol protocol, MessageMetadata metadata) throws Exception {
      protocol.readStructBegin();
      CamiproBlockReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == 12) {
              result = CamiproBlockReply.ADAPTER.read(protocol);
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
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Sends a CamiproRechargeRequest, whose adapter writes accountId as field 1 and amount as field
   * 2.
   */
  public static final class RechargeCamiproAccountCall extends MethodCall<CamiproRechargeReply> {
    public final CamiproRechargeRequest request;

    public RechargeCamiproAccountCall(CamiproRechargeRequest request,
        ServiceMethodCallback<CamiproRechargeReply> callback) {
      // The request is checked after super() because the superclass constructor has to run first.
      super("rechargeCamiproAccount", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The request came from its Builder or from a Parcel; a request from a Parcel with a null
      // amount would fail inside the adapter's writeDouble.
      CamiproRechargeRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproRechargeReply receive(Protocol protocol, MessageMetadata metadata) throws
            Exception {
      protocol.readStructBegin();
      CamiproRechargeReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 0:
            if (field.typeId == 12) {
              // Only a struct in field 0 counts as a result; field 0 with any other type is
              // skipped, so the call then fails with MISSING_RESULT.
              result = CamiproRechargeReply.ADAPTER.read(protocol);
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
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }

  /**
   * Carries a transferCamiproCredits invocation together with its request.
   */
  public static final class TransferCamiproCreditsCall extends MethodCall<CamiproTransferReply> {
    public final CamiproTransferRequest request;

    public TransferCamiproCreditsCall(CamiproTransferRequest request,
        ServiceMethodCallback<CamiproTransferReply> callback) {
      super("transferCamiproCredits", (byte) 1, callback);
      if (request == null) {
        throw new NullPointerException("request");
      }
      this.request = request;
    }

    @Override
    public void send(Protocol protocol) throws IOException {
      protocol.writeStructBegin("args");
      protocol.writeFieldBegin("request", 1, (byte) 12);
      // The nested request is written by the transfer request's own shared adapter.
      CamiproTransferRequest.ADAPTER.write(protocol, request);
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public CamiproTransferReply receive(Protocol protocol, MessageMetadata metadata) throws
            Exception {
      protocol.readStructBegin();
      CamiproTransferReply result = null;
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          // Any field other than 0, including ids the server adds later, is skipped and never
          // reaches the callback.
          case 0:
            if (field.typeId == 12) {
              result = CamiproTransferReply.ADAPTER.read(protocol);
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
      // A non-null result is returned only after the whole struct, up to its end, has been read,
      // so the protocol is left at the message boundary.
      if (result != null) {
        return result;
      } else {
        throw new ThriftException(ThriftException.Kind.MISSING_RESULT, "Missing result");
      }
    }
  }
}
