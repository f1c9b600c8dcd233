package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MessageMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in for one plugin's backend service, registered in StubServer by plugin id. A
 * subclass names its Thrift methods with method(...) (request and result ADAPTERs of the app's own
 * generated classes) and may answer raw calls by overriding raw(...). Helpers read the JSON data.
 */
public abstract class PluginService {
    public static final String SCHEME = "pchepvs";

    private static final int VERSION_1 = 0x80010000;
    private static final byte REPLY = 2;
    private static final byte EXCEPTION = 3;

    public interface Handler<Q, R> {
        R handle(Exchange ex, Q request) throws IOException;
    }

    private static class Method<Q, R> {
        final Adapter<Q, ?> request;
        final Adapter<R, ?> result;
        final Handler<Q, R> handler;

        Method(Adapter<Q, ?> request, Adapter<R, ?> result, Handler<Q, R> handler) {
            this.request = request;
            this.result = result;
            this.handler = handler;
        }
    }

    private final String pluginId;
    private final Map<String, Method<?, ?>> methods = new HashMap<>();

    protected PluginService(String pluginId) {
        this.pluginId = pluginId;
    }

    public String pluginId() {
        return pluginId;
    }

    /**
     * Declares a Thrift method: its request is field 1 of the args struct (request adapter null for
     * a method without arguments), its result goes in field 0 of the reply.
     */
    protected <Q, R> void method(String name, Adapter<Q, ?> request, Adapter<R, ?> result, Handler<Q, R> handler) {
        methods.put(name, new Method<>(request, result, handler));
    }

    /** Answers a raw call (GET/POST raw-<pluginId>?...); by default there is none. */
    public Reply raw(Exchange ex) throws IOException {
        return Reply.notFound();
    }

    /** Name of the Thrift method a request body calls. */
    static String methodName(byte[] body) throws IOException {
        return new BinaryProtocol(new StreamTransport(new ByteArrayInputStream(body), null)).readMessageBegin().name;
    }

    /**
     * Reads one call (strict binary message, unframed) from the body, runs it and returns the
     * reply message: REPLY with the result in field 0, or an EXCEPTION for an unknown method.
     */
    Reply thrift(Exchange ex) throws IOException {
        BinaryProtocol in = new BinaryProtocol(new StreamTransport(new ByteArrayInputStream(ex.body), null));
        MessageMetadata message = in.readMessageBegin();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryProtocol out = new BinaryProtocol(new StreamTransport(null, bytes));
        Method<?, ?> method = methods.get(message.name);
        if (method == null) {
            out.writeI32(VERSION_1 | EXCEPTION);
            out.writeString(message.name);
            out.writeI32(message.seqId);
            out.writeStructBegin("TApplicationException");
            out.writeFieldBegin("message", 1, TType.STRING);
            out.writeString("Unknown method " + pluginId + "." + message.name);
            out.writeFieldEnd();
            out.writeFieldBegin("type", 2, TType.I32);
            out.writeI32(1); // UNKNOWN_METHOD
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        } else {
            out.writeI32(VERSION_1 | REPLY);
            out.writeString(message.name);
            out.writeI32(message.seqId);
            writeResult(out, method, ex, readRequest(in, method.request));
        }
        out.writeMessageEnd();
        out.flush();
        return new Reply(200, "application/x-thrift", bytes.toByteArray());
    }

    private static <Q> Q readRequest(BinaryProtocol in, Adapter<Q, ?> adapter) throws IOException {
        Q request = null;
        in.readStructBegin();
        while (true) {
            FieldMetadata field = in.readFieldBegin();
            if (field.typeId == TType.STOP) {
                break;
            }
            if (field.fieldId == 1 && field.typeId == TType.STRUCT && adapter != null) {
                request = adapter.read(in);
            } else {
                ProtocolUtil.skip(in, field.typeId);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        return request;
    }

    @SuppressWarnings("unchecked")
    private static <Q, R> void writeResult(BinaryProtocol out, Method<Q, R> method, Exchange ex, Object request) throws IOException {
        R result = method.handler.handle(ex, (Q) request);
        out.writeStructBegin("result");
        out.writeFieldBegin("success", 0, TType.STRUCT);
        method.result.write(out, result);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    // Data helpers

    /** String value of a key, or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static String str(JsonObject o, String key, String fallback) {
        String s = str(o, key);
        return s != null ? s : fallback;
    }

    public static boolean isTrue(JsonObject o, String key) {
        return Boolean.TRUE.equals(bool(o, key));
    }

    public static Boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    public static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    public static Long number(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    /** The objects of an array value (empty if absent). */
    public static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The first object of an array value whose key has that value, or null. */
    public static JsonObject find(JsonObject o, String arrayKey, String key, String value) {
        for (JsonObject item : objects(o, arrayKey)) {
            if (value != null && value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    /**
     * A text in the caller's language: a plain string, or an object of texts by language code
     * ({"en": ..., "fr": ...}) falling back to "en", then to any.
     */
    public static String text(JsonObject o, String key, String lang) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonObject()) {
            return e.getAsString();
        }
        JsonObject texts = e.getAsJsonObject();
        for (String l : new String[] {lang, "en"}) {
            if (texts.has(l)) {
                return texts.get(l).getAsString();
            }
        }
        return texts.size() == 0 ? null : texts.entrySet().iterator().next().getValue().getAsString();
    }

    /** pchepvs://<pluginId>.plugin.valrivik.org[/<variant>]/<endpoint>. */
    public static String pluginUri(String pluginId, String variant, String endpoint) {
        return SCHEME + "://" + pluginId + ".plugin.valrivik.org/" + (variant != null ? variant + "/" : "") + endpoint;
    }

    /**
     * Platform URI that the app turns into a raw call of a plugin:
     * pchepvs://platform.valrivik.org/fileOverRaw?pluginId=..[&variant=..]&<params>.
     */
    public static String fileOverRaw(String pluginId, String variant, String... params) {
        StringBuilder uri = new StringBuilder(SCHEME + "://platform.valrivik.org/fileOverRaw?pluginId=").append(encode(pluginId));
        if (variant != null) {
            uri.append("&variant=").append(encode(variant));
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            uri.append('&').append(encode(params[i])).append('=').append(encode(params[i + 1]));
        }
        return uri.toString();
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
