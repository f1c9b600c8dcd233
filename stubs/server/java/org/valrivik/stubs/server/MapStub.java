package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.map.thrift.MapBBox;
import org.valrivik.plugin.map.thrift.MapBanner;
import org.valrivik.plugin.map.thrift.MapEntry;
import org.valrivik.plugin.map.thrift.MapItem;
import org.valrivik.plugin.map.thrift.MapItemThumbnail;
import org.valrivik.plugin.map.thrift.MapLayer2;
import org.valrivik.plugin.map.thrift.MapLayerItemsRequest2;
import org.valrivik.plugin.map.thrift.MapLayerItemsResponse2;
import org.valrivik.plugin.map.thrift.MapLayersResponse2;
import org.valrivik.plugin.map.thrift.MapSearchRequest3;
import org.valrivik.plugin.map.thrift.MapSearchResponse3;
import org.valrivik.plugin.map.thrift.MapStatusCode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map service, over the "map" object of the data file: the layer tree with its
 * defaults, floors and campus region (getLayers2), the places of the layers asked for, a layer
 * standing for its whole subtree (getMapLayerItems2), the places and layers whose names contain
 * the query, or the place with the id asked for (search3); and the raw images: the floor's plan as
 * the campus tiles inside the region, the layer icons (markers and thumbnails), and the floor
 * labels of a view drawn at their places in an image of the size asked for.
 */
public class MapStub extends PluginService {

    public MapStub() {
        super("map");
        method("getLayers2", null, MapLayersResponse2.ADAPTER, (ex, none) -> getLayers(ex));
        method("getMapLayerItems2", MapLayerItemsRequest2.ADAPTER, MapLayerItemsResponse2.ADAPTER, this::getLayerItems);
        method("search3", MapSearchRequest3.ADAPTER, MapSearchResponse3.ADAPTER, this::search);
    }

    private MapLayersResponse2 getLayers(Exchange ex) {
        JsonObject d = ex.store.section(pluginId());
        List<MapLayer2> layers = new ArrayList<>();
        for (JsonObject l : objects(d, "layers")) {
            layers.add(layer(l));
        }
        Map<Integer, String> floorNames = null;
        for (JsonObject f : objects(d, "floors")) {
            if (floorNames == null) {
                floorNames = new LinkedHashMap<>();
            }
            floorNames.put(integer(f, "floor"), str(f, "name"));
        }
        Integer defaultFloor = integer(d, "defaultFloor");
        if (defaultFloor == null && floorNames != null) {
            defaultFloor = floorNames.keySet().iterator().next();
        }
        JsonObject region = d.getAsJsonObject("region");
        return new MapLayersResponse2.Builder()
                .statusCode(MapStatusCode.OK)
                .layers(layers)
                .defaultLayers(new LinkedHashSet<>(strings(d, "defaultLayers")))
                .floorNames(floorNames)
                .defaultFloor(defaultFloor)
                .defaultRegion(region == null ? null : new MapBBox.Builder()
                        .leftLongitude(region.get("left").getAsDouble())
                        .bottomLatitude(region.get("bottom").getAsDouble())
                        .rightLongitude(region.get("right").getAsDouble())
                        .topLatitude(region.get("top").getAsDouble())
                        .name(str(region, "name"))
                        .build())
                .hideSearchBar(bool(d, "hideSearchBar"))
                .textOverlayButton(banner(d.getAsJsonObject("textOverlayButton")))
                .build();
    }

    /** The places of the layers asked for and of the layers below them, and the banner that goes with them. */
    private MapLayerItemsResponse2 getLayerItems(Exchange ex, MapLayerItemsRequest2 request) {
        JsonObject d = ex.store.section(pluginId());
        Set<String> layerIds = new HashSet<>();
        for (JsonObject l : objects(d, "layers")) {
            collectLayers(l, request.layerIds, false, layerIds);
        }
        Set<MapItem> items = new LinkedHashSet<>();
        for (JsonObject i : objects(d, "items")) {
            if (layerIds.contains(str(i, "layerId"))) {
                items.add(item(i));
            }
        }
        JsonObject banner = d.getAsJsonObject("banner");
        if (banner != null && banner.has("layerIds") && strings(banner, "layerIds").stream().noneMatch(layerIds::contains)) {
            banner = null;
        }
        return new MapLayerItemsResponse2.Builder()
                .statusCode(MapStatusCode.OK)
                .mapItems(items)
                .banner(banner(banner))
                .build();
    }

    /** Layers and places whose names contain the query (any case), or the place with that id. */
    private MapSearchResponse3 search(Exchange ex, MapSearchRequest3 request) {
        JsonObject d = ex.store.section(pluginId());
        List<MapEntry> entries = new ArrayList<>();
        if (request.itemId != null) {
            JsonObject i = find(d, "items", "id", request.itemId);
            if (i != null) {
                entries.add(new MapEntry.Builder().item(item(i)).build());
            }
        } else if (request.query != null && !request.query.isBlank()) {
            String query = request.query.trim().toLowerCase(Locale.ROOT);
            List<JsonObject> layers = new ArrayList<>();
            for (JsonObject l : objects(d, "layers")) {
                flatten(l, layers);
            }
            for (JsonObject l : layers) {
                if (str(l, "name", "").toLowerCase(Locale.ROOT).contains(query)) {
                    entries.add(new MapEntry.Builder().layer(layer(l)).build());
                }
            }
            for (JsonObject i : objects(d, "items")) {
                if (str(i, "title", "").toLowerCase(Locale.ROOT).contains(query)) {
                    entries.add(new MapEntry.Builder().item(item(i)).build());
                }
            }
        }
        return new MapSearchResponse3.Builder().statusCode(MapStatusCode.OK).mapEntries(entries).build();
    }

