package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.moodle.thrift.MoodleAssignment2;
import org.valrivik.plugin.moodle.thrift.MoodleAssignmentDetails2;
import org.valrivik.plugin.moodle.thrift.MoodleAssignmentDetailsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleAssignmentStatus;
import org.valrivik.plugin.moodle.thrift.MoodleCourse;
import org.valrivik.plugin.moodle.thrift.MoodleCourseAssignmentsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseGradesResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseList;
import org.valrivik.plugin.moodle.thrift.MoodleCourseListResponse;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSection2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSectionsRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSectionsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleDiscussion2;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleFolder2;
import org.valrivik.plugin.moodle.thrift.MoodleFolderResponse;
import org.valrivik.plugin.moodle.thrift.MoodleForum2;
import org.valrivik.plugin.moodle.thrift.MoodleForumAddRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleForumAddResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleForumDiscussionsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleForumPostsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleGrade2;
import org.valrivik.plugin.moodle.thrift.MoodleLabel2;
import org.valrivik.plugin.moodle.thrift.MoodleOptionalIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodlePerson2;
import org.valrivik.plugin.moodle.thrift.MoodlePost2;
import org.valrivik.plugin.moodle.thrift.MoodlePrintFileRequest2;
import org.valrivik.plugin.moodle.thrift.MoodlePrintFileResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleResource2;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodleStatusCode2;
import org.valrivik.plugin.moodle.thrift.MoodleTrackingRequest;
import org.valrivik.plugin.moodle.thrift.MoodleTrackingResponse;
import org.valrivik.plugin.moodle.thrift.MoodleUrl2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the moodle service, over the "moodle" object of the data file: course lists,
 * courses with their sections and resources (files, folders, links, forums, assignments, labels),
 * assignments split into past and upcoming by due date, grades, forums with their discussions and
 * post trees. New discussions and replies are added to the data, view tracking counts go to
 * "tracking", and printing a file adds it to the cloudprint documents. Raw download_file serves the
 * data-folder file ("data") of the file with that URL. Dates given as "...InDays" are days from now.
 */
public class MoodleStub extends PluginService {
    private static final long DAY = 24L * 60 * 60 * 1000;

    public MoodleStub() {
        super("moodle");
        method("getCourseList", MoodleOptionalIdRequest.ADAPTER, MoodleCourseListResponse.ADAPTER, this::getCourseList);
        method("getSections", MoodleCourseSectionsRequest2.ADAPTER, MoodleCourseSectionsResponse2.ADAPTER, this::getSections);
        method("getMoodleFolder", MoodleSimpleIdRequest.ADAPTER, MoodleFolderResponse.ADAPTER, this::getMoodleFolder);
        method("getAssignments", MoodleSimpleIdRequest.ADAPTER, MoodleCourseAssignmentsResponse2.ADAPTER, this::getAssignments);
        method("getAssignmentDetails", MoodleSimpleIdRequest.ADAPTER, MoodleAssignmentDetailsResponse2.ADAPTER, this::getAssignmentDetails);
        method("getMoodleGrades", MoodleSimpleIdRequest.ADAPTER, MoodleCourseGradesResponse2.ADAPTER, this::getMoodleGrades);
        method("getDiscussions", MoodleSimpleIdRequest.ADAPTER, MoodleForumDiscussionsResponse2.ADAPTER, this::getDiscussions);
        method("getPosts", MoodleSimpleIdRequest.ADAPTER, MoodleForumPostsResponse2.ADAPTER, this::getPosts);
        method("addDiscussion", MoodleForumAddRequest2.ADAPTER, MoodleForumAddResponse2.ADAPTER, this::addDiscussion);
        method("addPost", MoodleForumAddRequest2.ADAPTER, MoodleForumAddResponse2.ADAPTER, this::addPost);
        method("printFile", MoodlePrintFileRequest2.ADAPTER, MoodlePrintFileResponse2.ADAPTER, this::printFile);
        method("trackViewResource", MoodleTrackingRequest.ADAPTER, MoodleTrackingResponse.ADAPTER, this::trackViewResource);
    }

