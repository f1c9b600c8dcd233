package com.android.tools.r8;

/**
 * Stand-in for R8's synthetic base class of desugared records (no library ships it);
 * tracker.AnalyticsScreen extends it.
 */
public abstract class RecordTag {
}