    /**
     * get_tile (x, y, z, floor): the floor's "tile" image for a tile that overlaps the campus region
     * (any tile without a region), else 404; get_layer_icon and get_layer_thumbnail (layer_id): the
     * layer's "icon"; get_overlay (min_lng, min_lat, max_lng, max_lat, width, height, floor): the
     * floor's labels in a transparent PNG of that size.
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        JsonObject d = ex.store.section(pluginId());
        String action = ex.param("action");
        if (action == null) {
            return Reply.notFound();
        }
        switch (action) {
            case "get_tile":
                return tile(ex, d);
            case "get_layer_icon":
            case "get_layer_thumbnail":
                JsonObject layer = findLayer(d, ex.param("layer_id"));
                return Reply.file(ex.store.file(str(layer, "icon")));
            case "get_overlay":
                return overlay(ex, d);
            default:
                return Reply.notFound();
        }
    }

    private Reply tile(Exchange ex, JsonObject d) throws IOException {
        JsonObject floor = find(d, "floors", "floor", ex.param("floor"));
        JsonObject region = d.getAsJsonObject("region");
        int x = Integer.parseInt(ex.param("x"));
        int y = Integer.parseInt(ex.param("y"));
        double n = Math.pow(2, Integer.parseInt(ex.param("z")));
        if (region != null && (x / n * 360 - 180 > region.get("right").getAsDouble()
                || (x + 1) / n * 360 - 180 < region.get("left").getAsDouble()
                || tileLat(y, n) < region.get("bottom").getAsDouble()
                || tileLat(y + 1, n) > region.get("top").getAsDouble())) {
            return Reply.notFound();
        }
        return Reply.file(ex.store.file(str(floor, "tile")));
    }

    /** Latitude of the top edge of tile row y of n rows (Web Mercator). */
    private static double tileLat(int y, double n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
    }

    private Reply overlay(Exchange ex, JsonObject d) throws IOException {
        int width = Integer.parseInt(ex.param("width"));
        int height = Integer.parseInt(ex.param("height"));
        if (width < 1 || height < 1) {
            return Reply.status(400);
        }
        double minLng = Double.parseDouble(ex.param("min_lng"));
        double maxLng = Double.parseDouble(ex.param("max_lng"));
        double minY = mercatorY(Double.parseDouble(ex.param("min_lat")));
        double maxY = mercatorY(Double.parseDouble(ex.param("max_lat")));
        String floor = ex.param("floor");
        BufferedImage overlay = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = overlay.createGraphics();
        for (JsonObject label : objects(d, "labels")) {
            File file = ex.store.file(str(label, "image"));
            if (!floor.equals(str(label, "floor")) || file == null) {
                continue;
            }
            BufferedImage image = ImageIO.read(file);
            int px = (int) Math.round((label.get("longitude").getAsDouble() - minLng) / (maxLng - minLng) * width);
            int py = (int) Math.round((maxY - mercatorY(label.get("latitude").getAsDouble())) / (maxY - minY) * height);
            g.drawImage(image, px - image.getWidth() / 2, py - image.getHeight() / 2, null);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(overlay, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static MapLayer2 layer(JsonObject l) {
        List<MapLayer2> children = null;
        if (l.has("children")) {
            children = new ArrayList<>();
            for (JsonObject c : objects(l, "children")) {
                children.add(layer(c));
            }
        }
        return new MapLayer2.Builder()
                .id(str(l, "id"))
                .name(str(l, "name"))
                .children(children)
                .isLeaf(bool(l, "isLeaf"))
                .thumbnail(str(l, "icon") == null ? null : new MapItemThumbnail.Builder()
                        .anchorPercentX(l.has("anchorX") ? l.get("anchorX").getAsDouble() : 0.5)
                        .anchorPercentY(l.has("anchorY") ? l.get("anchorY").getAsDouble() : 0.5)
                        .build())
                .build();
    }

    private static MapItem item(JsonObject i) {
        return new MapItem.Builder()
                .id(str(i, "id"))
                .title(str(i, "title"))
                .latitude(i.get("latitude").getAsDouble())
                .longitude(i.get("longitude").getAsDouble())
                .floor(integer(i, "floor"))
                .subtitle(str(i, "subtitle"))
                .linkUri(str(i, "linkUri"))
                .layerId(str(i, "layerId"))
                .details(str(i, "details"))
                .build();
    }

    private static MapBanner banner(JsonObject b) {
        return b == null ? null : new MapBanner.Builder().text(str(b, "text")).url(str(b, "url")).build();
    }

    /** Adds to found the ids of the layers asked for and of every layer below one. */
    private static void collectLayers(JsonObject l, Set<String> asked, boolean below, Set<String> found) {
        boolean in = below || asked.contains(str(l, "id"));
        if (in) {
            found.add(str(l, "id"));
        }
        for (JsonObject c : objects(l, "children")) {
            collectLayers(c, asked, in, found);
        }
    }

    private static void flatten(JsonObject l, List<JsonObject> all) {
        all.add(l);
        for (JsonObject c : objects(l, "children")) {
            flatten(c, all);
        }
    }

    private static JsonObject findLayer(JsonObject d, String id) {
        List<JsonObject> layers = new ArrayList<>();
        for (JsonObject l : objects(d, "layers")) {
            flatten(l, layers);
        }
        return layers.stream().filter(l -> str(l, "id", "").equals(id)).findFirst().orElse(null);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(s -> list.add(s.getAsString()));
        }
        return list;
    }
}