    /** The courses of the list asked for (else "selectedListId", else the first list; all courses without lists). */
    private MoodleCourseListResponse getCourseList(Exchange ex, MoodleOptionalIdRequest request) {
        JsonObject d = ex.store.section(pluginId());
        List<JsonObject> lists = objects(d, "courseLists");
        JsonObject list = request != null && request.id != null ? find(d, "courseLists", "id", request.id) : null;
        if (list == null) {
            list = find(d, "courseLists", "id", str(d, "selectedListId"));
        }
        if (list == null && !lists.isEmpty()) {
            list = lists.get(0);
        }
        List<MoodleCourse> courses = new ArrayList<>();
        List<MoodleCourseList> courseLists = new ArrayList<>();
        for (JsonObject l : lists) {
            courseLists.add(new MoodleCourseList.Builder().id(str(l, "id")).title(str(l, "title")).build());
        }
        for (JsonObject c : objects(d, "courses")) {
            if (list == null || strings(list.getAsJsonArray("courses")).contains(str(c, "id"))) {
                courses.add(new MoodleCourse.Builder().id(str(c, "id")).title(str(c, "title"))
                        .subtitle(str(c, "subtitle")).trackingId(str(c, "trackingId")).build());
            }
        }
        return new MoodleCourseListResponse.Builder().courses(courses)
                .selectedListId(list != null ? str(list, "id") : null)
                .courseLists(lists.isEmpty() ? null : courseLists).build();
    }

    private MoodleCourseSectionsResponse2 getSections(Exchange ex, MoodleCourseSectionsRequest2 request) {
        JsonObject course = course(ex, request.courseId);
        List<MoodleCourseSection2> sections = new ArrayList<>();
        for (JsonObject s : objects(course, "sections")) {
            sections.add(new MoodleCourseSection2.Builder().sectionId(str(s, "id")).title(str(s, "title"))
                    .startDate(date(s, "start")).endDate(date(s, "end")).hidden(bool(s, "hidden"))
                    .details(str(s, "details")).resources(resources(course, s)).build());
        }
        return new MoodleCourseSectionsResponse2.Builder().statusCode(MoodleStatusCode2.OK)
                .sections(sections).courseTitle(str(course, "title")).build();
    }

    /** The folder with that "id", anywhere in the courses. */
    private MoodleFolderResponse getMoodleFolder(Exchange ex, MoodleSimpleIdRequest request) {
        JsonObject d = ex.store.section(pluginId());
        for (JsonObject course : objects(d, "courses")) {
            JsonObject folder = findObject(course, "id", request.id, "folder");
            if (folder != null) {
                return new MoodleFolderResponse.Builder().statusCode(MoodleStatusCode2.OK)
                        .topBarTitle(str(folder, "name")).children(resources(course, folder)).build();
            }
        }
        throw new HttpError(404);
    }

