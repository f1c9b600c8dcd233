package org.valrivik.platform.android.io;

import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.TMessageType;

import org.junit.Test;
import org.valrivik.platform.android.core.ValriVikWorker;

import java.io.IOException;

import okio.Buffer;

import static org.junit.Assert.assertEquals;

/** The Thrift request body sends a call and reads its reply through MethodCall's own send and receive. */
public class ThriftRequestBodyTest {
	/** A call whose class is private and whose send and receive stay protected, as MethodCall declares them. */
	private static final class PrivateCall extends MethodCall<String> {
		PrivateCall() {
			super("echo", TMessageType.CALL, ValriVikWorker.getDummyCallback());
		}

		@Override
		protected void send(Protocol protocol) throws IOException {
			protocol.writeString("ping");
		}

		@Override
		protected String receive(Protocol protocol, MessageMetadata metadata) throws IOException {
			return metadata.name + ":" + protocol.readString();
		}
	}

	@Test
	public void callOfAPrivateClassIsSentAndItsReplyRead() throws Exception {
		Buffer wire = new Buffer();
		new ThriftRequestBody<>(new PrivateCall(), 0).writeTo(wire);
		BinaryProtocol protocol = BinaryProtocolUtils.createStrict(new ReceivingTransport(wire.inputStream()));
		assertEquals("echo:ping", ThriftRequestBody.invokeReceive(new PrivateCall(), protocol, protocol.readMessageBegin()));
	}
}
