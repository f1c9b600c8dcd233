/*
 * Draws a calendar of day columns: it asks the month-change listener for each month that the
 * visible days touch and keeps the events that fall on those days. It lays out timed events in
 * hour rows, with overlapping ones side by side in lanes, and puts all-day events in the header.
 * Each draw rebuilds the tap rectangles, so a tap on an event reaches the click listener only if
 * that event was shown in the last draw.
 */
package com.alamkanak.weekview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the calendar view of the week-view library fork the schedule screen was written for:
 * no served artifact has its API (the served 1.2.6 differs), so this is a small working replacement
 * with only the members IsaSchedulePageFragment calls. It asks its month-change listener for the
 * events of each month the visible days touch, lays out those days' events in hour rows (all-day
 * ones in the header, overlapping ones side by side), draws their colour and text, scrolls through
 * the hours (and through the days when the horizontal speed is not 0), and calls the event click
 * listener on a tap.
 */
public class WeekView extends View {
    public interface EventClickListener {
        void onEventClick(Object data, RectF eventRect);
    }

    public interface MonthChangeListener {
        /** The events of the month that starts at startDate; endDate is its last moment. */
        List<WeekViewEvent> onMonthChange(Calendar startDate, Calendar endDate);
    }

    public interface DateFormatter {
        String format(Calendar date);
    }

    private static final int HOURS = 24;

    private final float density = getResources().getDisplayMetrics().density;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final GestureDetector gestures;
    private final List<WeekViewEvent> events = new ArrayList<>();
    private final List<RectF> eventRects = new ArrayList<>();
    private final List<WeekViewEvent> rectEvents = new ArrayList<>();