    /** The course's assignments, past (due before now) and upcoming, each by due date. */
    private MoodleCourseAssignmentsResponse2 getAssignments(Exchange ex, MoodleSimpleIdRequest request) {
        JsonObject course = course(ex, request.id);
        List<MoodleAssignment2> past = new ArrayList<>();
        List<MoodleAssignment2> upcoming = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject a : objects(course, "assignments")) {
            Long due = date(a, "due");
            (due != null && due < now ? past : upcoming).add(assignment(a));
        }
        past.sort((x, y) -> Long.compare(x.dueDate, y.dueDate));
        upcoming.sort((x, y) -> Long.compare(x.dueDate != null ? x.dueDate : Long.MAX_VALUE, y.dueDate != null ? y.dueDate : Long.MAX_VALUE));
        return new MoodleCourseAssignmentsResponse2.Builder().statusCode(MoodleStatusCode2.OK)
                .courseTitle(str(course, "title")).pastAssignments(past).upcomingAssignments(upcoming).build();
    }

    private MoodleAssignmentDetailsResponse2 getAssignmentDetails(Exchange ex, MoodleSimpleIdRequest request) {
        JsonObject d = ex.store.section(pluginId());
        for (JsonObject course : objects(d, "courses")) {
            JsonObject a = find(course, "assignments", "id", request.id);
            if (a != null) {
                String status = str(a, "status", "NOT_SUBMITTED");
                MoodleAssignmentDetails2 details = new MoodleAssignmentDetails2.Builder().id(str(a, "id")).name(str(a, "name"))
                        .dueDate(date(a, "due")).details(str(a, "details")).detailsHtml(str(a, "detailsHtml"))
                        .submissionStatus(MoodleAssignmentStatus.valueOf(status))
                        .submissionStatusString(str(a, "statusText", status))
                        .grade(str(a, "grade")).grader(a.has("grader") ? person(a.getAsJsonObject("grader")) : null)
                        .feedbackHtml(str(a, "feedbackHtml"))
                        .attachments(files(a, "attachments")).originalAttachments(a.has("originalAttachments") ? files(a, "originalAttachments") : null)
                        .build();
                return new MoodleAssignmentDetailsResponse2.Builder().statusCode(MoodleStatusCode2.OK).details(details).build();
            }
        }
        throw new HttpError(404);
    }

    private MoodleCourseGradesResponse2 getMoodleGrades(Exchange ex, MoodleSimpleIdRequest request) {
        JsonObject course = course(ex, request.id);
        List<MoodleGrade2> grades = new ArrayList<>();
        for (JsonObject g : objects(course, "grades")) {
            grades.add(grade(g));
        }
        return new MoodleCourseGradesResponse2.Builder().statusCode(MoodleStatusCode2.OK).courseTitle(str(course, "title"))
                .grades(grades).globalGrade(course.has("globalGrade") ? grade(course.getAsJsonObject("globalGrade")) : null).build();
    }

    /** The forum's discussions, pinned first, then the latest activity first. */
    private MoodleForumDiscussionsResponse2 getDiscussions(Exchange ex, MoodleSimpleIdRequest request) {
        JsonObject forum = forum(ex, request.id);
        List<MoodleDiscussion2> discussions = new ArrayList<>();
        for (JsonObject disc : objects(forum, "discussions")) {
            JsonObject root = disc.getAsJsonObject("post");
            List<JsonObject> posts = new ArrayList<>();
            collect(root, posts);
            JsonObject latest = root;
            for (JsonObject p : posts) {
                latest = number(p, "date") > number(latest, "date") ? p : latest;
            }
            discussions.add(new MoodleDiscussion2.Builder().discussionId(str(disc, "id")).subject(str(root, "subject"))
                    .numberOfReplies("" + (posts.size() - 1)).lastModifier(person(latest.getAsJsonObject("author")))
                    .lastDate(number(latest, "date")).pinned(bool(disc, "pinned")).trackingId(str(disc, "trackingId")).build());
        }
        discussions.sort((x, y) -> Boolean.TRUE.equals(x.pinned) != Boolean.TRUE.equals(y.pinned)
                ? (Boolean.TRUE.equals(x.pinned) ? -1 : 1) : Long.compare(y.lastDate, x.lastDate));
        return new MoodleForumDiscussionsResponse2.Builder().statusCode(MoodleStatusCode2.OK).discussions(discussions)
                .canCreateDiscussions(isTrue(forum, "canCreateDiscussions")).build();
    }

    private MoodleForumPostsResponse2 getPosts(Exchange ex, MoodleSimpleIdRequest request) {
        for (JsonObject forum : objects(ex.store.section(pluginId()), "forums")) {
            JsonObject disc = find(forum, "discussions", "id", request.id);
            if (disc != null) {
                return new MoodleForumPostsResponse2.Builder().statusCode(MoodleStatusCode2.OK).postsTree(post(disc.getAsJsonObject("post"), true)).build();
            }
        }
        throw new HttpError(404);
    }

    /** A new discussion in the forum (id), its first post by the signed-in user. */
    private MoodleForumAddResponse2 addDiscussion(Exchange ex, MoodleForumAddRequest2 request) {
        JsonObject forum = forum(ex, request.id);
        if (!isTrue(forum, "canCreateDiscussions")) {
            throw new HttpError(403);
        }
        JsonObject disc = new JsonObject();
        disc.addProperty("id", nextId(ex, "D"));
        disc.add("post", newPost(ex, request));
        if (!forum.has("discussions")) {
            forum.add("discussions", new JsonArray());
        }
        forum.getAsJsonArray("discussions").add(disc);
        return new MoodleForumAddResponse2.Builder().statusCode(MoodleStatusCode2.OK).creationId(str(disc, "id")).build();
    }

    /** A reply under the post (id), by the signed-in user. */
    private MoodleForumAddResponse2 addPost(Exchange ex, MoodleForumAddRequest2 request) {
        JsonObject parent = findObject(ex.store.section(pluginId()), "postId", request.id, null);
        if (parent == null || Boolean.FALSE.equals(bool(parent, "canReply"))) {
            throw new HttpError(404);
        }
        JsonObject post = newPost(ex, request);
        if (!parent.has("children")) {
            parent.add("children", new JsonArray());
        }
        parent.getAsJsonArray("children").add(post);
        return new MoodleForumAddResponse2.Builder().statusCode(MoodleStatusCode2.OK).creationId(str(post, "postId")).build();
    }

    /** Hands the file with that URL to the print service as a new document and returns its id. */
    private MoodlePrintFileResponse2 printFile(Exchange ex, MoodlePrintFileRequest2 request) {
        JsonObject file = findObject(ex.store.section(pluginId()), "url", request.fileUrl, "file");
        if (file == null || !isTrue(file, "isPrintable")) {
            throw new HttpError(404);
        }
        JsonObject print = ex.store.section("cloudprint");
        if (!print.has("documents")) {
            print.add("documents", new JsonArray());
        }
        long id = 1000;
        for (JsonObject doc : objects(print, "documents")) {
            id = Math.max(id, number(doc, "id") != null ? number(doc, "id") : 0);
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("id", id + 1);
        doc.addProperty("name", str(file, "name") + "." + str(file, "extension"));
        doc.addProperty("pages", integer(file, "pages") != null ? integer(file, "pages") : 1);
        print.getAsJsonArray("documents").add(doc);
        return new MoodlePrintFileResponse2.Builder().statusCode(MoodleStatusCode2.OK).printJobId(id + 1).build();
    }

    private MoodleTrackingResponse trackViewResource(Exchange ex, MoodleTrackingRequest request) {
        JsonObject d = ex.store.section(pluginId());
        if (!d.has("tracking")) {
            d.add("tracking", new JsonObject());
        }
        JsonObject tracking = d.getAsJsonObject("tracking");
        tracking.addProperty(request.trackingId, (integer(tracking, request.trackingId) != null ? integer(tracking, request.trackingId) : 0) + 1);
        return new MoodleTrackingResponse.Builder().build();
    }

    @Override
    public Reply raw(Exchange ex) throws IOException {
        if (!"download_file".equals(ex.param("action")) || ex.param("file_path") == null) {
            return Reply.notFound();
        }
        JsonObject file = findObject(ex.store.section(pluginId()), "url", ex.param("file_path"), null);
        return file == null || str(file, "data") == null ? Reply.notFound() : Reply.file(ex.store.file(str(file, "data")));
    }

    // Data to structs

    private JsonObject course(Exchange ex, String id) {
        JsonObject course = find(ex.store.section(pluginId()), "courses", "id", id);
        if (course == null) {
            throw new HttpError(404);
        }
        return course;
    }

    private JsonObject forum(Exchange ex, String id) {
        JsonObject forum = find(ex.store.section(pluginId()), "forums", "id", id);
        if (forum == null) {
            throw new HttpError(404);
        }
        return forum;
    }

    /** The resources of a section or folder; an assignment resource names one of the course's assignments by "id". */
    private static List<MoodleResource2> resources(JsonObject course, JsonObject owner) {
        List<MoodleResource2> resources = new ArrayList<>();
        for (JsonObject r : objects(owner, "resources")) {
            MoodleResource2.Builder b = new MoodleResource2.Builder().hidden(bool(r, "hidden"));
            String searchable = str(r, "name");
            switch (String.valueOf(str(r, "type"))) {
                case "file":
                    b.file(file(r));
                    break;
                case "folder":
                    b.folder(new MoodleFolder2.Builder().name(str(r, "name")).resources(resources(course, r))
                            .overrideUrl(str(r, "overrideUrl")).trackingId(str(r, "trackingId")).build());
                    break;
                case "url":
                    b.url(new MoodleUrl2.Builder().name(str(r, "name")).url(str(r, "url")).trackingId(str(r, "trackingId")).build());
                    break;
                case "forum":
                    b.forum(new MoodleForum2.Builder().name(str(r, "name")).forumId(str(r, "forumId")).trackingId(str(r, "trackingId")).build());
                    break;
                case "assignment": {
                    JsonObject a = find(course, "assignments", "id", str(r, "id"));
                    b.assignment(assignment(a));
                    searchable = str(a, "name");
                    break;
                }
                case "label":
                    b.label(new MoodleLabel2.Builder().name(str(r, "name")).html(str(r, "html")).build());
                    searchable = str(r, "name") + " " + String.valueOf(str(r, "html", "")).replaceAll("<[^>]*>", " ");
                    break;
                default:
                    continue;
            }
            resources.add(b.searchable(searchable).build());
        }
        return resources;
    }

    private static MoodleFile2 file(JsonObject f) {
        return new MoodleFile2.Builder().name(str(f, "name")).extension(str(f, "extension")).url(str(f, "url"))
                .isPrintable(bool(f, "isPrintable")).lastModified(date(f, "lastModified")).insightsUrl(str(f, "insightsUrl"))
                .trackingId(str(f, "trackingId")).build();
    }

    private static List<MoodleFile2> files(JsonObject o, String key) {
        List<MoodleFile2> files = new ArrayList<>();
        for (JsonObject f : objects(o, key)) {
            files.add(file(f));
        }
        return files;
    }

    private static MoodleAssignment2 assignment(JsonObject a) {
        return new MoodleAssignment2.Builder().id(str(a, "id")).name(str(a, "name")).dueDate(date(a, "due"))
                .trackingId(str(a, "trackingId")).details(str(a, "details")).build();
    }

    private static MoodleGrade2 grade(JsonObject g) {
        return new MoodleGrade2.Builder().title(str(g, "title")).grade(str(g, "grade")).weight(str(g, "weight"))
                .range(str(g, "range")).feedback(str(g, "feedback")).feedbackHtml(str(g, "feedbackHtml"))
                .courseContribution(str(g, "contribution")).build();
    }

    private static MoodlePerson2 person(JsonObject p) {
        return new MoodlePerson2.Builder().userFullName(str(p, "name")).url(str(p, "url", "")).build();
    }

    private static MoodlePost2 post(JsonObject p, boolean root) {
        List<MoodlePost2> children = new ArrayList<>();
        for (JsonObject c : objects(p, "children")) {
            children.add(post(c, false));
        }
        return new MoodlePost2.Builder().postId(str(p, "postId")).date(number(p, "date")).subject(str(p, "subject"))
                .message(str(p, "message")).canReply(!Boolean.FALSE.equals(bool(p, "canReply")))
                .author(person(p.getAsJsonObject("author"))).attachments(files(p, "attachments")).children(children).build();
    }

    private JsonObject newPost(Exchange ex, MoodleForumAddRequest2 request) {
        JsonObject account = ex.username() != null ? ex.store.account(ex.username()) : null;
        JsonObject attributes = account != null && account.has("attributes") ? account.getAsJsonObject("attributes") : null;
        JsonObject author = new JsonObject();
        author.addProperty("name", attributes != null ? str(attributes, "firstname") + " " + str(attributes, "lastname") : "Guest");
        JsonObject post = new JsonObject();
        post.addProperty("postId", nextId(ex, "P"));
        post.addProperty("date", System.currentTimeMillis());
        post.addProperty("subject", request.subject);
        post.addProperty("message", request.message);
        post.add("author", author);
        return post;
    }

    private String nextId(Exchange ex, String prefix) {
        JsonObject d = ex.store.section(pluginId());
        long next = number(d, "nextId") != null ? number(d, "nextId") : 1000;
        d.addProperty("nextId", next + 1);
        return prefix + next;
    }

    /** A date in epoch ms ("due"), or days from now ("dueInDays"); null without either. */
    private static Long date(JsonObject o, String key) {
        if (o.has(key + "InDays")) {
            return System.currentTimeMillis() + (long) (o.get(key + "InDays").getAsDouble() * DAY);
        }
        return number(o, key);
    }

    private static void collect(JsonObject post, List<JsonObject> into) {
        into.add(post);
        for (JsonObject c : objects(post, "children")) {
            collect(c, into);
        }
    }

    /** The first object under o (o included) whose key has that value and, when given, whose "type" is that type. */
    private static JsonObject findObject(JsonElement e, String key, String value, String type) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject found = findObject(c, key, value, type);
                if (found != null) {
                    return found;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).isJsonPrimitive() && value.equals(str(o, key)) && (type == null || type.equals(str(o, "type")))) {
                return o;
            }
            for (String k : o.keySet()) {
                JsonObject found = findObject(o.get(k), key, value, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        if (array != null) {
            array.forEach(v -> values.add(v.getAsString()));
        }
        return values;
    }
}
