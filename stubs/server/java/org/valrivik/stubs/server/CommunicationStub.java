/*
 * Reads and rewrites the "communication" section that the store holds, instead of a live messaging
 * service. It borrows names from the "directory" section and from store accounts. Sending a
 * message only adds copies to the same "messages" array under each addressee's user name; nothing
 * leaves the store. Opening a message marks it read, and listing a folder advances "nextId", so
 * even read calls change the data.
 */
package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.valrivik.plugin.communication.thrift.CommActionIcon;
import org.valrivik.plugin.communication.thrift.CommAttachment;
import org.valrivik.plugin.communication.thrift.CommButtonStyle;
import org.valrivik.plugin.communication.thrift.CommEntriesReply;
import org.valrivik.plugin.communication.thrift.CommEntryIdRequest;
import org.valrivik.plugin.communication.thrift.CommGetMessageReply;
import org.valrivik.plugin.communication.thrift.CommGetMessageRequest;
import org.valrivik.plugin.communication.thrift.CommGroupDetails;
import org.valrivik.plugin.communication.thrift.CommGroupSubscriptionRequest;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.communication.thrift.CommMessageDetails;
import org.valrivik.plugin.communication.thrift.CommMessageFolder;
import org.valrivik.plugin.communication.thrift.CommMessagePropertiesRequest;
import org.valrivik.plugin.communication.thrift.CommMessageReply;
import org.valrivik.plugin.communication.thrift.CommMessageStatus;
import org.valrivik.plugin.communication.thrift.CommMessagesRequest;
import org.valrivik.plugin.communication.thrift.CommSaveMessageRequest;
import org.valrivik.plugin.communication.thrift.CommSearchRequest;
import org.valrivik.plugin.communication.thrift.CommStatusCode;
import org.valrivik.plugin.communication.thrift.CommStatusReply;
import org.valrivik.plugin.communication.thrift.CommSubscriptionLevel;
import org.valrivik.plugin.communication.thrift.CommTab;
import org.valrivik.plugin.communication.thrift.CommTabsReply;
import org.valrivik.plugin.communication.thrift.CommTappableText;
import org.valrivik.plugin.communication.thrift.CommThumbnailStyle;

/**
 * Stand-in for the communication service, over the "communication" object of the data file. Every
 * call needs a session: the signed-in user's "messages" (those whose "user" is their user name) by
 * folder, threads (a message with its earlier "thread" messages), search, the "groups" they follow
 * and their subscriptions, drafts (getMessage, saveMessage: kept, deleted, or sent to SENT and
 * delivered to each addressee's INBOX, addressees being directory people whose ids are user
 * names), status and folder changes; raw calls serve message bodies, thumbnails, attachments
 * (files of the data folder or uploads) and keep uploads.
 */
public class CommunicationStub extends PluginService {
    private static final long MINUTE = 60_000L;

    public CommunicationStub() {
        super("communication");
        method("getCommTabs", null, CommTabsReply.ADAPTER, (ex, request) -> getCommTabs(ex));
        method("getCommMessages", CommMessagesRequest.ADAPTER, CommEntriesReply.ADAPTER, this::getCommMessages);
        method("getCommMessage", CommEntryIdRequest.ADAPTER, CommMessageReply.ADAPTER, this::getCommMessage);
        method("searchCommMessages", CommSearchRequest.ADAPTER, CommEntriesReply.ADAPTER, this::searchCommMessages);
        method("getCommGroups", null, CommEntriesReply.ADAPTER, (ex, request) -> getCommGroups(ex));
        method("getCommGroup", CommMessagesRequest.ADAPTER, CommEntriesReply.ADAPTER, this::getCommGroup);
        method("updateCommGroupSubscription", CommGroupSubscriptionRequest.ADAPTER, CommStatusReply.ADAPTER, this::updateCommGroupSubscription);
        method("updateCommMessageProperties", CommMessagePropertiesRequest.ADAPTER, CommStatusReply.ADAPTER, this::updateCommMessageProperties);
        method("getMessage", CommGetMessageRequest.ADAPTER, CommGetMessageReply.ADAPTER, this::getMessage);
        method("saveMessage", CommSaveMessageRequest.ADAPTER, CommStatusReply.ADAPTER, this::saveMessage);
    }

