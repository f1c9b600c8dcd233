/*
 * Reads and rewrites the "cloudprint" section that the store holds, instead of reaching a live
 * print service. Uploads, printed jobs, charges and recharges are written back into that same
 * section, so later calls that read it see those changes. An uploaded file's content is never
 * examined: only its name, type and byte length are used.
 */
package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigRequest;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigResponse;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintPrinter;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintStatusCode;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountBalanceResponse;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransaction;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransferRequest;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransferResponse;
import org.valrivik.plugin.cloudprint.thrift.PrintDocumentRequest;
import org.valrivik.plugin.cloudprint.thrift.PrintDocumentResponse;
import org.valrivik.plugin.cloudprint.thrift.PrintPreviewDocumentResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the print service, over the "cloudprint" object of the data file: the printing
 * options, the documents (uploads get a new id and take the page count and password of the data's
 * document of the same name), print and preview with the password, size and format checks, the
 * jobs printed (kept in "jobs", charged to the print account at "pageCost" a page), the page
 * thumbnails, and each user's personal and print accounts with the transfer between them. Every
 * call needs a session.
 */
public class CloudprintStub extends PluginService {

    public CloudprintStub() {
        super("cloudprint");
        method("getAvailableConfig", CloudPrintAvailableConfigRequest.ADAPTER, CloudPrintAvailableConfigResponse.ADAPTER, this::getAvailableConfig);
        method("printDocument", PrintDocumentRequest.ADAPTER, PrintDocumentResponse.ADAPTER,
                (ex, request) -> new PrintDocumentResponse.Builder().statusCode(print(ex, request, false)).build());
        method("printPreview", PrintDocumentRequest.ADAPTER, PrintPreviewDocumentResponse.ADAPTER, this::printPreview);
        method("getAccountBalance", null, PrintAccountBalanceResponse.ADAPTER, (ex, none) -> getAccountBalance(ex));
        method("rechargeAccount", PrintAccountTransferRequest.ADAPTER, PrintAccountTransferResponse.ADAPTER, this::rechargeAccount);
    }