    private Calendar firstDay = startOfDay(Calendar.getInstance());
    private int numberOfVisibleDays = 3;
    private float hourHeight = 50 * density;
    private float firstVisibleHour = 0;
    private float xScrollingSpeed = 1;
    private float xScrolled = 0;
    private int todayHeaderTextColor = Color.BLUE;
    private EventClickListener eventClickListener;
    private MonthChangeListener monthChangeListener;
    private DateFormatter dateFormatter = date -> android.text.format.DateFormat.getMediumDateFormat(getContext()).format(date.getTime());
    private ValueAnimator hourAnimator;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(12 * density);
        // Only taps and drags are read here. The library's view also changes the hour height with
        // a pinch, which this one does not do; here the hour height changes only through
        // setHourHeight.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollDays(distanceX * xScrollingSpeed);
                } else {
                    setFirstVisibleHour(firstVisibleHour + distanceY / hourHeight);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = eventRects.size() - 1; i >= 0; i--) {
                    if (eventClickListener != null && eventRects.get(i).contains(e.getX(), e.getY())) {
                        eventClickListener.onEventClick(rectEvents.get(i).getData(), eventRects.get(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        monthChangeListener = listener;
        notifyDataSetChanged();
    }

    public void setDateFormat(DateFormatter formatter) {
        dateFormatter = formatter;
        invalidate();
    }

    public void setXScrollingSpeed(float speed) {
        xScrollingSpeed = speed;
    }

    public void setNumberOfVisibleDays(int days) {
        numberOfVisibleDays = days;
        notifyDataSetChanged();
    }

    public void setTodayHeaderTextColor(int color) {
        todayHeaderTextColor = color;
        invalidate();
    }

    /** Shows the day of that date first. */
    public void goToDate(Calendar date) {
        firstDay = startOfDay(date);
        notifyDataSetChanged();
    }

    public void goToHour(float hour) {
        if (hourAnimator != null) {
            hourAnimator.cancel();
        }
        setFirstVisibleHour(hour);
    }

    /** Scrolls to that hour over the given time. */
    public void goToHour(float hour, int durationMillis) {
        if (hourAnimator != null) {
            hourAnimator.cancel();
        }
        hourAnimator = ValueAnimator.ofFloat(firstVisibleHour, hour);
        hourAnimator.setDuration(durationMillis);
        hourAnimator.addUpdateListener(animation -> setFirstVisibleHour((Float) animation.getAnimatedValue()));
        hourAnimator.start();
    }

    public double getFirstVisibleHour() {
        return firstVisibleHour;
    }

    public float getHourHeight() {
        return hourHeight;
    }

    public void setHourHeight(float height) {
        hourHeight = height;
        setFirstVisibleHour(firstVisibleHour);
    }

    /** Height of the dates row and of the all-day rows below it. */
    public float getHeaderHeight() {
        int allDayRows = 0;
        for (int day = 0; day < numberOfVisibleDays; day++) {
            int rows = 0;
            for (WeekViewEvent event : events) {
                rows += event.isAllDay() && onDay(event, day(day)) ? 1 : 0;
            }
            allDayRows = Math.max(allDayRows, rows);
        }
        return rowHeight() * (1 + allDayRows);
    }

    /** Asks the month-change listener again for the events of the visible days and redraws. */
    public void notifyDataSetChanged() {
        events.clear();
        if (monthChangeListener != null) {
            Calendar month = (Calendar) firstDay.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            Calendar lastDay = day(numberOfVisibleDays - 1);
            while (!month.after(lastDay)) {
                Calendar monthEnd = (Calendar) month.clone();
                monthEnd.add(Calendar.MONTH, 1);
                monthEnd.add(Calendar.MILLISECOND, -1);
                for (WeekViewEvent event : monthChangeListener.onMonthChange((Calendar) month.clone(), monthEnd)) {
                    for (int day = 0; day < numberOfVisibleDays; day++) {
                        if (onDay(event, day(day)) && !events.contains(event)) {
                            events.add(event);
                        }
                    }
                }
                month.add(Calendar.MONTH, 1);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setFirstVisibleHour(firstVisibleHour);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        eventRects.clear();
        rectEvents.clear();
        float row = rowHeight();
        float header = getHeaderHeight();
        float timeWidth = textPaint.measureText("00:00") + 8 * density;
        float dayWidth = (getWidth() - timeWidth) / numberOfVisibleDays;
        Calendar today = startOfDay(Calendar.getInstance());

        // hour rows, below the header
        canvas.save();
        canvas.clipRect(0, header, getWidth(), getHeight());
        fillPaint.setColor(Color.LTGRAY);
        for (int hour = 0; hour <= HOURS; hour++) {
            float y = hourY(hour, header);
            canvas.drawLine(timeWidth, y, getWidth(), y, fillPaint);
            textPaint.setColor(Color.GRAY);
            canvas.drawText(String.format("%02d:00", hour), 4 * density, y + textPaint.getTextSize(), textPaint);
        }
        for (int day = 0; day < numberOfVisibleDays; day++) {
            float left = timeWidth + day * dayWidth;
            Calendar dayStart = day(day);
            List<WeekViewEvent> timed = new ArrayList<>();
            for (WeekViewEvent event : events) {
                if (!event.isAllDay() && onDay(event, dayStart)) {
                    timed.add(event);
                }
            }
            timed.sort((a, b) -> Float.compare(startHour(a, dayStart), startHour(b, dayStart)));
            // overlapping events share the day's width: each gets a lane of its group of overlaps
            int groupStart = 0;
            float groupEnd = -1;
            List<Integer> lanes = new ArrayList<>();
            List<Float> laneEnds = new ArrayList<>();
            for (int i = 0; i <= timed.size(); i++) {
                if (i == timed.size() || startHour(timed.get(i), dayStart) >= groupEnd) {
                    for (int j = groupStart; j < i; j++) {
                        WeekViewEvent event = timed.get(j);
                        float laneWidth = dayWidth / laneEnds.size();
                        drawEvent(canvas, event, new RectF(left + lanes.get(j - groupStart) * laneWidth + 1,
                                hourY(startHour(event, dayStart), header), left + (lanes.get(j - groupStart) + 1) * laneWidth - 1,
                                hourY(endHour(event, dayStart), header)));
                    }
                    if (i == timed.size()) {
                        break;
                    }
                    groupStart = i;
                    lanes.clear();
                    laneEnds.clear();
                }
                WeekViewEvent event = timed.get(i);
                int lane = 0;
                while (lane < laneEnds.size() && laneEnds.get(lane) > startHour(event, dayStart)) {
                    lane++;
                }
                if (lane == laneEnds.size()) {
                    laneEnds.add(endHour(event, dayStart));
                } else {
                    laneEnds.set(lane, endHour(event, dayStart));
                }
                lanes.add(lane);
                groupEnd = Math.max(groupEnd, endHour(event, dayStart));
            }
        }
        canvas.restore();

        // header: the dates, then the all-day events of each day
        fillPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), header, fillPaint);
        for (int day = 0; day < numberOfVisibleDays; day++) {
            float left = timeWidth + day * dayWidth;
            Calendar dayStart = day(day);
            textPaint.setColor(dayStart.equals(today) ? todayHeaderTextColor : Color.BLACK);
            textPaint.setFakeBoldText(true);
            canvas.drawText(fit(dateFormatter.format((Calendar) dayStart.clone()), dayWidth), left + 2 * density,
                    row - 4 * density, textPaint);
            textPaint.setFakeBoldText(false);
            float top = row;
            for (WeekViewEvent event : events) {
                if (event.isAllDay() && onDay(event, dayStart)) {
                    drawEvent(canvas, event, new RectF(left + 1, top + 1, left + dayWidth - 1, top + row - 1));
                    top += row;
                }
            }
        }
    }

    private void drawEvent(Canvas canvas, WeekViewEvent event, RectF rect) {
        fillPaint.setColor(event.getColor());
        canvas.drawRect(rect, fillPaint);
        eventRects.add(rect);
        rectEvents.add(event);
        textPaint.setColor(event.getTextColor());
        float y = rect.top + textPaint.getTextSize() + 2 * density;
        textPaint.setFakeBoldText(true);
        canvas.drawText(fit(event.getName(), rect.width()), rect.left + 2 * density, y, textPaint);
        textPaint.setFakeBoldText(false);
        y += textPaint.getTextSize() + 2 * density;
        if (event.getLocation() != null && y <= rect.bottom) {
            canvas.drawText(fit(event.getLocation(), rect.width()), rect.left + 2 * density, y, textPaint);
        }
    }

    private String fit(String text, float width) {
        return TextUtils.ellipsize(text, textPaint, Math.max(0, width - 4 * density), TextUtils.TruncateAt.END).toString();
    }

    private float rowHeight() {
        return textPaint.getTextSize() + 12 * density;
    }

    private float hourY(float hour, float header) {
        return header + (hour - firstVisibleHour) * hourHeight;
    }

    /** Keeps the hour within the day: at most so many hours before 24 as the view shows. */
    private void setFirstVisibleHour(float hour) {
        float shown = getHeight() > 0 ? (getHeight() - getHeaderHeight()) / hourHeight : 0;
        firstVisibleHour = Math.max(0, Math.min(hour, HOURS - shown));
        invalidate();
    }

    /**
     * Unlike the library's view, which scrolls the days smoothly by pixels, snaps to a day and
     * flings on a fast swipe, this one has no fling. It moves the first day only in whole days,
     * once the drag adds up to a day's width, and draws nothing in between.
     */
    private void scrollDays(float distance) {
        float dayWidth = getWidth() / (float) numberOfVisibleDays;
        xScrolled += distance;
        if (dayWidth > 0 && Math.abs(xScrolled) >= dayWidth) {
            firstDay.add(Calendar.DAY_OF_MONTH, (int) (xScrolled / dayWidth));
            xScrolled %= dayWidth;
            notifyDataSetChanged();
        }
    }

    /** Start of the visible day at that index. */
    private Calendar day(int index) {
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    private static boolean onDay(WeekViewEvent event, Calendar dayStart) {
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DAY_OF_MONTH, 1);
        return event.getStartTime().before(dayEnd) && event.getEndTime().after(dayStart);
    }

    private static float startHour(WeekViewEvent event, Calendar dayStart) {
        return event.getStartTime().before(dayStart) ? 0 : hourOf(event.getStartTime());
    }

    private static float endHour(WeekViewEvent event, Calendar dayStart) {
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DAY_OF_MONTH, 1);
        return event.getEndTime().before(dayEnd) ? hourOf(event.getEndTime()) : HOURS;
    }

    private static float hourOf(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60f;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
