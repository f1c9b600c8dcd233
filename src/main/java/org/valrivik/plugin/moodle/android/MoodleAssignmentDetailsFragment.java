/*
 * Shows one Moodle assignment. The due date comes from the fragment arguments, and the
 * description, grade, grader link, feedback, attachments and submission status come from a service
 * call. onCreate reads the assignment and course id from the arguments, and onCreateView wraps the
 * inflated layout in a pull-to-refresh layout. onResume starts a load and onPause cancels it. Each
 * load clears earlier subscriptions, gets the details call from the worker, ties its working state
 * to the refresh spinner and passes responses to an observer that refills the views. Web view
 * heights are stored per content and screen width and reused on later loads.
 */
package org.valrivik.plugin.moodle.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import java.util.List;
import java.util.Map;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleAssignment2;
import org.valrivik.plugin.moodle.thrift.MoodleAssignmentDetailsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MoodleAssignmentDetailsFragment extends MoodleFragment {
  /**
   * Set in onCreate; updateDisplay makes every request through it.
   */
  @Nullable private MoodleMainWorker worker = null;
  /**
   * Holds the current load's subscriptions; cleared on each new load and on pause, so an old
   * response cannot write into the views.
   */
  @NonNull private final CompositeSubscription subscriptions = new CompositeSubscription();
  
  /**
   * Null until onCreateView sets it; onPause and updateDisplay run after that.
   */
  @NonNull private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
  
  @NonNull private View mainView = null;
  
  private MoodleAssignment2 assignment;
  
  /**
   * Argument key under which callers put the MoodleAssignment2 parcelable read in onCreate.
   */
  static final String ARG_ASSIGMENT_KEY = "ARG_ASSIGMENT_KEY";
  
  private String courseId;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    this.worker = ValriVikFragment.createOrGetWorker(this, MoodleMainWorker.class);
    
    Bundle args = getArguments();
    
    this.assignment = CastUtils.getParcelable(args, ARG_ASSIGMENT_KEY, MoodleAssignment2.class);
    // The view is tracked only when the arguments hold an assignment.
    if (this.assignment != null) {
      trackViewResource(assignment.trackingId);
    }
    
    // The course id is used for screen params, for the downloaded check and when opening files.
    this.courseId = args.getString("ARG_COURSE_ID_KEY");
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    safeCallOnParent(ValriVikActivity.class, activity -> {
      ActionBar actionBar = activity.getSupportActionBar();
      actionBar.setTitle(assignment.name);
    });
    
    this.mainView = inflater.inflate(R.layout.moodle_2_assigment_details_container, container, false);
    
    
    // This layout is the returned root, so mainView is its only child.
    this.pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
    this.pullRefreshLayout.addView(this.mainView); // in a pull to refresh layout
    // Pull to refresh reloads with true, which invalidates the call's cache first.
    this.pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
    
    
    
    
    
    // Display the Due date
    TextView dueDateTextView = this.mainView.findViewById(R.id.moodle_2_assignment_details_dueDate);
    
    // The due date comes from the argument, not the fetched details, so it shows before the
    // request returns.
    if (assignment.dueDate != null) {
      dueDateTextView.setText(DateFormatUtils.formatDateTime(getContext(), assignment.dueDate));
    } else {
      dueDateTextView.setText(getString(R.string.moodle_assignment_no_dueDate));
    }
    
    
    return this.pullRefreshLayout;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // Each resume reloads without invalidating the cache.
    updateDisplay(false);
  }
  
  @Override
  public void onPause() {
    super.onPause();
    
    // Stops the spinner and drops subscriptions so no response updates the views while paused.
    this.pullRefreshLayout.setRefreshing(false);
    this.subscriptions.clear();
  }
  
  @Override
  protected String provideScreenName() {
    return "/moodle/assignment/details";
  }
  
  @Override
  protected Map<String, String> provideScreenParams() {
    return CollectionUtils.mapOf(
            "courseId", courseId,
            "assignmentId", assignment.id
    );
  }
  
  private void updateDisplay(boolean addHeavyLoadParam) {
    // Only one load's observer may write to the views at a time.
    subscriptions.clear();
  
    MoodleSimpleIdRequest req = new MoodleSimpleIdRequest.Builder()
            .id(this.assignment.id)
            .build();
    
    ObservableThriftCall<MoodleAssignmentDetailsResponse2> mainCall = (ObservableThriftCall<MoodleAssignmentDetailsResponse2>) worker.methodCall(
            MoodleServiceClient.GetAssignmentDetailsCall.class, req);
    
    final RequestObserver<MoodleAssignmentDetailsResponse2> obsrvr = new RequestObserver<MoodleAssignmentDetailsResponse2>() {
      @Override
      public void onErrorRetry() {
        // A retry reloads without invalidating the cache.
        updateDisplay(false);
      }
    
      @Override
      public void onEmit(final MoodleAssignmentDetailsResponse2 resp) {
        Timber.v("resp: " + resp);
        
        
        LinearLayout detailsWrapper = mainView.findViewById(R.id.moodle_2_assignment_details_wrapper);
        // Hidden when there is no details HTML; addAndLoadWebView also returns early on null.
        detailsWrapper.setVisibility(resp.details.detailsHtml != null ? View.VISIBLE : View.GONE);
        addAndLoadWebView(detailsWrapper, resp.details.detailsHtml);
        
        // The grade text is set even when the grade is null, and its container is hidden in that
        // case.
        mainView.findViewById(R.id.moodle_2_assignment_details_grade_container).setVisibility(resp.details.grade != null ? View.VISIBLE : View.GONE);
        ((TextView) mainView.findViewById(R.id.moodle_2_assignment_details_grade)).setText(resp.details.grade);
        
        
        mainView.findViewById(R.id.moodle_2_assignment_details_grader_container).setVisibility(resp.details.grader != null ? View.VISIBLE : View.GONE);
        
        if (resp.details.grader != null) {
          TextView graderView = mainView.findViewById(R.id.moodle_2_assignment_details_grader_name);
          graderView.setTextColor(ThemeUtils.getThemeAccentColor(getContext()));
          graderView.setText(resp.details.grader.userFullName);
          // A click tracks the grader's name, then opens the grader's URL through the parent
          // activity.
          graderView.setOnClickListener(view -> {
            trackEvent("ShowGrader", CollectionUtils.mapOf(
                    "fullName", resp.details.grader.userFullName
            ));
            
            safeCallOnParent(ValriVikActivity.class, activity
                    -> activity.openUrl(resp.details.grader.url));
          });
        }
        
        
        mainView.findViewById(R.id.moodle_2_assignment_details_feedback_container).setVisibility(resp.details.feedbackHtml != null ? View.VISIBLE : View.GONE);
        // Feedback gets its own web view only when feedback HTML exists.
        if (resp.details.feedbackHtml != null) {
          LinearLayout feedbackWrapper = mainView.findViewById(R.id.moodle_2_assignment_details_feedback_wrapper);
          addAndLoadWebView(feedbackWrapper, resp.details.feedbackHtml);
        }
        
        
        // Display the files in the desired layout
        fillAttachmentLayout(
                mainView.findViewById(R.id.moodle_2_assignment_attachment_layout),
                resp.details.attachments
        );
  
  
        // Original attachments may be null, so they become an empty list first, because
        // fillAttachmentLayout calls isEmpty; the first list is passed as it is.
        fillAttachmentLayout(
                mainView.findViewById(R.id.moodle_2_assignment_original_attachment_layout),
                CollectionUtils.treatNullAsEmpty(resp.details.originalAttachments)
        );
        
  
        TextView statusView = mainView.findViewById(R.id.moodle_2_assignment_status_submission);
        statusView.setText(resp.details.submissionStatusString);
        
        
      }
    };
  
    // The cache is invalidated before subscribing, so a pull to refresh asks for new data.
    if (addHeavyLoadParam) {
      mainCall.invalidateCache();
    }
    
    // The glue shows the refresh spinner while the call is working.
    subscriptions.add(mainCall.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
    subscriptions.add(mainCall.subscribeToData(
            obsrvr
    ));
  }
  
  
  private void fillAttachmentLayout(LinearLayout layout, List<MoodleFile2> files) {
    // Hidden when there are no files; removing old views first stops repeated loads from
    // duplicating the cards.
    layout.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
    layout.removeAllViews();
  
    for (MoodleFile2 file : files) {
      createdAndAddAttachment(file, layout);
    }
  }
  
  
  private void addAndLoadWebView(LinearLayout parent, String htmlContent) {
    if (htmlContent == null) {
      return;
    }
    
    // The new web view replaces anything earlier in the parent.
    WebView webView = new ValriVikWebView(this, null, true, isDark);
  
    parent.removeAllViews();
    parent.addView(webView);
    
    // The base URL gives relative links in the wrapped HTML a root to resolve against.
    webView.loadDataWithBaseURL(
            "https://backend.example/",
            HtmlUtils.htmlWrapper(getContext(), htmlContent, "", false),
            "text/html",
            "UTF-8",
            null
    );
    
    
    // reuse the stored height for this content and screen width, if any
    int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
  
    // The same HTML wraps differently at another width, so the width is part of the key: content
    // hash 12345 at 1080 pixels gives "12345_1080".
    String heightKey = htmlContent.hashCode() + "_" + screenWidth;
    
    // A value of 0 or less is treated as no stored height, and the view then wraps its content.
    int height = this.storage.getWebViewHeightForKey(heightKey);
    
    LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (height > 0) ? height : LinearLayout.LayoutParams.WRAP_CONTENT
    );
    
    webView.setLayoutParams(webViewParam);
  
  
    // Only when no height is stored does a listener record the measured height after drawing; it
    // skips 0, which means the view has not been measured yet.
    if (height <= 0) { // we do not have the height stored
      webView.setPictureListener((view, picture) -> {
        int newMeasuredHeight = webView.getMeasuredHeight();
    
        if (newMeasuredHeight != 0) {
          storage.setWebViewHeightForKey(heightKey, newMeasuredHeight);
        }
      });
    }
  }
  
  private void createdAndAddAttachment(final MoodleFile2 fileToAdd, ViewGroup parent) {
    View v = getLayoutInflater().inflate(R.layout.moodle_2_resource_card, parent, false);
    
    String fileName;
    
    // Names that contain a dot are shown as they are; others get the extension added through the
    // moodle_file_format string.
    if (fileToAdd.name.contains(".")) {
      fileName = fileToAdd.name;
    } else {
      fileName = getString(R.string.moodle_file_format, fileToAdd.name, fileToAdd.extension);
    }
    
    TextView resourceNameView = v.findViewById(R.id.moodle_2_resource_title);
    resourceNameView.setText(fileName);
  
    View resourceFolderCount = v.findViewById(R.id.moodle_2_resource_folder_count);
    resourceFolderCount.setVisibility(View.GONE);
    
    ImageView resourceThumbnailView = v.findViewById(R.id.moodle_2_resource_thumbnail);
    resourceThumbnailView.setImageResource(R.drawable.sdk_file);
    
    
    View checkView = v.findViewById(R.id.moodle_2_resource_downloaded);
    // INVISIBLE rather than GONE keeps the check mark's space, so cards stay aligned.
    checkView.setVisibility(
            MoodleMainWorker.isDownloaded(getContext(), fileToAdd, courseId) ? View.VISIBLE : View.INVISIBLE
    );
    
    View favoriteView = v.findViewById(R.id.moodle_2_resource_favorite);
    favoriteView.setVisibility(View.GONE); // cannot be a favorite
  
    v.findViewById(R.id.moodle_2_resource_menu).setVisibility(View.GONE); // files do not have a contextual menu
    
    
    
    // A click goes to checkFileStaleDownloadAndOpen with the file and the course id from the
    // arguments.
    v.setOnClickListener(view -> checkFileStaleDownloadAndOpen(fileToAdd, courseId));
  
    parent.addView(v);
  }
}
