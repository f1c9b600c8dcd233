package org.valrivik.platform.android.utils;

import java.util.function.Consumer;

import rx.Observer;

import timber.log.Timber;

/**
 * Observer that hands every value to a UI callback, so a view can follow the state of a call.
 * Errors are only logged; completion does nothing.
 */
public class ObservableInterfaceGlue<T> implements Observer<T> {
    private final Consumer<T> consumer;

    public ObservableInterfaceGlue(Consumer<T> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "Error in an observed UI state");
    }

    @Override
    public void onNext(T t) {
        consumer.accept(t);
    }
}