    private CloudPrintAvailableConfigResponse getAvailableConfig(Exchange ex, CloudPrintAvailableConfigRequest request) {
        ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        List<CloudPrintPrinter> printers = new ArrayList<>();
        for (JsonObject p : objects(d, "printers")) {
            printers.add(new CloudPrintPrinter.Builder().id(str(p, "id")).name(str(p, "name")).build());
        }
        Map<String, String> defaults = new LinkedHashMap<>();
        if (d.has("defaultConfigs")) {
            for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("defaultConfigs").entrySet()) {
                defaults.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return new CloudPrintAvailableConfigResponse.Builder()
                .availableConfigs(strings(d, "availableConfigs"))
                .allowedMimeTypes(d.has("allowedMimeTypes") ? strings(d, "allowedMimeTypes") : null)
                .supportedFormatsHelpString(str(d, "supportedFormatsHelpString"))
                .maxUploadFileSize(number(d, "maxUploadFileSize"))
                .printPreviewEnabled(isTrue(d, "printPreviewEnabled"))
                .printer(str(d, "printer", ""))
                .printerOnTapUrl(str(d, "printerOnTapUrl"))
                .defaultConfigs(defaults)
                .printers(printers.isEmpty() ? null : printers)
                .build();
    }

    private PrintPreviewDocumentResponse printPreview(Exchange ex, PrintDocumentRequest request) {
        CloudPrintStatusCode status = print(ex, request, true);
        return new PrintPreviewDocumentResponse.Builder().statusCode(status)
                .numberOfPages(status == CloudPrintStatusCode.OK ? pages(document(ex, request.documentId)) : null)
                .build();
    }

    /**
     * Checks the document (its password, size and format), then for a print records the job and
     * charges it.
     */
    private CloudPrintStatusCode print(Exchange ex, PrintDocumentRequest request, boolean preview) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        JsonObject doc = document(ex, request.documentId);
        String password = str(doc, "password");
        if (password != null && !password.equals(request.decryptionPassword)) {
            return CloudPrintStatusCode.DECRYPTION_PASSWORD_REQUIRED;
        }
        Long max = number(d, "maxUploadFileSize");
        if (max != null && number(doc, "size") != null && number(doc, "size") > max) {
            return CloudPrintStatusCode.FILE_TOO_BIG;
        }
        if (d.has("allowedMimeTypes") && str(doc, "type") != null && !strings(d, "allowedMimeTypes").contains(str(doc, "type"))) {
            return CloudPrintStatusCode.UNSUPPORTED_FILE_FORMAT;
        }
        if (preview) {
            return CloudPrintStatusCode.OK;
        }
        int from = request.pageSelection != null && request.pageSelection.pageFrom != null ? request.pageSelection.pageFrom : 1;
        int to = request.pageSelection != null && request.pageSelection.pageTo != null ? request.pageSelection.pageTo : pages(doc);
        int copies = request.multipleCopies != null ? request.multipleCopies.numberOfCopies : 1;
        int sheets = Math.max(0, Math.min(to, pages(doc)) - from + 1) * copies;

        JsonObject job = new JsonObject();
        job.addProperty("user", user);
        job.addProperty("documentId", request.documentId);
        job.addProperty("name", str(doc, "name"));
        job.addProperty("pages", sheets);
        job.addProperty("printerId", request.printerId);
        job.addProperty("copies", copies);
        job.addProperty("pageFrom", from);
        job.addProperty("pageTo", to);
        job.addProperty("color", String.valueOf(request.colorConfig));
        job.addProperty("doubleSided", String.valueOf(request.doubleSided));
        job.addProperty("orientation", String.valueOf(request.orientation));
        job.addProperty("paperSize", String.valueOf(request.paperSize));
        job.addProperty("multiPage", request.multiPageConfig == null ? "null"
                : request.multiPageConfig.nbPagesPerSheet + " " + request.multiPageConfig.layout);
        job.addProperty("stapling", String.valueOf(request.staplingConfig));
        job.addProperty("holePunching", String.valueOf(request.holePunchingConfig));
        job.addProperty("booklet", String.valueOf(request.bookletConfig));
        array(d, "jobs").add(job);

        double cost = sheets * (d.has("pageCost") ? d.get("pageCost").getAsDouble() : 0);
        if (cost > 0) {
            JsonObject account = account(d, user);
            account.addProperty("printBalance", amount(account, "printBalance") - cost);
            addTransaction(account, "Print: " + str(doc, "name"), sheets + " pages", -cost);
        }
        return CloudPrintStatusCode.OK;
    }

    private PrintAccountBalanceResponse getAccountBalance(Exchange ex) {
        JsonObject account = account(ex.store.section(pluginId()), ex.requireSession(pluginId()));
        List<PrintAccountTransaction> transactions = new ArrayList<>();
        for (JsonObject t : objects(account, "transactions")) {
            transactions.add(new PrintAccountTransaction.Builder().title(str(t, "title")).subtitle(str(t, "subtitle"))
                    .amount(amount(t, "amount")).timestamp(number(t, "timestamp") != null ? number(t, "timestamp") : 0L).build());
        }
        return new PrintAccountBalanceResponse.Builder()
                .statusCode(CloudPrintStatusCode.OK)
                .personalBalance(amount(account, "personalBalance"))
                .printBalance(amount(account, "printBalance"))
                .transactions(transactions)
                .rechargeButtonOverrideUrl(str(account, "rechargeButtonOverrideUrl"))
                .build();
    }

