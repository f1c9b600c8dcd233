package org.valrivik.platform.android.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.ui.BooleanSettingHolder;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.PCEditText;
import org.valrivik.platform.android.ui.RecyclerAdapter;

/**
 * Dialogs built with PCAlertDialogBuilder.
 */
public final class DialogUtils {
    /**
     * A choice label equal to this is drawn as a divider that cannot be chosen.
     */
    public static final String LINE_SEPARATOR = "---";

    private DialogUtils() {
    }

    /**
     * A message with an OK button. onClose, if any, runs however the dialog is closed.
     */
    public static void alert(Context context, String title, String message, Runnable onClose) {
        AlertDialog.Builder builder = new PCAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(R.string.sdk_ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    if (onClose != null) onClose.run();
                });
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * A dialog (not shown yet) listing the items, each cell built by the definer. setup adds the
     * title and buttons.
     */
    public static <T> AlertDialog createDialog(Context context, Consumer<AlertDialog.Builder> setup, List<T> items, CellDefiner<T> cellDefiner) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerAdapter<T> adapter = new RecyclerAdapter<>(cellDefiner);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new PCAlertDialogBuilder(context);
        setup.accept(builder);
        builder.setView(recyclerView);
        return builder.create();
    }

    /**
     * Shows a list of switches, one per item.
     */
    public static <T> void showTogglePopup(Context context, Consumer<AlertDialog.Builder> setup, List<T> items, Function<T, BooleanSettingHolder> toSetting) {
        createDialog(context, setup, items, BooleanSettingHolder.getCellDefiner(toSetting, false)).show();
    }

    /**
     * A text field with OK and cancel; OK hands the text to onOk. setup configures the field
     * (hint, input type).
     */
    public static void showInputDialog(Activity activity, String title, String message, Consumer<String> onOk, Consumer<EditText> setup) {
        EditText input = new PCEditText(activity);
        setup.accept(input);
        FrameLayout container = new FrameLayout(activity);
        int padding = DisplayUtils.dp2px(activity.getResources().getDisplayMetrics().density, 20);
        container.setPadding(padding, 0, padding, 0);
        container.addView(input);

        new PCAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(container)
                .setPositiveButton(R.string.sdk_ok, (dialog, which) -> onOk.accept(input.getText().toString()))
                .setNegativeButton(R.string.sdk_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * minDateMillis and maxDateMillis, when not null, bound the dates that can be picked.
     */
    public static void showDatePicker(Context context, LocalDate initialDate, Consumer<LocalDate> onSelected, Long minDateMillis, Long maxDateMillis) {
        DatePickerDialog dialog = new DatePickerDialog(context,
                (view, year, month, dayOfMonth) -> onSelected.accept(LocalDate.of(year, month + 1, dayOfMonth)),
                initialDate.getYear(), initialDate.getMonthValue() - 1, initialDate.getDayOfMonth());
        if (minDateMillis != null) {
            dialog.getDatePicker().setMinDate(minDateMillis);
        }
        if (maxDateMillis != null) {
            dialog.getDatePicker().setMaxDate(maxDateMillis);
        }
        dialog.show();
    }

    public static void showTimePicker(Context context, LocalTime initialTime, Consumer<LocalTime> onSelected) {
        new TimePickerDialog(context,
                (view, hourOfDay, minute) -> onSelected.accept(LocalTime.of(hourOfDay, minute)),
                initialTime.getHour(), initialTime.getMinute(), DateFormat.is24HourFormat(context))
                .show();
    }

    /**
     * Single choice among the keys of choices, listed in the comparator's order and labelled with
     * their values.
     */
    public static <K> void showSingleChoiceDialog(Context context, Map<K, String> choices, String title, String message, K selected, Consumer<K> onSelected, Comparator<K> order) {
        List<K> keys = new ArrayList<>(choices.keySet());
        keys.sort(order);
        List<String> labels = new ArrayList<>();
        for (K key : keys) {
            labels.add(choices.get(key));
        }
        showSingleChoiceDialogNS(context, title, message, selected, onSelected, keys, labels);
    }

    /**
     * Single choice among values, labelled by the parallel list labels; the selected value, if
     * listed, is checked. Choosing closes the dialog, then calls onSelected. Labels equal to
     * LINE_SEPARATOR are dividers.
     */
    public static <T> void showSingleChoiceDialogNS(Context context, String title, String message, T selected, Consumer<T> onSelected, List<T> values, List<? extends CharSequence> labels) {
        MaterialToolbar titleView = new MaterialToolbar(context);
        titleView.setTitle(title);
        titleView.setSubtitle(message);

        int dividerHeight = DisplayUtils.dp2px(context.getResources().getDisplayMetrics().density, 1);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<>(labels)) {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return !isSeparator(getItem(position));
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return isSeparator(getItem(position)) ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (!isSeparator(getItem(position))) {
                    return super.getView(position, convertView, parent);
                }
                View divider = convertView != null ? convertView : new View(context);
                divider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.lighter_gray));
                return divider;
            }
        };

        new PCAlertDialogBuilder(context)
                .setCustomTitle(titleView)
                .setSingleChoiceItems(adapter, values.indexOf(selected), (dialog, which) -> {
                    dialog.dismiss();
                    onSelected.accept(values.get(which));
                })
                .setNegativeButton(R.string.sdk_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static boolean isSeparator(CharSequence label) {
        return label != null && LINE_SEPARATOR.equals(label.toString());
    }
}
