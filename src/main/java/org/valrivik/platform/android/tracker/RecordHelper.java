/*
 * Shared helpers that give record-like classes a hash over four fields and a bracketed listing of
 * their fields.
 */
package org.valrivik.platform.android.tracker;

import java.util.Objects;

public final class RecordHelper {

    public static int hash(Object o0, Object o1, Object o2, Object o3){
        // Null-safe, with null fields hashing as 0; each step multiplies by 31, so field order
        // matters, and four nulls give 0.
        int result = Objects.hashCode(o0);
        result = 31*result + Objects.hashCode(o1);
        result = 31*result + Objects.hashCode(o2);
        result = 31*result + Objects.hashCode(o3);
        return result;
    }

    public static String describe(Object[] args, Class recordClass, String fieldNamesStr){
        StringBuilder sb = new StringBuilder();
        String[] fieldNames;
        // Needed because splitting an empty string yields one empty name instead of none.
        if (fieldNamesStr.length() == 0) {
            fieldNames = new String[]{};
        } else {
            fieldNames = fieldNamesStr.split(";");
        }
        sb.append(recordClass.getSimpleName());
        sb.append("[");
        for(int i = 0; i < fieldNames.length; i++){
            sb.append(fieldNames[i]);
            sb.append("=");
            sb.append(args[i]);
            if(i != fieldNames.length -1) sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

}
