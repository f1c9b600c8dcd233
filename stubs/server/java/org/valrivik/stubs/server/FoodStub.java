package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.valrivik.plugin.food.thrift.FoodBadge;
import org.valrivik.plugin.food.thrift.FoodBanner;
import org.valrivik.plugin.food.thrift.FoodLanguage;
import org.valrivik.plugin.food.thrift.FoodMeal;
import org.valrivik.plugin.food.thrift.FoodMealsRequest;
import org.valrivik.plugin.food.thrift.FoodMealsResponse;
import org.valrivik.plugin.food.thrift.FoodPictureStyle;
import org.valrivik.plugin.food.thrift.FoodRestaurant;
import org.valrivik.plugin.food.thrift.FoodRestaurantsResponse;
import org.valrivik.plugin.food.thrift.FoodSatisfactionRequest;
import org.valrivik.plugin.food.thrift.FoodSatisfactionResponse;
import org.valrivik.plugin.food.thrift.FoodStatusCode;
import org.valrivik.plugin.food.thrift.FoodTag;
import org.valrivik.plugin.food.thrift.FoodType;
import org.valrivik.plugin.food.thrift.FoodTypesResponse;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the food service, over the "food" object of the data file: restaurants (with
 * badges and a satisfaction text computed from the reports received), meal types, the meals of
 * a day ("day" = offset from today) filtered by restaurant and meal type, in the requested
 * language, satisfaction reports (kept in "satisfaction"), and the raw images (restaurant, meal
 * type and meal pictures, badge thumbnails).
 */
public class FoodStub extends PluginService {
    private static final String[] SATISFACTIONS = {"SATISFIED", "NEUTRAL", "UNSATISFIED"};

    public FoodStub() {
        super("food");
        method("getRestaurants", null, FoodRestaurantsResponse.ADAPTER, (ex, none) -> getRestaurants(ex));
        method("getMealTypes", null, FoodTypesResponse.ADAPTER, (ex, none) -> getMealTypes(ex));
        method("getMeals", FoodMealsRequest.ADAPTER, FoodMealsResponse.ADAPTER, this::getMeals);
        method("reportFoodSatisfaction", FoodSatisfactionRequest.ADAPTER, FoodSatisfactionResponse.ADAPTER, this::reportFoodSatisfaction);
    }

    private FoodRestaurantsResponse getRestaurants(Exchange ex) {
        JsonObject d = ex.store.section(pluginId());
        List<FoodRestaurant> restaurants = new ArrayList<>();
        for (JsonObject r : objects(d, "restaurants")) {
            restaurants.add(restaurant(d, r, ex.lang()));
        }
        return new FoodRestaurantsResponse.Builder()
                .status(FoodStatusCode.OK)
                .restaurants(restaurants)
                .pictureStyle(style(d, "pictureStyle", FoodPictureStyle.SMALL))
                .build();
    }

    private FoodTypesResponse getMealTypes(Exchange ex) {
        JsonObject d = ex.store.section(pluginId());
        List<FoodType> types = new ArrayList<>();
        for (JsonObject t : objects(d, "types")) {
            types.add(type(t, ex.lang()));
        }
        return new FoodTypesResponse.Builder()
                .status(FoodStatusCode.OK)
                .types(types)
                .pictureStyle(style(d, "typesPictureStyle", FoodPictureStyle.SMALL))
                .build();
    }

