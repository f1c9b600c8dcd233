package org.valrivik.platform.android.io;

import android.content.Context;

import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.service.MethodCall;
import com.microsoft.thrifty.service.TMessageType;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.core.ValriVikWorker;

/**
 * A call that goes over raw HTTP instead of Thrift (downloads, uploads, images). It builds its own
 * OkHttp request and parses the response; ObservableRawCall runs it, and the ValriVikHttpClient
 * interceptor points it at <base>[/variant]/raw-<pluginId>, keeping only the query. It extends
 * thrifty's MethodCall so workers bind and look it up like the Thrift calls.
 *
 * @param <Req>  the request object
 * @param <Resp> the result of handleResponse
 */
public abstract class RawMethodCall<Req, Resp> extends MethodCall<Resp> {
    private final Context context;
    private final Req request;

    public RawMethodCall(Context context, Req request) {
        super("raw", TMessageType.CALL, ValriVikWorker.getDummyCallback());
        this.context = context;
        this.request = request;
    }

    public Context getContext() {
        return context;
    }

    public Req getRequest() {
        return request;
    }

    /**
     * May return null when no request can be built, which fails the call.
     */
    public abstract Request buildRequest();

    public abstract Resp handleResponse(Response response) throws IOException;

    @Override
    protected void send(Protocol protocol) throws IOException {
        throw new UnsupportedOperationException("A raw call is not sent over Thrift");
    }

    @Override
    protected Resp receive(Protocol protocol, MessageMetadata metadata) {
        throw new UnsupportedOperationException("A raw call is not received over Thrift");
    }
}
