/*
 * Holds a screen's name, class, variant and parameter map in final fields, with record-style value
 * semantics: equality, hash and text all use the same four fields in the same order. Because
 * equals and hashCode agree, equal screens hash alike, and null fields compare and hash without
 * error.
 */
package org.valrivik.platform.android.tracker;

import com.android.tools.r8.RecordTag;

import java.util.Map;
import java.util.Objects;

// Record-like value class describing an analytics screen.
public final class AnalyticsScreen extends RecordTag {
    private final String screenName;
    private final String screenClass;
    private final String variant;
    private final Map<String, String> screenParams;

    public AnalyticsScreen(String screenName, String screenClass, String variant, Map<String, String> screenParams) {
        this.screenName = screenName;
        this.screenClass = screenClass;
        this.variant = variant;
        // The map is kept as passed, so later changes made by the caller also change the results
        // of equals, hashCode and toString.
        this.screenParams = screenParams;
    }

    public String screenClass() {
        return this.screenClass;
    }

    public String screenName(){
        return this.screenName;
    }

    public Map<String, String> screenParams(){
        return this.screenParams;
    }

    public String variant() {
        return this.variant;
    }

    @Override
    public final boolean equals(Object o) {
        return recordEquals(o);
    }
    @Override
    public final int hashCode() {
        return RecordHelper.hash(this.screenName, this.screenClass, this.variant, this.screenParams);
    }
    @Override
    public final String toString(){
        // The field names are split on ';' and paired by position with recordFieldsAsObjects, for
        // example AnalyticsScreen[screenName=Home, screenClass=Main, variant=null,
        // screenParams={}].
        return RecordHelper.describe(recordFieldsAsObjects(),
                AnalyticsScreen.class,
                "screenName;screenClass;variant;screenParams");
    }

    private boolean recordEquals(Object object){
        // Any other type, and null, yields false.
        if(object instanceof AnalyticsScreen){
            AnalyticsScreen other = (AnalyticsScreen) object;
            return Objects.equals(this.screenName, other.screenName) &&
                    Objects.equals(this.screenClass, other.screenClass) &&
                    Objects.equals(this.variant, other.variant) &&
                    Objects.equals(this.screenParams, other.screenParams);
        }else{
            return false;
        }
    }

    private Object[] recordFieldsAsObjects() {
        Object[] tmpArr = new Object[4];
        tmpArr[0] = this.screenName;
        tmpArr[1] = this.screenClass;
        tmpArr[2] = this.variant;
        tmpArr[3] = this.screenParams;
        return tmpArr;
    }

}
