package org.valrivik.platform.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Typed reads from Bundles and Intents. A null holder, a missing key or a value of another class
 * gives null.
 */
public final class CastUtils {

    private CastUtils() {
    }

    public static <T> T getParcelable(Bundle bundle, String key, Class<T> clazz) {
        if (bundle == null) {
            return null;
        }
        Parcelable value = bundle.getParcelable(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getParcelableArrayList(Bundle bundle, String key, Class<T> clazz) {
        if (bundle == null) {
            return null;
        }
        ArrayList<Parcelable> list = bundle.getParcelableArrayList(key);
        if (list == null) {
            return null;
        }
        for (Parcelable item : list) {
            if (item != null && !clazz.isInstance(item)) {
                return null;
            }
        }
        return (ArrayList<T>) list;
    }

    public static <T> T getSerializable(Bundle bundle, String key, Class<T> clazz) {
        if (bundle == null) {
            return null;
        }
        Serializable value = bundle.getSerializable(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    public static <T> T getParcelableExtra(Intent intent, String key, Class<T> clazz) {
        return intent == null ? null : getParcelable(intent.getExtras(), key, clazz);
    }

    public static <T> T getSerializableExtra(Intent intent, String key, Class<T> clazz) {
        return intent == null ? null : getSerializable(intent.getExtras(), key, clazz);
    }
}
