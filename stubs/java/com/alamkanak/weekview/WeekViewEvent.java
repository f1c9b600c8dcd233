package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Stand-in for the event of the week-view library fork the schedule screen was written for (no
 * served artifact has its API; see WeekView): a period with its name, location line, colours and
 * the caller's data, handed back on a tap. Its id is not needed here.
 */
public class WeekViewEvent {
    private final String name;
    private final Calendar startTime;
    private final Calendar endTime;
    private final String location;
    private final boolean allDay;
    private int color;
    private int textColor;
    private Object data;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime, String location, boolean allDay) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        this.allDay = allDay;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setData(Object data) {
        this.data = data;
    }

    String getName() {
        return name;
    }

    String getLocation() {
        return location;
    }

    int getColor() {
        return color;
    }

    int getTextColor() {
        return textColor;
    }

    Object getData() {
        return data;
    }
}
