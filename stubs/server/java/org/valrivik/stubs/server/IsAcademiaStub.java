package org.valrivik.stubs.server;

import com.google.gson.JsonObject;

import org.valrivik.plugin.isacademia.thrift.IsaGradesRequest2;
import org.valrivik.plugin.isacademia.thrift.IsaGradesResponse2;
import org.valrivik.plugin.isacademia.thrift.IsaIcsResponse;
import org.valrivik.plugin.isacademia.thrift.IsaStatusCode;
import org.valrivik.plugin.isacademia.thrift.IsaTapableText;
import org.valrivik.plugin.isacademia.thrift.ScheduleRequest2;
import org.valrivik.plugin.isacademia.thrift.ScheduleResponse2;
import org.valrivik.plugin.isacademia.thrift.SessionDetails;
import org.valrivik.plugin.isacademia.thrift.SessionType;
import org.valrivik.plugin.isacademia.thrift.StudyPeriod2;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the IS-Academia service, over the "isacademia" object of the data file: the study
 * periods that fall in a schedule request's window ("day" = offset from today, so the sample stays
 * current; "start"/"end" times, or "fullDay" over "days" days), the settings pages' URLs, the user's
 * ICS key (made on the first request and kept in "icsKey") with the raw ICS calendar of the periods
 * it opens, and the grades. A "statusCode" other than 200 gives replies without the OK status.
 */
public class IsAcademiaStub extends PluginService {
    private static final DateTimeFormatter ICS_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ICS_DATE = DateTimeFormatter.BASIC_ISO_DATE;

    public IsAcademiaStub() {
        super("isacademia");
        method("getSchedule2", ScheduleRequest2.ADAPTER, ScheduleResponse2.ADAPTER, this::getSchedule2);
        method("getIcs", null, IsaIcsResponse.ADAPTER, (ex, none) -> getIcs(ex));
        method("getGrades2", IsaGradesRequest2.ADAPTER, IsaGradesResponse2.ADAPTER, (ex, request) -> new IsaGradesResponse2.Builder().build());
    }

    /** The periods overlapping [startTimestamp, endTimestamp). */
    private ScheduleResponse2 getSchedule2(Exchange ex, ScheduleRequest2 request) {
        JsonObject d = ex.store.section(pluginId());
        List<StudyPeriod2> sessions = new ArrayList<>();
        for (JsonObject p : objects(d, "periods")) {
            if (start(p) < request.endTimestamp && end(p) > request.startTimestamp) {
                sessions.add(period(p));
            }
        }
        return new ScheduleResponse2.Builder()
                .statusCode(status(d))
                .sessions(sessions)
                .calendarSettingsUrl(str(d, "calendarSettingsUrl"))
                .pushNotifSettingsUrl(str(d, "pushNotifSettingsUrl"))
                .build();
    }

    private IsaIcsResponse getIcs(Exchange ex) {
        JsonObject d = ex.store.section(pluginId());
        if (str(d, "icsKey") == null) {
            d.addProperty("icsKey", UUID.randomUUID().toString());
        }
        return new IsaIcsResponse.Builder().statusCode(status(d)).icsKey(str(d, "icsKey")).build();
    }

    /** action=get_ics&key=..: the periods as an iCalendar, for the key given out by getIcs. */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        JsonObject d = ex.store.section(pluginId());
        if (!"get_ics".equals(ex.param("action")) || str(d, "icsKey") == null || !str(d, "icsKey").equals(ex.param("key"))) {
            return Reply.notFound();
        }
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stand-in//isacademia//EN\r\n");
        int n = 0;
        for (JsonObject p : objects(d, "periods")) {
            ics.append("BEGIN:VEVENT\r\nUID:period-").append(n++).append("@isacademia\r\n");
            if (isTrue(p, "fullDay")) {
                ics.append("DTSTART;VALUE=DATE:").append(ICS_DATE.format(firstDay(p))).append("\r\n")
                        .append("DTEND;VALUE=DATE:").append(ICS_DATE.format(lastDay(p).plusDays(1))).append("\r\n");
            } else {
                ics.append("DTSTART:").append(ICS_TIME.format(Instant.ofEpochMilli(start(p)))).append("\r\n")
                        .append("DTEND:").append(ICS_TIME.format(Instant.ofEpochMilli(end(p)))).append("\r\n");
            }
            ics.append("SUMMARY:").append(str(p, "title")).append("\r\n");
            if (str(p, "subtitle") != null) {
                ics.append("LOCATION:").append(str(p, "subtitle")).append("\r\n");
            }
            ics.append("END:VEVENT\r\n");
        }
        return Reply.text("text/calendar; charset=utf-8", ics.append("END:VCALENDAR\r\n").toString());
    }

    private static IsaStatusCode status(JsonObject d) {
        Integer code = integer(d, "statusCode");
        return code == null ? IsaStatusCode.OK : IsaStatusCode.findByValue(code);
    }

    /**
     * A full-day period carries epoch days, a timed one epoch milliseconds (as the app reads them).
     */
    private static StudyPeriod2 period(JsonObject p) {
        boolean fullDay = isTrue(p, "fullDay");
        JsonObject type = p.getAsJsonObject("type");
        List<SessionDetails> details = new ArrayList<>();
        for (JsonObject s : objects(p, "details")) {
            List<IsaTapableText> entries = new ArrayList<>();
            for (JsonObject e : objects(s, "entries")) {
                entries.add(new IsaTapableText.Builder().title(str(e, "title")).url(str(e, "url")).build());
            }
            details.add(new SessionDetails.Builder().id(str(s, "id", "")).title(str(s, "title", "")).entries(entries).build());
        }
        return new StudyPeriod2.Builder()
                .title(str(p, "title"))
                .subtitle(str(p, "subtitle"))
                .type(new SessionType.Builder()
                        .id(str(type, "id", ""))
                        .name(str(type, "name", ""))
                        .color(Integer.parseInt(str(type, "color", "#9E9E9E").substring(1), 16))
                        .build())
                .fullDay(fullDay)
                .eventStart(fullDay ? firstDay(p).toEpochDay() : start(p))
                .eventEnd(fullDay ? lastDay(p).toEpochDay() : end(p))
                .details(details)
                .onTapUrl(str(p, "onTapUrl"))
                .build();
    }

    private static LocalDate firstDay(JsonObject p) {
        return LocalDate.now().plusDays(integer(p, "day") == null ? 0 : integer(p, "day"));
    }

    private static LocalDate lastDay(JsonObject p) {
        return firstDay(p).plusDays(integer(p, "days") == null ? 0 : integer(p, "days") - 1);
    }

    /** Start in epoch milliseconds (a full-day period's first midnight). */
    private static long start(JsonObject p) {
        LocalTime time = isTrue(p, "fullDay") ? LocalTime.MIDNIGHT : LocalTime.parse(str(p, "start"));
        return firstDay(p).atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** End in epoch milliseconds (a full-day period's midnight after its last day). */
    private static long end(JsonObject p) {
        if (isTrue(p, "fullDay")) {
            return lastDay(p).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        return firstDay(p).atTime(LocalTime.parse(str(p, "end"))).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
