/*
 * Adapts RxBinding text-change events into a plain callback: each event's text is converted to a
 * String and passed to the consumer given at construction, while errors are only logged and
 * completion does nothing.
 */
package org.valrivik.platform.android.rx;

import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.util.function.Consumer;

import rx.Observer;

import timber.log.Timber;

/**
 * Reusable observer to observe text changes.
 */


public class TextObserver implements Observer<TextViewTextChangeEvent> {
    private final Consumer<String> onChange;

    public TextObserver(Consumer<String> onChange) {
        this.onChange = onChange;
    }

    @Override
    public void onCompleted() {}

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "TextObserver encountered an error");
    }

    @Override
    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
        onChange.accept(textViewTextChangeEvent.text().toString());
    }
}
