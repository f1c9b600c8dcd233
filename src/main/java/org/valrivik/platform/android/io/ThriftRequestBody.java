package org.valrivik.platform.android.io;

import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.MethodCall;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import timber.log.Timber;

/**
 * Request body for thrift requests.
 */
public class ThriftRequestBody<T> extends RequestBody {
	private MethodCall<T> methodCall;
	private int seqNum;

	public ThriftRequestBody(MethodCall<T> methodCall, int seqNum) {
		this.methodCall = methodCall;
		this.seqNum = seqNum;
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse("application/x-thrift");
	}

	@Override
	public void writeTo(BufferedSink bufferedSink) throws IOException {
		BinaryProtocol protocol = BinaryProtocolUtils.createStrict(new SendingTransport(bufferedSink));
		// Thrift message type 1 is a call. Header, arguments and end must be written in this order
		// before the flush.
		protocol.writeMessageBegin(getMethodName(methodCall), (byte) 1, seqNum);
		invokeSend(methodCall, protocol);
		protocol.writeMessageEnd();
		// Without the flush, bytes still buffered in the protocol would never reach the request
		// sink.
		protocol.flush();
	}

	/**
	 * Reads the private field "name" of MethodCall by reflection. Returns null if the field cannot
	 * be read.
	 */
	public static String getMethodName(MethodCall methodCall) {
		try {
			Field nameField = MethodCall.class.getDeclaredField("name");
			nameField.setAccessible(true);
			return (String) nameField.get(methodCall);
		} catch (Exception e) {
			Timber.e(e, "Could not get name of thrift method call");
		}
		return null;
	}

	/**
	 * Calls send, which MethodCall declares protected, on the call whatever its class's access.
	 * A failure is rethrown, so no truncated message is posted.
	 */
	private static void invokeSend(MethodCall methodCall, Protocol protocol) throws IOException {
		try {
			Method sendMethod = MethodCall.class.getDeclaredMethod("send", Protocol.class);
			sendMethod.setAccessible(true);
			sendMethod.invoke(methodCall, protocol);
		} catch (Exception e) {
			throw new IOException("Could not invoke send on thrift method call", e);
		}
	}

	/**
	 * Rethrows any failure, unwrapping an exception thrown inside receive itself (an exception
	 * reply, a missing result), so the caller sees a failed call rather than a null result. Like
	 * send, receive is called through MethodCall's protected declaration.
	 */
	public static <T> T invokeReceive(MethodCall methodCall, Protocol protocol, MessageMetadata metadata) throws Exception {
		try {
			Method receiveMethod = MethodCall.class.getDeclaredMethod("receive", Protocol.class, MessageMetadata.class);
			receiveMethod.setAccessible(true);
			//noinspection unchecked
			return (T) receiveMethod.invoke(methodCall, protocol, metadata);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
