/*
 * Shows a print preview as a swipeable pager with one PreviewThumbFragment per page of an uploaded
 * document. onCreate reads the document id and page count from the fragment arguments. Each page
 * gets its own 0-based position plus those two values. onCreate also creates or fetches the
 * PrintWorker for this fragment so the pages can share it, and it runs before onCreateView builds
 * any page.
 */
package org.valrivik.plugin.cloudprint.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.plugin.cloudprint.R;

/**
 * Print preview: one PreviewThumbFragment page per page of the document. The pages share this
 * fragment's worker.
 */
public class PreviewPagerFragment extends ValriVikFragment {
    public static final String ARG_DOCUMENT_ID_KEY = "DOCUMENT_ID";
    public static final String ARG_PAGE_COUNT_KEY = "PAGE_COUNT";

    private long documentId;
    private int pageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters return 0 for missing keys, so absent arguments give document id 0 and a
        // pager with no pages.
        documentId = getArguments().getLong(ARG_DOCUMENT_ID_KEY);
        pageCount = getArguments().getInt(ARG_PAGE_COUNT_KEY);
        createOrGetWorker(this, PrintWorker.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.getSupportActionBar().setTitle(R.string.cloudprint_plugin_title));

        ViewPager viewPager = new ViewPager(getContext());
        // The pager is created in code, so it needs an id set here: the state adapter attaches
        // page fragments to their container by its id and saves their state under it.
        viewPager.setId(R.id.cloudprint_preview_pager);
        // The child fragment manager keeps the pages nested in this fragment; with this behavior
        // only the visible page reaches resumed, and its neighbours stay started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Fragment page = new PreviewThumbFragment();
                Bundle args = new Bundle();
                args.putInt(PreviewThumbFragment.ARG_CURR_PAGE_KEY, position);
                args.putInt(PreviewThumbFragment.ARG_PAGE_COUNT_KEY, pageCount);
                args.putLong(PreviewThumbFragment.ARG_DOCUMENT_ID_KEY, documentId);
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });
        return viewPager;
    }

    @Override
    protected String provideScreenName() {
        return "/cloudprint/preview";
    }
}