    /** The "tabs" listed (folder names, all five by default), each folder's badge its unread count. */
    private CommTabsReply getCommTabs(Exchange ex) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        List<CommTab> tabs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (d.has("tabs")) {
            d.getAsJsonArray("tabs").forEach(t -> names.add(t.getAsString()));
        } else {
            for (CommMessageFolder f : CommMessageFolder.values()) {
                names.add(f.name());
            }
        }
        for (String name : names) {
            long unread = messages(d, user, name).stream().filter(m -> "UNREAD".equals(str(m, "status"))).count();
            tabs.add(new CommTab.Builder().type(CommMessageFolder.valueOf(name)).badge(unread > 0 ? String.valueOf(unread) : null).build());
        }
        return new CommTabsReply.Builder().tabs(tabs).build();
    }

    /**
     * A folder's messages, newest first, with the banners for that folder, the compose button
     * (a new draft's id) and the settings link.
     */
    private CommEntriesReply getCommMessages(Exchange ex, CommMessagesRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        String folder = request.folder == null ? CommMessageFolder.INBOX.name() : request.folder.name();
        d.addProperty("nextId", integer(d, "nextId") == null ? 1 : integer(d, "nextId") + 1);
        return reply(ex, d, folder)
                .entries(entries(ex, messages(d, user, folder)))
                .addButtonUrl(isTrue(d, "noCompose") ? null : pluginUri(pluginId(), ex.variant, "compose?id=new-" + integer(d, "nextId")))
                .notifSettingsUrl(str(d, "notifSettingsUrl"))
                .build();
    }

    /** A thread: its earlier messages (collapsed) then the message itself, which is now read. */
    private CommMessageReply getCommMessage(Exchange ex, CommEntryIdRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        JsonObject m = message(d, user, request.entryId);
        m.addProperty("status", "READ");
        List<CommMessageDetails> details = new ArrayList<>();
        List<JsonObject> thread = objects(m, "thread");
        for (int i = 0; i < thread.size(); i++) {
            details.add(details(ex, thread.get(i), m, str(m, "id") + "." + (i + 1), true));
        }
        details.add(details(ex, m, m, str(m, "id"), false));
        return new CommMessageReply.Builder()
                .status(CommStatusCode.OK)
                .title(str(m, "title", ""))
                .folder(CommMessageFolder.valueOf(str(m, "folder", "INBOX")))
                .buttons(buttons(ex, objects(m, "threadButtons")))
                .messages(details)
                .build();
    }

    /** The user's messages of every folder whose title or body holds every word of the query. */
    private CommEntriesReply searchCommMessages(Exchange ex, CommSearchRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages(d, user, null)) {
            String text = (str(m, "title", "") + " " + str(m, "body", "")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : request.query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(m);
            }
        }
        return reply(ex, d, "SEARCH").entries(entries(ex, found)).build();
    }

    /** The groups the user follows (any level but NOTHING), and the link that adds one. */
    private CommEntriesReply getCommGroups(Exchange ex) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        List<CommIdentifiableEntry> entries = new ArrayList<>();
        for (JsonObject g : objects(d, "groups")) {
            if (level(g, user) != CommSubscriptionLevel.NOTHING) {
                entries.add(new CommIdentifiableEntry.Builder().id(str(g, "id")).title(text(g, "name", ex.lang()))
                        .subtitle(text(g, "summary", ex.lang())).thumbnailId(str(g, "thumbnailId")).build());
            }
        }
        return reply(ex, d, "GROUPS")
                .entries(entries)
                .thumbnailStyle(CommThumbnailStyle.valueOf(str(d, "groupsThumbnailStyle", "CIRCLE")))
                .addButtonUrl(str(d, "addGroupUrl"))
                .build();
    }

    /** A group's page: the group with the user's level, and the group's messages ("group" = its id). */
    private CommEntriesReply getCommGroup(Exchange ex, CommMessagesRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        JsonObject g = find(d, "groups", "id", request.groupId);
        if (g == null) {
            throw new HttpError(404);
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject m : objects(d, "messages")) {
            if (request.groupId.equals(str(m, "group"))) {
                posts.add(m);
            }
        }
        CommGroupDetails details = new CommGroupDetails.Builder()
                .name(text(g, "name", ex.lang()))
                .summary(text(g, "summary", ex.lang()))
                .thumbnailStyle(CommThumbnailStyle.valueOf(str(g, "thumbnailStyle", "CIRCLE")))
                .thumbnailId(str(g, "thumbnailId"))
                .subscribable(!Boolean.FALSE.equals(bool(g, "subscribable")))
                .subscriptionLevel(level(g, user))
                .shortName(str(g, "shortName"))
                .build();
        return reply(ex, d, "GROUP").entries(entries(ex, posts)).groupDetails(details).build();
    }

    /** Sets the user's level in each group named ("subscribers": user name to level). */
    private CommStatusReply updateCommGroupSubscription(Exchange ex, CommGroupSubscriptionRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        for (String id : request.groupIds) {
            JsonObject g = find(d, "groups", "id", id);
            if (g == null) {
                throw new HttpError(404);
            }
            if (!g.has("subscribers")) {
                g.add("subscribers", new JsonObject());
            }
            g.getAsJsonObject("subscribers").addProperty(user, request.subscriptionLevel.name());
        }
        return ok();
    }

    /** Sets the status and/or the folder of the user's messages named. */
    private CommStatusReply updateCommMessageProperties(Exchange ex, CommMessagePropertiesRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        for (String id : request.messageIds) {
            JsonObject m = message(d, user, id);
            if (request.status != null) {
                m.addProperty("status", request.status.name());
            }
            if (request.folder != null) {
                m.addProperty("folder", request.folder.name());
            }
        }
        return ok();
    }

    /**
     * A message of the user for the editor: a draft's subject, body, addressees and attachments;
     * an id the user has no message under (a new draft) gets an empty one.
     */
    private CommGetMessageReply getMessage(Exchange ex, CommGetMessageRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        JsonObject m = mine(d, user, request.messageId);
        Set<CommIdentifiableEntry> recipients = new LinkedHashSet<>();
        List<CommAttachment> attachments = new ArrayList<>();
        if (m != null) {
            for (JsonElement to : array(m, "to")) {
                JsonObject p = person(ex, to.getAsString());
                recipients.add(new CommIdentifiableEntry.Builder().id(to.getAsString()).title(name(ex, to.getAsString()))
                        .subtitle(p == null ? null : text(p, "title", ex.lang())).build());
            }
            for (JsonObject a : objects(m, "attachments")) {
                attachments.add(new CommAttachment.Builder().id(str(a, "id")).name(str(a, "name", "")).size(size(ex, a)).build());
            }
        }
        return new CommGetMessageReply.Builder()
                .status(CommStatusCode.OK)
                .language(ex.lang())
                .title(m == null ? "" : str(m, "title", ""))
                .body(m == null ? "" : str(m, "body", ""))
                .recipients(recipients)
                .attachments(attachments)
                .senderId(user)
                .addresseeSearchDirectoryVariant(str(d, "addresseeDirectoryVariant"))
                .addresseeSearchDirectoryId(str(d, "addresseeDirectoryId"))
                .build();
    }

    /**
     * Deletes the draft, or keeps it (created under the request's id if new) with the request's
     * subject, body, addressees and attachments; a sent one moves to SENT and a copy goes to each
     * addressee's INBOX, unread.
     */
    private CommStatusReply saveMessage(Exchange ex, CommSaveMessageRequest request) {
        String user = ex.requireSession(pluginId());
        JsonObject d = ex.store.section(pluginId());
        if (!d.has("messages")) {
            d.add("messages", new JsonArray());
        }
        JsonArray messages = d.getAsJsonArray("messages");
        JsonObject m = mine(d, user, request.messageId);
        if (Boolean.TRUE.equals(request.deleteMessage)) {
            if (m != null) {
                messages.remove(m);
            }
            return ok();
        }
        if (m == null) {
            m = new JsonObject();
            m.addProperty("id", request.messageId);
            m.addProperty("user", user);
            messages.add(m);
        }
        m.addProperty("title", request.title);
        m.addProperty("body", request.body);
        m.addProperty("from", user);
        m.addProperty("time", System.currentTimeMillis());
        JsonArray to = new JsonArray();
        request.recipients.forEach(to::add);
        m.add("to", to);
        JsonArray attachments = new JsonArray();
        for (String id : request.attachmentIds == null ? List.<String>of() : request.attachmentIds) {
            JsonObject a = attachment(d, id);
            if (a == null) {
                Store.Upload upload = ex.store.upload(pluginId(), id);
                a = new JsonObject();
                a.addProperty("id", id);
                a.addProperty("name", upload == null ? id : upload.fileName);
            }
            attachments.add(a);
        }
        m.add("attachments", attachments);
        m.addProperty("status", "READ");
        m.addProperty("folder", Boolean.TRUE.equals(request.sendMessage) ? "SENT" : "DRAFTS");
        if (Boolean.TRUE.equals(request.sendMessage)) {
            for (String recipient : request.recipients) {
                JsonObject copy = m.deepCopy();
                copy.addProperty("id", request.messageId + "-" + recipient);
                copy.addProperty("user", recipient);
                copy.addProperty("folder", "INBOX");
                copy.addProperty("status", "UNREAD");
                messages.add(copy);
            }
        }
        return ok();
    }

    /**
     * download_message&id=<blob> (a message's body, or an earlier one's as <id>.<n>),
     * get_thumbnail&id=.. (the file <id>.png), download_attachment&id=.. (a data file or an upload),
     * and the upload_attachment POST (answers {"attachmentId": ..}).
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        String action = String.valueOf(ex.param("action"));
        String id = ex.param("id");
        JsonObject d = ex.store.section(pluginId());
        switch (action) {
            case "get_thumbnail":
                return Reply.file(ex.store.file(id + ".png"));
            case "download_message": {
                String user = ex.requireSession(pluginId());
                String[] blob = String.valueOf(id).split("\\.");
                JsonObject m = message(d, user, blob[0]);
                JsonObject part = blob.length > 1 ? objects(m, "thread").get(Integer.parseInt(blob[1]) - 1) : m;
                return Reply.text("text/html; charset=utf-8", str(part, "body", ""));
            }
            case "download_attachment": {
                ex.requireSession(pluginId());
                JsonObject a = attachment(d, id);
                Store.Upload upload = ex.store.upload(pluginId(), id);
                if (a != null && a.has("file")) {
                    return Reply.download(ex.store.file(str(a, "file")), str(a, "name", str(a, "file")), null);
                }
                if (upload == null) {
                    return Reply.notFound();
                }
                return new Reply(200, upload.contentType, upload.bytes).header("Content-Disposition",
                        "attachment; filename=\"" + upload.fileName.replaceAll("[^\\x20-\\x7e]|\"", "_") + "\"");
            }
            case "upload_attachment": {
                ex.requireSession(pluginId());
                if (ex.files.isEmpty()) {
                    return Reply.status(400);
                }
                String attachmentId = ex.store.keepUpload(pluginId(), ex.files.get(0));
                return Reply.text("application/json", "{\"attachmentId\": \"" + attachmentId + "\"}");
            }
            default:
                return Reply.notFound();
        }
    }

    private static CommStatusReply ok() {
        return new CommStatusReply.Builder().status(CommStatusCode.OK).build();
    }

    /** A list reply with the "banners" of a screen (a banner without "folder" is on every one). */
    private static CommEntriesReply.Builder reply(Exchange ex, JsonObject d, String screen) {
        List<CommTappableText> banners = new ArrayList<>();
        for (JsonObject b : objects(d, "banners")) {
            if (str(b, "folder") == null || screen.equals(str(b, "folder"))) {
                banners.add(new CommTappableText.Builder().text(text(b, "text", ex.lang())).url(str(b, "url")).build());
            }
        }
        return new CommEntriesReply.Builder().status(CommStatusCode.OK).banners(banners);
    }

    /** The user's messages of a folder (every folder for null), newest first. */
    private static List<JsonObject> messages(JsonObject d, String user, String folder) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : objects(d, "messages")) {
            if (user.equals(str(m, "user")) && (folder == null || folder.equals(str(m, "folder", "INBOX")))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(CommunicationStub::time).reversed());
        return list;
    }

    /** The user's message with that id, or null. */
    private static JsonObject mine(JsonObject d, String user, String id) {
        for (JsonObject m : objects(d, "messages")) {
            if (user.equals(str(m, "user")) && String.valueOf(id).equals(str(m, "id"))) {
                return m;
            }
        }
        return null;
    }

    /** The user's message, or a group's post, with that id; 404 for none. */
    private static JsonObject message(JsonObject d, String user, String id) {
        JsonObject m = mine(d, user, id);
        if (m == null) {
            m = find(d, "messages", "id", id);
        }
        if (m == null || (str(m, "user") != null && !user.equals(str(m, "user")))) {
            throw new HttpError(404);
        }
        return m;
    }

    /** A message's time: "time" (epoch ms) or "minutesAgo" from now. */
    private static long time(JsonObject m) {
        Long time = number(m, "time");
        Long minutesAgo = number(m, "minutesAgo");
        return time != null ? time : System.currentTimeMillis() - (minutesAgo == null ? 0 : minutesAgo) * MINUTE;
    }

    /** List rows: title, the sender (or, for what the user wrote, the addressees), time and status. */
    private List<CommIdentifiableEntry> entries(Exchange ex, List<JsonObject> messages) {
        List<CommIdentifiableEntry> entries = new ArrayList<>();
        for (JsonObject m : messages) {
            String folder = str(m, "folder", "INBOX");
            String subtitle = folder.equals("SENT") || folder.equals("DRAFTS") ? names(ex, array(m, "to")) : name(ex, str(m, "from"));
            entries.add(new CommIdentifiableEntry.Builder()
                    .id(str(m, "id"))
                    .title(str(m, "title", ""))
                    .subtitle(subtitle)
                    .thumbnailId(str(m, "thumbnailId", str(m, "from")))
                    .timestamp(time(m))
                    .status(CommMessageStatus.valueOf(str(m, "status", "UNREAD")))
                    .build());
        }
        return entries;
    }

    /** One message of a thread; its attachments become attachment buttons (fileOverRaw downloads). */
    private CommMessageDetails details(Exchange ex, JsonObject part, JsonObject m, String blobId, boolean collapsed) {
        List<CommTappableText> addressees = new ArrayList<>();
        for (JsonElement to : array(part, "to")) {
            addressees.add(person(ex, to.getAsString(), name(ex, to.getAsString())));
        }
        List<CommTappableText> buttons = buttons(ex, objects(part, "buttons"));
        for (JsonObject a : objects(part, "attachments")) {
            buttons.add(new CommTappableText.Builder().text(str(a, "name", str(a, "id"))).icon(CommActionIcon.ATTACHMENT)
                    .url(fileOverRaw(pluginId(), ex.variant, "action", "download_attachment", "id", str(a, "id"))).build());
        }
        return new CommMessageDetails.Builder()
                .title(str(part, "title", str(m, "title", "")))
                .subtitle(names(ex, array(part, "to")))
                .sender(person(ex, str(part, "from"), name(ex, str(part, "from"))))
                .addressees(addressees)
                .timestamp(time(part))
                .thumbnailStyle(CommThumbnailStyle.valueOf(str(part, "thumbnailStyle", "CIRCLE")))
                .thumbnailId(str(part, "thumbnailId", str(part, "from")))
                .bodyBlobId(blobId)
                .collapsed(collapsed)
                .buttons(buttons)
                .lastEditTimestamp(number(part, "lastEditMinutesAgo") == null ? null
                        : System.currentTimeMillis() - number(part, "lastEditMinutesAgo") * MINUTE)
                .folder(CommMessageFolder.valueOf(str(m, "folder", "INBOX")))
                .build();
    }

    /** Buttons: text, url, and an icon (REPLY, FORWARD, REPLY_ALL, ATTACHMENT) or a style. */
    private static List<CommTappableText> buttons(Exchange ex, List<JsonObject> data) {
        List<CommTappableText> buttons = new ArrayList<>();
        for (JsonObject b : data) {
            buttons.add(new CommTappableText.Builder().text(text(b, "text", ex.lang())).url(str(b, "url"))
                    .icon(b.has("icon") ? CommActionIcon.valueOf(str(b, "icon")) : null)
                    .style(b.has("style") ? CommButtonStyle.valueOf(str(b, "style")) : null).build());
        }
        return buttons;
    }

    /** A person's name linking to their directory page. */
    private CommTappableText person(Exchange ex, String id, String name) {
        return new CommTappableText.Builder().text(name)
                .url(person(ex, id) == null ? null : pluginUri("directory", null, "person?id=" + encode(id))).build();
    }

    /** A directory person (directory.people) by id, or null. */
    private static JsonObject person(Exchange ex, String id) {
        return find(ex.store.section("directory"), "people", "id", id);
    }

    /** A person's full name, else an account's, else the id as it is. */
    private static String name(Exchange ex, String id) {
        JsonObject p = person(ex, id);
        if (p != null) {
            return (str(p, "firstName", "") + " " + str(p, "lastName", "")).trim();
        }
        JsonObject attributes = ex.store.account(id) == null ? null : ex.store.account(id).getAsJsonObject("attributes");
        if (attributes != null && attributes.has("firstname")) {
            return (str(attributes, "firstname") + " " + str(attributes, "lastname", "")).trim();
        }
        return String.valueOf(id);
    }

    private static String names(Exchange ex, JsonArray ids) {
        List<String> names = new ArrayList<>();
        ids.forEach(id -> names.add(name(ex, id.getAsString())));
        return String.join(", ", names);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The user's level in a group: "subscribers" by user name, NOTHING when absent. */
    private static CommSubscriptionLevel level(JsonObject g, String user) {
        JsonObject subscribers = g.has("subscribers") ? g.getAsJsonObject("subscribers") : null;
        return CommSubscriptionLevel.valueOf(str(subscribers, user, "NOTHING"));
    }

    /** An attachment of any message by id, or null. */
    private static JsonObject attachment(JsonObject d, String id) {
        for (JsonObject m : objects(d, "messages")) {
            JsonObject a = find(m, "attachments", "id", id);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /** An attachment's size: its "size", else its file's or upload's length. */
    private static long size(Exchange ex, JsonObject a) {
        if (number(a, "size") != null) {
            return number(a, "size");
        }
        if (a.has("file") && ex.store.file(str(a, "file")) != null) {
            return ex.store.file(str(a, "file")).length();
        }
        Store.Upload upload = ex.store.upload("communication", str(a, "id"));
        return upload == null ? 0 : upload.bytes.length;
    }
}
