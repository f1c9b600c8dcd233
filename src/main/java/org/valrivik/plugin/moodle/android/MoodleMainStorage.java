/*
 * Keeps the Moodle screens' preferences. The inherited storage holds the last course list id, the
 * hidden and favorite id sets and the always-download flag. Two separate SharedPreferences files,
 * opened in init, hold the preferred section per course and the webview height per URL. Sets are
 * stored as string lists and read back into new HashSets, so order is not kept and duplicates
 * collapse. The add and remove helpers read, change and rewrite the whole set. init must run
 * before the section and height methods, whose fields stay null until then.
 */
package org.valrivik.plugin.moodle.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.valrivik.platform.android.core.ValriVikStorage;

public class MoodleMainStorage extends ValriVikStorage {
    private static final String LAST_SELECTED_COURSE_LIST_ID_KEY = "LAST_SELECTED_COURSE_LIST_ID";

    private static final String HIDDEN_COURSES_KEY = "HIDDEN_COURSES_KEY";
    private static final String FAVORITE_RESOURCES_KEY = "FAVORITE_RESOURCES_KEY";

    private static final String WEBVIEW_HEIGHT_SHARED_PREF_NAME =
            "WEBVIEW_HEIGHT_SHARED_PREF_NAME";

    private static final String ALWAYS_DOWNLOAD_NEW_VERSION_KEY = "ALWAYS_DOWNLOAD_NEW_VERSION";

    private static final String PREFERRED_SECTION_FOR_COURSE_SHARED_PREF_NAME =
            "PREFERRED_SECTION_FOR_COURSE_SHARED_PREF_NAME";

    private SharedPreferences webViewHeightStorage;
    private SharedPreferences preferredSectionForCourseStorage;

    @Override
    protected void init(Context context, Bundle bundle) {
        super.init(context, bundle);

        webViewHeightStorage = globalContext.getSharedPreferences(
                WEBVIEW_HEIGHT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        preferredSectionForCourseStorage = globalContext.getSharedPreferences(
                PREFERRED_SECTION_FOR_COURSE_SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getLastSelectedCourseListId() {
        // null when no id has been stored yet.
        return storage.getString(LAST_SELECTED_COURSE_LIST_ID_KEY, null);
    }

    public void setLastSelectedCourseListId(String newId) {
        storage.edit().putString(LAST_SELECTED_COURSE_LIST_ID_KEY, newId).apply();
    }

    public Set<String> getHiddenCourses() {
        // A new set on every call, so changing it stores nothing until setHiddenCourses is called.
        return new HashSet<>(getStringList(HIDDEN_COURSES_KEY, new ArrayList<>()));
    }

    public void setHiddenCourses(Set<String> values) {
        putStringList(HIDDEN_COURSES_KEY, new ArrayList<>(values));
    }

    /**
     * Adding an id that is already hidden leaves the set as it was, but the list is still
     * rewritten.
     */
    public void addToHidden(String elem) {
        Set<String> data = getHiddenCourses();
        data.add(elem);
        setHiddenCourses(data);
    }

    /**
     * Removing an id that is absent rewrites the unchanged set.
     */
    public void removeFromHidden(String elem) {
        Set<String> data = getHiddenCourses();
        data.remove(elem);
        setHiddenCourses(data);
    }

    public Set<String> getFavorites() {
        return new HashSet<>(getStringList(FAVORITE_RESOURCES_KEY, new ArrayList<>()));
    }

    public void setFavorites(Set<String> values) {
        putStringList(FAVORITE_RESOURCES_KEY, new ArrayList<>(values));
    }

    /**
     * Same read-change-write pattern as addToHidden, applied to the favorites list.
     */
    public void addToFavorites(String elem) {
        Set<String> data = getFavorites();
        data.add(elem);
        setFavorites(data);
    }

    public void removeFromFavorites(String elem) {
        Set<String> data = getFavorites();
        data.remove(elem);
        setFavorites(data);
    }

    public String getPreferredSectionIdForCourseId(String id) {
        // Keys are raw course ids in their own preferences file, so they cannot collide with the
        // keys above; null when none is stored.
        return preferredSectionForCourseStorage.getString(id, null);
    }

    public void setPreferredSectionIdForCourseId(String courseId, String sectionId) {
        SharedPreferences.Editor e = preferredSectionForCourseStorage.edit();
        // A null section removes the entry, so a later get returns null instead of storing a null
        // string.
        if (sectionId == null) {
            e.remove(courseId);
        } else {
            e.putString(courseId, sectionId);
        }
        e.apply();
    }

    public int getWebViewHeightForKey(String webViewUrl) {
        // Returns 0 for a URL with no stored height.
        return webViewHeightStorage.getInt(webViewUrl, 0);
    }

    public void setWebViewHeightForKey(String webViewUrl, int height) {
        webViewHeightStorage.edit().putInt(webViewUrl, height).apply();
    }

    public void setAlwaysDownloadNewVersion(boolean val) {
        storage.edit().putBoolean(ALWAYS_DOWNLOAD_NEW_VERSION_KEY, val).apply();
    }

    public boolean getAlwaysDownloadNewVersion() {
        // false until setAlwaysDownloadNewVersion has stored a value.
        return storage.getBoolean(ALWAYS_DOWNLOAD_NEW_VERSION_KEY, false);
    }

}
