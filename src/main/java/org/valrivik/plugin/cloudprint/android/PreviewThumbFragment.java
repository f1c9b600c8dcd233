/*
 * Shows one page thumbnail of a print document inside a pull-to-refresh wrapper, with a caption
 * giving the page number and the page total. The page, the count and the document id come from the
 * fragment arguments. The worker is taken from the parent fragment, so the thumbnail call goes
 * through the parent's worker. Each resume or pull fetches the thumbnail through that worker, and
 * a per-fragment Picasso instance loads the returned file path, sized to fit the screen while
 * keeping the page's aspect ratio. Subscriptions are dropped on pause and before every new fetch,
 * so only the latest fetch is observed.
 */
package org.valrivik.plugin.cloudprint.android;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.utils.TrackingProgressOption;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.plugin.cloudprint.android.io.DownloadThumbCall;
import org.valrivik.plugin.cloudprint.android.io.DownloadThumbRequest;
import org.valrivik.plugin.cloudprint.android.io.DownloadThumbResponse;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class PreviewThumbFragment extends ValriVikFragment {
    /**
     * Argument keys a caller must put in the bundle; onCreate reads a missing key as zero.
     */
    public static final String ARG_CURR_PAGE_KEY = "CURR_PAGE";
    public static final String ARG_PAGE_COUNT_KEY = "PAGE_COUNT";
    public static final String ARG_DOCUMENT_ID_KEY = "DOCUMENT_ID";

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private PrintWorker worker;

    private int currPage;
    private int pageCount;
    private long documentId;
    private Picasso picasso;
    private DisplayMetrics displayMetrics;
    private View mainView;
    private SwipeRefreshLayout pullRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Bundle b = getArguments();

        this.currPage = b.getInt(ARG_CURR_PAGE_KEY);
        this.pageCount = b.getInt(ARG_PAGE_COUNT_KEY);
        this.documentId = b.getLong(ARG_DOCUMENT_ID_KEY);
        // A Picasso instance is built for this fragment alone, which is why onDestroy can shut it
        // down.
        this.picasso = new Picasso.Builder(getContext()).build();
        this.displayMetrics = getContext().getResources().getDisplayMetrics();
        this.worker = createOrGetWorker((ValriVikFragment) getParentFragment(), PrintWorker.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.cloudprint_2_preview_thumb, container, false);

        // The inflated layout is nested in the refresh layout, and the fragment returns the
        // refresh layout, so the view lookups in onEmit go through it.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(mainView);
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        return pullRefreshLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDisplay(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        picasso.shutdown();
    }

    /**
     * forced is true only for a user pull; resume and error retries pass false.
     */
    private void updateDisplay(boolean forced) {
        subscriptions.clear();

        DownloadThumbRequest thumbReq = new DownloadThumbRequest(documentId, currPage);
        ObservableRawCall<DownloadThumbResponse> obs = worker.methodCall(DownloadThumbCall.class, thumbReq);
        RequestObserver<DownloadThumbResponse> ob = new RequestObserver<DownloadThumbResponse>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(DownloadThumbResponse resp) {
                Timber.v("resp: " + resp);

                // TODO Display error if thumbnail not found
                ImageView thumbIview = pullRefreshLayout.findViewById(R.id.cloudprint_preview_thumb);
                TextView caption = pullRefreshLayout.findViewById(R.id.cloudprint_preview_thumb_caption);

                mainView.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams lp = thumbIview.getLayoutParams();
                ViewGroup.LayoutParams newDims = getDimensions(resp.getWidthInPx(), resp.getHeightInPx());
                lp.width = newDims.width;
                lp.height = newDims.height;
                thumbIview.setLayoutParams(lp);
                picasso.load(new File(resp.getPath())).resize(lp.width, lp.height).into(thumbIview);
                // currPage is zero-based, so page 0 of 5 gets a caption built from 1 and 5.
                caption.setText(getString(R.string.cloudprint_preview_thumb_caption, currPage + 1, pageCount));
            }
        };
        subscriptions.add(obs.subscribeToWorkingProgressChange(ObservableRawCall.getGlueFor(pullRefreshLayout), TrackingProgressOption.TRACKING_BOTH));
        if (forced) {
            obs.invalidateCache();
        }
        subscriptions.add(obs.subscribeToData(ob));
    }

    /**
     * Fits the thumbnail either to three quarters of the screen width or to four sevenths of the
     * screen height, each keeping the page's aspect ratio, then takes the smaller width and the
     * smaller height. For a 1080x1920 screen and a 600x800 page, the width bound gives 810x1080
     * and the height bound gives 822x1097, so the result is 810x1080. Both page dimensions must be
     * non-zero, since each is a divisor.
     */
    private ViewGroup.LayoutParams getDimensions(int widthPx, int heightPx) {
        ViewGroup.LayoutParams dim1 = new ViewGroup.LayoutParams(0,0);
        // Integer arithmetic multiplies before it divides, so only the final quotient truncates.
        dim1.width = 3 * displayMetrics.widthPixels / 4;
        dim1.height = dim1.width * heightPx / widthPx;

        ViewGroup.LayoutParams dim2 = new ViewGroup.LayoutParams(0,0);
        dim2.height = 4 * displayMetrics.heightPixels / 7;
        dim2.width = dim2.height * widthPx / heightPx;

        return new ViewGroup.LayoutParams(Math.min(dim1.width, dim2.width), Math.min(dim1.height, dim2.height));
    }
}