    /**
     * Moves the amount (in print account units) to the print account, taking amount /
     * "creditsPerCurrencyUnit" from the personal account. A transfer over the personal balance is
     * refused with a non-OK status (the service has no code of its own for it: 450) and a message.
     */
    private PrintAccountTransferResponse rechargeAccount(Exchange ex, PrintAccountTransferRequest request) {
        JsonObject d = ex.store.section(pluginId());
        JsonObject account = account(d, ex.requireSession(pluginId()));
        double ratio = d.has("creditsPerCurrencyUnit") ? d.get("creditsPerCurrencyUnit").getAsDouble() : 1;
        double debit = request.amount / ratio;
        if (request.amount <= 0 || debit > amount(account, "personalBalance")) {
            return new PrintAccountTransferResponse.Builder().statusCode(CloudPrintStatusCode.UNSUPPORTED_FILE_FORMAT)
                    .errorMessage(str(d, "refusedTransferMessage", "The personal account cannot cover this transfer.")).build();
        }
        account.addProperty("personalBalance", amount(account, "personalBalance") - debit);
        account.addProperty("printBalance", amount(account, "printBalance") + request.amount);
        String reference = "T" + (objects(account, "transactions").size() + 1);
        addTransaction(account, "Recharge", reference, request.amount);
        return new PrintAccountTransferResponse.Builder().statusCode(CloudPrintStatusCode.OK).reference(reference).build();
    }

    /**
     * Uploads (POST, action "upload"): the file becomes a new document, whose id is the reply.
     * Thumbnails (action "get_thumbnail", document_id, page from 0): the document's "thumbnails"
     * by page, else the data's "thumbnail", else page.png. Without a session: 407.
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        if (ex.username() == null) {
            return Reply.status(407);
        }
        JsonObject d = ex.store.section(pluginId());
        switch (String.valueOf(ex.param("action"))) {
            case "upload": {
                if (ex.files.isEmpty()) {
                    return Reply.status(400);
                }
                Store.Upload upload = ex.files.get(0);
                ex.store.keepUpload(pluginId(), upload);
                long id = 1000;
                for (JsonObject doc : objects(d, "documents")) {
                    id = Math.max(id, number(doc, "id") != null ? number(doc, "id") : 0);
                }
                JsonObject same = find(d, "documents", "name", upload.fileName);
                JsonObject doc = new JsonObject();
                doc.addProperty("id", id + 1);
                doc.addProperty("name", upload.fileName);
                doc.addProperty("type", upload.contentType);
                doc.addProperty("size", upload.bytes.length);
                doc.addProperty("pages", same != null ? pages(same) : 1);
                doc.addProperty("password", str(same, "password"));
                if (same != null && same.has("thumbnails")) {
                    doc.add("thumbnails", same.get("thumbnails"));
                }
                array(d, "documents").add(doc);
                return Reply.text("text/plain", "" + (id + 1));
            }
            case "get_thumbnail": {
                JsonObject doc = find(d, "documents", "id", ex.param("document_id"));
                int page = Integer.parseInt(String.valueOf(ex.param("page")));
                if (doc == null || page < 0 || page >= pages(doc)) {
                    return Reply.notFound();
                }
                List<String> thumbnails = new ArrayList<>(strings(doc, "thumbnails"));
                String name = page < thumbnails.size() ? thumbnails.get(page) : str(d, "thumbnail", "page.png");
                return Reply.file(ex.store.file(name));
            }
            default:
                return Reply.notFound();
        }
    }

    private JsonObject document(Exchange ex, long id) {
        JsonObject doc = find(ex.store.section(pluginId()), "documents", "id", "" + id);
        if (doc == null) {
            throw new HttpError(404);
        }
        return doc;
    }

    private static int pages(JsonObject doc) {
        Integer pages = integer(doc, "pages");
        return pages != null ? pages : 1;
    }

    /** The user's accounts, created empty the first time. */
    private static JsonObject account(JsonObject d, String user) {
        if (!d.has("accounts")) {
            d.add("accounts", new JsonObject());
        }
        JsonObject accounts = d.getAsJsonObject("accounts");
        if (!accounts.has(user)) {
            accounts.add(user, new JsonObject());
        }
        return accounts.getAsJsonObject(user);
    }

    private static void addTransaction(JsonObject account, String title, String subtitle, double amount) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("subtitle", subtitle);
        t.addProperty("amount", amount);
        t.addProperty("timestamp", System.currentTimeMillis());
        // newest first
        JsonArray list = new JsonArray();
        list.add(t);
        list.addAll(array(account, "transactions"));
        account.add("transactions", list);
    }

    private static double amount(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static Set<String> strings(JsonObject o, String key) {
        Set<String> set = new LinkedHashSet<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                set.add(item.getAsString());
            }
        }
        return set;
    }
}
