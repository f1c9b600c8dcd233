package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.directory.thrift.DirectoryButton;
import org.valrivik.plugin.directory.thrift.DirectoryConfig;
import org.valrivik.plugin.directory.thrift.DirectoryConfigRequest;
import org.valrivik.plugin.directory.thrift.DirectoryConfigResponse;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;
import org.valrivik.plugin.directory.thrift.DirectoryPerson;
import org.valrivik.plugin.directory.thrift.DirectoryPersonDetails;
import org.valrivik.plugin.directory.thrift.DirectoryPersonField;
import org.valrivik.plugin.directory.thrift.DirectoryPersonRequest;
import org.valrivik.plugin.directory.thrift.DirectoryPersonResponse;
import org.valrivik.plugin.directory.thrift.DirectorySearchRequest2;
import org.valrivik.plugin.directory.thrift.DirectorySearchResponse2;
import org.valrivik.plugin.directory.thrift.DirectoryStatusCode;
import org.valrivik.plugin.directory.thrift.DirectoryThumbnailStyle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the directory service, over the "directory" object of the data file: the
 * directories (their config, entries, and the people they list), a search that matches every word
 * of the query against an entry's title and subtitle and answers page by page with a pagination
 * cookie (a cookie issued before the directory's data changed gets STALE_PAGINATION_COOKIE), the
 * people's pages, and the raw get_thumbnail pictures.
 */
public class DirectoryStub extends PluginService {
    private static final int DEFAULT_PAGE_SIZE = 20;

    public DirectoryStub() {
        super("directory");
        method("getDirectoryConfig", DirectoryConfigRequest.ADAPTER, DirectoryConfigResponse.ADAPTER, this::getDirectoryConfig);
        method("searchGenericDirectory", DirectorySearchRequest2.ADAPTER, DirectorySearchResponse2.ADAPTER, this::searchGenericDirectory);
        method("getPerson", DirectoryPersonRequest.ADAPTER, DirectoryPersonResponse.ADAPTER, this::getPerson);
    }

    /** The config of a directory of "directories"; an unknown one gets 404. */
    private DirectoryConfigResponse getDirectoryConfig(Exchange ex, DirectoryConfigRequest request) {
        JsonObject dir = directory(ex, request.directoryId);
        List<DirectoryEntry> all = entries(ex, dir);
        List<DirectoryEntry> pinned = new ArrayList<>();
        for (JsonElement id : dir.has("pinned") ? dir.getAsJsonArray("pinned") : new JsonArray()) {
            for (DirectoryEntry e : all) {
                if (e.id.equals(id.getAsString())) {
                    pinned.add(e);
                }
            }
        }
        List<DirectoryButton> buttons = new ArrayList<>();
        for (JsonObject b : objects(dir, "buttons")) {
            buttons.add(new DirectoryButton.Builder().title(text(b, "title", ex.lang())).url(str(b, "url")).build());
        }
        DirectoryConfig config = new DirectoryConfig.Builder()
                .title(text(dir, "title", ex.lang()))
                .placeholder(str(text(dir, "placeholder", ex.lang()), ""))
                .enableRecents(!Boolean.FALSE.equals(bool(dir, "enableRecents")))
                .thumbnailStyle(DirectoryThumbnailStyle.valueOf(str(dir, "thumbnailStyle", "CIRCLE")))
                .pinnedItems(pinned.isEmpty() ? null : pinned)
                .pinnedSectionTitle(text(dir, "pinnedSectionTitle", ex.lang()))
                .maxLinesTitle(integer(dir, "maxLinesTitle"))
                .maxLinesSubtitle(integer(dir, "maxLinesSubtitle"))
                .buttons(buttons)
                .build();
        return new DirectoryConfigResponse.Builder().status(DirectoryStatusCode.OK).config(config).build();
    }

    /**
     * The entries whose title or subtitle contain every word of the query, one page of the
     * directory's "pageSize" from the offset the cookie holds; the cookie also holds a fingerprint
     * of the directory, the people and the query, so a cookie from before a change is stale.
     */
    private DirectorySearchResponse2 searchGenericDirectory(Exchange ex, DirectorySearchRequest2 request) {
        JsonObject dir = directory(ex, request.directoryId);
        String fingerprint = Integer.toHexString((request.directoryId + "\n" + request.query + "\n" + dir + "\n"
                + ex.store.section(pluginId()).get("people")).hashCode());
        int offset = 0;
        if (request.paginationCookie != null) {
            String[] cookie = decode(request.paginationCookie).split(":");
            if (cookie.length != 2 || !cookie[1].equals(fingerprint)) {
                return new DirectorySearchResponse2.Builder().status(DirectoryStatusCode.STALE_PAGINATION_COOKIE).results(List.of()).build();
            }
            offset = Integer.parseInt(cookie[0]);
        }
        List<DirectoryEntry> matches = new ArrayList<>();
        for (DirectoryEntry e : entries(ex, dir)) {
            String text = (e.title + " " + str(e.subtitle, "")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : request.query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(e);
            }
        }
        int end = Math.min(matches.size(), offset + Math.max(1, integerOr(dir, "pageSize", DEFAULT_PAGE_SIZE)));
        String next = end < matches.size()
                ? Base64.getUrlEncoder().encodeToString((end + ":" + fingerprint).getBytes(StandardCharsets.UTF_8)) : null;
        return new DirectorySearchResponse2.Builder()
                .status(DirectoryStatusCode.OK)
                .results(new ArrayList<>(matches.subList(Math.min(offset, end), end)))
                .paginationCookie(next)
                .build();
    }

    /** A person of "people" with their detail groups; an unknown one gets 404. */
    private DirectoryPersonResponse getPerson(Exchange ex, DirectoryPersonRequest request) {
        JsonObject p = find(ex.store.section(pluginId()), "people", "id", request.id);
        if (p == null) {
            throw new HttpError(404);
        }
        List<DirectoryPersonDetails> details = new ArrayList<>();
        for (JsonObject d : objects(p, "details")) {
            List<DirectoryPersonField> fields = new ArrayList<>();
            for (JsonObject f : objects(d, "fields")) {
                fields.add(new DirectoryPersonField.Builder().label(text(f, "label", ex.lang())).value(text(f, "value", ex.lang()))
                        .overrideLink(str(f, "overrideLink")).build());
            }
            details.add(new DirectoryPersonDetails.Builder().type(text(d, "type", ex.lang())).fields(fields).build());
        }
        DirectoryPerson person = new DirectoryPerson.Builder()
                .firstName(str(p, "firstName"))
                .lastName(str(p, "lastName"))
                .title(text(p, "title", ex.lang()))
                .organization(text(p, "organization", ex.lang()))
                .thumbnailId(str(p, "id"))
                .hasRealPicture(p.has("picture"))
                .details(details)
                .build();
        return new DirectoryPersonResponse.Builder().status(DirectoryStatusCode.OK).person(person).build();
    }

    /**
     * get_thumbnail&id=..&size=SMALL|LARGE|FULL: a person's "picture" (a file, or {size: file}),
     * else the file <id>.png.
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        if (!"get_thumbnail".equals(ex.param("action")) || ex.param("id") == null) {
            return Reply.notFound();
        }
        JsonObject p = find(ex.store.section(pluginId()), "people", "id", ex.param("id"));
        JsonElement picture = p == null ? null : p.get("picture");
        if (picture != null && picture.isJsonObject()) {
            return Reply.file(ex.store.file(str(picture.getAsJsonObject(), String.valueOf(ex.param("size")))));
        }
        return Reply.file(ex.store.file(picture != null ? picture.getAsString() : ex.param("id") + ".png"));
    }

    private JsonObject directory(Exchange ex, String id) {
        JsonObject dir = find(ex.store.section(pluginId()), "directories", "id", id);
        if (dir == null) {
            throw new HttpError(404);
        }
        return dir;
    }

    /**
     * A directory's "entries" (id, title, subtitle, url, thumbnailId, thumbnailUri), then, with
     * "people": true, every person (full name; title • organization; their page as url).
     */
    private List<DirectoryEntry> entries(Exchange ex, JsonObject dir) {
        List<DirectoryEntry> entries = new ArrayList<>();
        for (JsonObject e : objects(dir, "entries")) {
            entries.add(new DirectoryEntry.Builder().id(str(e, "id")).title(text(e, "title", ex.lang()))
                    .subtitle(text(e, "subtitle", ex.lang())).url(str(e, "url", "")).thumbnailId(str(e, "thumbnailId", str(e, "id")))
                    .thumbnailUri(str(e, "thumbnailUri")).build());
        }
        if (isTrue(dir, "people")) {
            for (JsonObject p : objects(ex.store.section(pluginId()), "people")) {
                String title = text(p, "title", ex.lang());
                String organization = text(p, "organization", ex.lang());
                String subtitle = title != null && organization != null ? title + " \u2022 " + organization : title != null ? title : organization;
                entries.add(new DirectoryEntry.Builder().id(str(p, "id"))
                        .title((str(p, "firstName", "") + " " + str(p, "lastName", "")).trim())
                        .subtitle(subtitle)
                        .url(pluginUri(pluginId(), ex.variant, "person?id=" + encode(str(p, "id"))))
                        .thumbnailId(str(p, "id"))
                        .build());
            }
        }
        return entries;
    }

    /** The text of a cookie, or "" when it is none of this server's. */
    private static String decode(String cookie) {
        try {
            return new String(Base64.getUrlDecoder().decode(cookie), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String str(String s, String fallback) {
        return s != null ? s : fallback;
    }

    private static int integerOr(JsonObject o, String key, int fallback) {
        Integer value = integer(o, key);
        return value != null ? value : fallback;
    }
}
