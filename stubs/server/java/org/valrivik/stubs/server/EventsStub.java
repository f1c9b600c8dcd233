package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.events.thrift.EventCateg2;
import org.valrivik.plugin.events.thrift.EventChild2;
import org.valrivik.plugin.events.thrift.EventChildConfig2;
import org.valrivik.plugin.events.thrift.EventItem2;
import org.valrivik.plugin.events.thrift.EventItemDetails2;
import org.valrivik.plugin.events.thrift.EventItemLink2;
import org.valrivik.plugin.events.thrift.EventItemReminderSettingsReply2;
import org.valrivik.plugin.events.thrift.EventItemReminderSettingsRequest2;
import org.valrivik.plugin.events.thrift.EventItemReply2;
import org.valrivik.plugin.events.thrift.EventItemRequest2;
import org.valrivik.plugin.events.thrift.EventPool2;
import org.valrivik.plugin.events.thrift.EventPoolReply2;
import org.valrivik.plugin.events.thrift.EventPoolRequest2;
import org.valrivik.plugin.events.thrift.EventTag2;
import org.valrivik.plugin.events.thrift.EventThumbnailConfig2;
import org.valrivik.plugin.events.thrift.EventThumbnailStyle;
import org.valrivik.plugin.events.thrift.EventsReorderReply;
import org.valrivik.plugin.events.thrift.EventsReorderRequest;
import org.valrivik.plugin.events.thrift.EventsStatusCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the events service, over the "events" object of the data file: pools (tabs,
 * tags, their children items in order, paged by skipFirstN, filtered by tab and tags), items
 * (details, body, child pools), the reorder of a pool's or an item's children (kept in the
 * data's order), the reminders set per item (kept in "reminders"), items and pools visible only
 * to the holders of their ticket (tickets from the request and the X-PC-EVENTS-TICKETS header),
 * and the raw thumbnails and pictures.
 */
public class EventsStub extends PluginService {
    private static final int DEFAULT_PAGE_SIZE = 20;

    public EventsStub() {
        super("events");
        method("getEventPool2", EventPoolRequest2.ADAPTER, EventPoolReply2.ADAPTER, this::getEventPool2);
        method("getEventItem2", EventItemRequest2.ADAPTER, EventItemReply2.ADAPTER, this::getEventItem2);
        method("reorderChildren", EventsReorderRequest.ADAPTER, EventsReorderReply.ADAPTER, this::reorderChildren);
        method("setEventItemReminderSettings2", EventItemReminderSettingsRequest2.ADAPTER, EventItemReminderSettingsReply2.ADAPTER, this::setReminder);
    }

    /**
     * One page of the pool's items: those of the tab asked for (the first tab when none is), that
     * carry one of the tags asked for, and that the caller's tickets let see.
     */
    private EventPoolReply2 getEventPool2(Exchange ex, EventPoolRequest2 request) {
        JsonObject d = ex.store.section(pluginId());
        Set<String> tickets = tickets(ex, request.userTickets);
        JsonObject pool = visible(find(d, "pools", "id", request.id), tickets);
        if (pool == null) {
            throw new HttpError(404);
        }
        List<EventCateg2> categories = new ArrayList<>();
        for (JsonObject c : objects(pool, "categories")) {
            categories.add(new EventCateg2.Builder().id(str(c, "id")).value(str(c, "value")).build());
        }
        String categoryId = request.categoryId;
        if (categoryId == null && !categories.isEmpty()) {
            categoryId = categories.get(0).id;
        }
        JsonObject category = find(pool, "categories", "id", categoryId);
        Set<String> favorites = request.favoriteEventItemIds == null ? Set.of() : request.favoriteEventItemIds;
        Set<String> tagIds = new LinkedHashSet<>();
        if (request.tagIds != null) {
            for (String tagId : request.tagIds) {
                if (tag(objects(pool, "tags"), tagId) != null) {
                    tagIds.add(tagId);
                }
            }
        }

        List<EventChild2> matching = new ArrayList<>();
        for (String id : strings(pool, "children")) {
            JsonObject item = visible(find(d, "items", "id", id), tickets);
            if (item == null
                    || (isTrue(category, "favorites") ? !favorites.contains(id)
                            : category != null && item.has("categoryIds") && !strings(item, "categoryIds").contains(categoryId))
                    || (!tagIds.isEmpty() && disjoint(tagIds, strings(item, "tagIds")))) {
                continue;
            }
            matching.add(child(item));
        }
        int from = Math.min(request.skipFirstN == null ? 0 : Math.max(0, request.skipFirstN), matching.size());
        int size = integer(pool, "pageSize") == null ? DEFAULT_PAGE_SIZE : integer(pool, "pageSize");

        return new EventPoolReply2.Builder()
                .status(EventsStatusCode.OK)
                .eventPool(new EventPool2.Builder()
                        .title(str(pool, "title"))
                        .categoryId(categoryId)
                        .childrenItems(new ArrayList<>(matching.subList(from, Math.min(from + size, matching.size()))))
                        .childrenConfig(childrenConfig(pool.getAsJsonObject("childrenConfig")))
                        .tagIds(tagIds.isEmpty() ? null : tagIds)
                        .hideSearchBar(bool(pool, "hideSearchBar"))
                        .searchUrl(str(pool, "searchUrl"))
                        .contextMenuUrl(str(pool, "contextMenuUrl"))
                        .noResultText(str(pool, "noResultText"))
                        .allowReordering(bool(pool, "allowReordering"))
                        .build())
                .categories(categories.isEmpty() ? null : categories)
                .tags(pool.has("tags") ? tags(objects(pool, "tags")) : null)
                .tagsButtonText(str(pool, "tagsButtonText"))
                .tagsButtonOverrideLink(str(pool, "tagsButtonOverrideLink"))
                .build();
    }

    /** An item the caller's tickets let see, with its reminder if one is set; 404 otherwise. */
    private EventItemReply2 getEventItem2(Exchange ex, EventItemRequest2 request) {
        JsonObject d = ex.store.section(pluginId());
        Set<String> tickets = tickets(ex, request.userTickets);
        JsonObject item = visible(find(d, "items", "id", request.id), tickets);
        if (item == null) {
            throw new HttpError(404);
        }
        List<EventItemDetails2> details = new ArrayList<>();
        for (JsonObject section : objects(item, "details")) {
            List<EventItemLink2> links = new ArrayList<>();
            for (JsonObject link : objects(section, "links")) {
                links.add(new EventItemLink2.Builder().text(str(link, "text")).url(str(link, "url")).build());
            }
            details.add(new EventItemDetails2.Builder().sectionTitle(str(section, "sectionTitle")).links(links).build());
        }
        List<EventChild2> pools = new ArrayList<>();
        for (String id : strings(item, "childPools")) {
            JsonObject pool = visible(find(d, "pools", "id", id), tickets);
            if (pool != null) {
                pools.add(child(pool));
            }
        }
        JsonObject thumbnail = item.getAsJsonObject("thumbnailConfig");
        JsonObject reminders = d.getAsJsonObject("reminders");
        return new EventItemReply2.Builder()
                .status(EventsStatusCode.OK)
                .eventItem(new EventItem2.Builder()
                        .id(request.id)
                        .title(str(item, "title"))
                        .subtitle(str(item, "subtitle"))
                        .barTitle(str(item, "barTitle"))
                        .thumbnailId(str(item, "thumbnailId"))
                        .thumbnailConfig(thumbnail == null ? null : new EventThumbnailConfig2.Builder()
                                .thumbnailStyle(EventThumbnailStyle.valueOf(str(thumbnail, "thumbnailStyle", "RECTANGLE")))
                                .widthPercentage(thumbnail.has("widthPercentage") ? thumbnail.get("widthPercentage").getAsDouble() : 0.3)
                                .maxDimension(integer(thumbnail, "maxDimension") == null ? 80 : integer(thumbnail, "maxDimension"))
                                .build())
                        .pictureId(str(item, "pictureId"))
                        .details(details)
                        .htmlBody(str(item, "htmlBody"))
                        .childrenPools(pools)
                        .childrenConfig(childrenConfig(item.getAsJsonObject("childrenConfig")))
                        .allowReordering(bool(item, "allowReordering"))
                        .allowMarkFavorite(bool(item, "allowMarkFavorite"))
                        .searchUrl(str(item, "searchUrl"))
                        .contextMenuUrl(str(item, "contextMenuUrl"))
                        .reminderLimitInSeconds(number(item, "reminderLimitInSeconds"))
                        .scheduledReminderInSeconds(number(reminders, request.id))
                        .build())
                .build();
    }

    /**
     * The ids given take, in the order given, the places they hold among the pool's "children"
     * (poolId) or the item's "childPools" (itemId); the other ids keep theirs.
     */
    private EventsReorderReply reorderChildren(Exchange ex, EventsReorderRequest request) {
        JsonObject d = ex.store.section(pluginId());
        JsonObject owner = request.poolId != null ? find(d, "pools", "id", request.poolId) : find(d, "items", "id", request.itemId);
        if (owner == null) {
            throw new HttpError(404);
        }
        String key = request.poolId != null ? "children" : "childPools";
        List<String> order = new ArrayList<>(strings(owner, key));
        List<String> moved = new ArrayList<>(request.childrenIds);
        moved.retainAll(order);
        JsonArray reordered = new JsonArray();
        int next = 0;
        for (String id : order) {
            reordered.add(moved.contains(id) ? moved.get(next++) : id);
        }
        owner.add(key, reordered);
        return new EventsReorderReply.Builder().build();
    }

    /** Keeps the reminder of the item in "reminders" (item id -> seconds), or removes it. */
    private EventItemReminderSettingsReply2 setReminder(Exchange ex, EventItemReminderSettingsRequest2 request) {
        JsonObject d = ex.store.section(pluginId());
        if (visible(find(d, "items", "id", request.eventItemId), tickets(ex, request.userTickets)) == null) {
            throw new HttpError(404);
        }
        if (!d.has("reminders")) {
            d.add("reminders", new JsonObject());
        }
        if (request.durationInSeconds == null) {
            d.getAsJsonObject("reminders").remove(request.eventItemId);
        } else {
            d.getAsJsonObject("reminders").addProperty(request.eventItemId, request.durationInSeconds);
        }
        return new EventItemReminderSettingsReply2.Builder().status(EventsStatusCode.OK).build();
    }

    /**
     * Raw images from the files folder: get_event_item_thumbnail, get_event_item_picture,
     * get_event_pool_thumbnail and get_event_tag_thumbnail, by the id an item, pool or tag names
     * (file <id>.png unless it has an extension).
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        JsonObject d = ex.store.section(pluginId());
        String id = ex.param("id");
        boolean named;
        switch (String.valueOf(ex.param("action"))) {
            case "get_event_item_thumbnail":
                named = find(d, "items", "thumbnailId", id) != null || find(d, "pools", "thumbnailId", id) != null;
                break;
            case "get_event_item_picture":
                named = find(d, "items", "pictureId", id) != null;
                break;
            case "get_event_pool_thumbnail":
                named = find(d, "pools", "thumbnailId", id) != null;
                break;
            case "get_event_tag_thumbnail":
                named = false;
                for (JsonObject pool : objects(d, "pools")) {
                    named |= tagWithThumbnail(objects(pool, "tags"), id);
                }
                break;
            default:
                named = false;
        }
        return named ? Reply.file(ex.store.file(id.contains(".") ? id : id + ".png")) : Reply.notFound();
    }

    /** The tickets of the request and of the X-PC-EVENTS-TICKETS header. */
    private static Set<String> tickets(Exchange ex, Collection<String> requested) {
        Set<String> tickets = new HashSet<>();
        if (requested != null) {
            tickets.addAll(requested);
        }
        String header = ex.header("X-PC-EVENTS-TICKETS");
        if (header != null && !header.isEmpty()) {
            tickets.addAll(Arrays.asList(header.split(",")));
        }
        return tickets;
    }

    /** The pool or item, unless it names a "ticket" that the caller doesn't hold. */
    private static JsonObject visible(JsonObject o, Set<String> tickets) {
        return o == null || (o.has("ticket") && !tickets.contains(str(o, "ticket"))) ? null : o;
    }

    /** An item as a card of a pool, or a pool as a card of an item. */
    private static EventChild2 child(JsonObject o) {
        return new EventChild2.Builder()
                .id(str(o, "id"))
                .title(str(o, "title"))
                .subtitle(str(o, "subtitle"))
                .thumbnailId(str(o, "thumbnailId"))
                .overrideLink(str(o, "overrideLink"))
                .searchable(str(o, "searchable"))
                .contextMenuUrl(str(o, "contextMenuUrl"))
                .build();
    }

    /** The cards' layout; the thumbnail style is always sent (RECTANGLE by default). */
    private static EventChildConfig2 childrenConfig(JsonObject c) {
        return new EventChildConfig2.Builder()
                .height(integer(c, "height"))
                .minWidth(integer(c, "minWidth"))
                .maxWidth(integer(c, "maxWidth"))
                .maxLinesTitle(integer(c, "maxLinesTitle"))
                .maxLinesSubtitle(integer(c, "maxLinesSubtitle"))
                .thumbnailStyle(EventThumbnailStyle.valueOf(str(c, "thumbnailStyle", "RECTANGLE")))
                .heightWidthRatio(c != null && c.has("heightWidthRatio") ? c.get("heightWidthRatio").getAsDouble() : null)
                .scaleThumbnailToFit(bool(c, "scaleThumbnailToFit"))
                .build();
    }

    private static List<EventTag2> tags(List<JsonObject> list) {
        List<EventTag2> tags = new ArrayList<>();
        for (JsonObject t : list) {
            tags.add(new EventTag2.Builder()
                    .id(str(t, "id"))
                    .value(str(t, "value"))
                    .children(t.has("children") ? tags(objects(t, "children")) : null)
                    .thumbnailId(str(t, "thumbnailId"))
                    .moreInfoUrl(str(t, "moreInfoUrl"))
                    .build());
        }
        return tags;
    }

    /** The tag of this id in the tree, or null. */
    private static JsonObject tag(List<JsonObject> tags, String id) {
        for (JsonObject t : tags) {
            JsonObject found = id.equals(str(t, "id")) ? t : tag(objects(t, "children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean tagWithThumbnail(List<JsonObject> tags, String thumbnailId) {
        for (JsonObject t : tags) {
            if ((thumbnailId != null && thumbnailId.equals(str(t, "thumbnailId"))) || tagWithThumbnail(objects(t, "children"), thumbnailId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean disjoint(Set<String> a, List<String> b) {
        for (String s : b) {
            if (a.contains(s)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement s : e.getAsJsonArray()) {
                list.add(s.getAsString());
            }
        }
        return list;
    }
}