    /**
     * The meals of day "page" (offset from today) of the restaurant and meal type asked for (any
     * if null), in the requested language when the data has it, else the first one; the page range
     * is the range of days that have meals of that restaurant and type.
     */
    private FoodMealsResponse getMeals(Exchange ex, FoodMealsRequest request) {
        JsonObject d = ex.store.section(pluginId());
        List<FoodLanguage> languages = new ArrayList<>();
        String lang = null;
        for (JsonObject l : objects(d, "languages")) {
            languages.add(new FoodLanguage.Builder().id(str(l, "id")).name(str(l, "name")).build());
            if (lang == null || str(l, "id").equals(request.languageId)) {
                lang = str(l, "id");
            }
        }
        if (lang == null) {
            lang = request.languageId != null ? request.languageId : ex.lang();
        }

        List<FoodMeal> meals = new ArrayList<>();
        Integer min = null;
        Integer max = null;
        for (JsonObject m : objects(d, "meals")) {
            if ((request.restaurantId != null && !request.restaurantId.equals(str(m, "restaurantId")))
                    || (request.typeId != null && !strings(m, "typeIds").contains(request.typeId))) {
                continue;
            }
            int day = count(m, "day");
            min = min == null ? day : Math.min(min, day);
            max = max == null ? day : Math.max(max, day);
            if (day == request.page) {
                meals.add(meal(m, lang));
            }
        }

        List<FoodBanner> banners = new ArrayList<>();
        for (JsonObject b : objects(d, "banners")) {
            if (integer(b, "day") == null || integer(b, "day").equals(request.page)) {
                banners.add(new FoodBanner.Builder().text(text(b, "text", lang)).onTapUrl(str(b, "onTapUrl")).build());
            }
        }

        Map<String, String> restaurantNames = new LinkedHashMap<>();
        List<String> restaurantsOrder = new ArrayList<>();
        for (JsonObject r : objects(d, "restaurants")) {
            restaurantNames.put(str(r, "id"), text(r, "name", lang));
            restaurantsOrder.add(str(r, "id"));
        }
        Map<String, String> typeNames = new LinkedHashMap<>();
        List<String> typesOrder = new ArrayList<>();
        for (JsonObject t : objects(d, "types")) {
            typeNames.put(str(t, "id"), text(t, "name", lang));
            typesOrder.add(str(t, "id"));
        }
        List<FoodTag> tags = new ArrayList<>();
        for (JsonObject t : objects(d, "tags")) {
            tags.add(new FoodTag.Builder().id(str(t, "id")).name(text(t, "name", lang)).thumbnailUri(str(t, "thumbnailUri")).build());
        }

        JsonObject restaurant = find(d, "restaurants", "id", request.restaurantId);
        JsonObject type = find(d, "types", "id", request.typeId);
        JsonObject header = restaurant != null ? restaurant : type;
        String title = LocalDate.now().plusDays(request.page)
                .format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.forLanguageTag(lang)));
        return new FoodMealsResponse.Builder()
                .status(FoodStatusCode.OK)
                .meals(meals)
                .banners(banners)
                .hasMainPicture(header != null && ex.store.file(image(header, "LARGE")) != null)
                .mealsPictureStyle(style(d, "mealsPictureStyle", FoodPictureStyle.NONE))
                .pageTitle(title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1))
                .minPageIndex(min != null ? min : 0)
                .maxPageIndex(max != null ? max : 0)
                .languages(languages)
                .languageId(lang)
                .restaurant(restaurant != null ? restaurant(d, restaurant, lang) : null)
                .type(type != null ? type(type, lang) : null)
                .restaurantNames(restaurantNames)
                .typeNames(typeNames)
                .defaultRestaurantsOrder(restaurantsOrder)
                .defaultTypesOrder(typesOrder)
                .tags(tags)
                .build();
    }

    /** Adds the report to "satisfaction" (restaurant id -> answer -> count); unknown restaurants get 404. */
    private FoodSatisfactionResponse reportFoodSatisfaction(Exchange ex, FoodSatisfactionRequest request) {
        JsonObject d = ex.store.section(pluginId());
        if (find(d, "restaurants", "id", request.restaurantId) == null) {
            throw new HttpError(404);
        }
        if (!d.has("satisfaction")) {
            d.add("satisfaction", new JsonObject());
        }
        JsonObject all = d.getAsJsonObject("satisfaction");
        if (!all.has(request.restaurantId)) {
            all.add(request.restaurantId, new JsonObject());
        }
        JsonObject counts = all.getAsJsonObject(request.restaurantId);
        String answer = request.satisfaction.name();
        counts.addProperty(answer, count(counts, answer) + 1);
        return new FoodSatisfactionResponse.Builder().status(FoodStatusCode.OK).build();
    }

    /**
     * Raw images from the files folder: get_restaurant_image, get_type_image and get_meal_image
     * (file "image", or "image": {style: file}), get_badge_thumbnail (a thumbnailId that a badge
     * names; file <thumbnailId>.png unless it has an extension).
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        JsonObject d = ex.store.section(pluginId());
        String style = ex.param("style");
        switch (String.valueOf(ex.param("action"))) {
            case "get_restaurant_image":
                return Reply.file(ex.store.file(image(find(d, "restaurants", "id", ex.param("restaurant_id")), style)));
            case "get_type_image":
                return Reply.file(ex.store.file(image(find(d, "types", "id", ex.param("type_id")), style)));
            case "get_meal_image":
                return Reply.file(ex.store.file(image(find(d, "meals", "id", ex.param("meal_id")), style)));
            case "get_badge_thumbnail": {
                String id = ex.param("thumbnail_id");
                List<JsonObject> owners = new ArrayList<>(objects(d, "restaurants"));
                owners.addAll(objects(d, "meals"));
                for (JsonObject owner : owners) {
                    if (id != null && find(owner, "badges", "thumbnailId", id) != null) {
                        return Reply.file(ex.store.file(id.contains(".") ? id : id + ".png"));
                    }
                }
                return Reply.notFound();
            }
            default:
                return Reply.notFound();
        }
    }

    /** A restaurant with its badges and, once reports came in, the share of satisfied ones. */
    private static FoodRestaurant restaurant(JsonObject d, JsonObject r, String lang) {
        JsonObject counts = d.has("satisfaction") ? d.getAsJsonObject("satisfaction").getAsJsonObject(str(r, "id")) : null;
        String satisfactionText = null;
        if (counts != null) {
            int total = 0;
            for (String s : SATISFACTIONS) {
                total += count(counts, s);
            }
            int satisfied = count(counts, "SATISFIED");
            satisfactionText = total == 0 ? null : String.format(Locale.ROOT, "%d%% satisfied (%d %s)",
                    Math.round(100f * satisfied / total), total, total == 1 ? "report" : "reports");
        }
        return new FoodRestaurant.Builder()
                .id(str(r, "id"))
                .name(text(r, "name", lang))
                .satisfactionText(satisfactionText)
                .mapUrl(str(r, "mapUrl"))
                .badges(r.has("badges") ? badges(objects(r, "badges"), lang) : null)
                .build();
    }

    private static FoodType type(JsonObject t, String lang) {
        return new FoodType.Builder().id(str(t, "id")).name(text(t, "name", lang)).build();
    }

    private static FoodMeal meal(JsonObject m, String lang) {
        return new FoodMeal.Builder()
                .id(str(m, "id"))
                .title(text(m, "title", lang))
                .kind(text(m, "kind", lang))
                .details(text(m, "details", lang))
                .price(m.has("price") ? m.get("price").getAsDouble() : null)
                .priceCurrency(str(m, "priceCurrency"))
                .priceUrl(str(m, "priceUrl"))
                .detailsUrl(str(m, "detailsUrl"))
                .restaurantId(str(m, "restaurantId"))
                .typeIds(strings(m, "typeIds"))
                .tagIds(m.has("tagIds") ? strings(m, "tagIds") : null)
                .pictureStyle(m.has("pictureStyle") ? FoodPictureStyle.valueOf(str(m, "pictureStyle")) : null)
                .badges(m.has("badges") ? badges(objects(m, "badges"), lang) : null)
                .build();
    }

    private static List<FoodBadge> badges(List<JsonObject> list, String lang) {
        List<FoodBadge> badges = new ArrayList<>();
        for (JsonObject b : list) {
            badges.add(new FoodBadge.Builder()
                    .text(text(b, "text", lang))
                    .altText(text(b, "altText", lang))
                    .thumbnailId(str(b, "thumbnailId"))
                    .thumbnailWidth(integer(b, "thumbnailWidth"))
                    .thumbnailHeight(integer(b, "thumbnailHeight"))
                    .showAboveMealPicture(bool(b, "showAboveMealPicture"))
                    .onTapUrl(str(b, "onTapUrl"))
                    .backgroundColor(rgb(b, "backgroundColor"))
                    .darkModeBackgroundColor(rgb(b, "darkModeBackgroundColor"))
                    .build());
        }
        return badges;
    }

    private static FoodPictureStyle style(JsonObject d, String key, FoodPictureStyle fallback) {
        return d.has(key) ? FoodPictureStyle.valueOf(str(d, key)) : fallback;
    }

    /** The image file of a restaurant, type or meal: "image" as a file name, or by style. */
    private static String image(JsonObject o, String style) {
        JsonElement e = o == null ? null : o.get("image");
        if (e != null && e.isJsonObject()) {
            return str(e.getAsJsonObject(), style != null ? style : "LARGE");
        }
        return e instanceof JsonPrimitive ? e.getAsString() : null;
    }

    private static Set<String> strings(JsonObject o, String key) {
        Set<String> set = new LinkedHashSet<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement s : e.getAsJsonArray()) {
                set.add(s.getAsString());
            }
        }
        return set;
    }

    /** An integer value, 0 when absent. */
    private static int count(JsonObject o, String key) {
        Integer value = integer(o, key);
        return value != null ? value : 0;
    }

    /** An RGB colour given as "#RRGGBB" or a number. */
    private static Integer rgb(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && s.startsWith("#") ? Integer.valueOf(s.substring(1), 16) : integer(o, key);
    }
}
