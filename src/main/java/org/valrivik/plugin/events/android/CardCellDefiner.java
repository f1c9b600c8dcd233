package org.valrivik.plugin.events.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.utils.BitmapUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.events.R;
import org.valrivik.plugin.events.thrift.EventChild2;
import org.valrivik.plugin.events.thrift.EventChildConfig2;
import org.valrivik.plugin.events.thrift.EventThumbnailStyle;

public class CardCellDefiner<T> extends CellDefiner<T> {
    
    /**
     * Margin in dp that computeWidth converts to pixels and subtracts from the screen width before
     * sharing it among cards.
     */
    private static final int EDGE_MARGINS_DP = 12;
    
    private final Consumer<T> onClickListener;
    private final Consumer<T> contextMenuButtonClickListener;
    private final Picasso picasso;
    private final Function<T, EventChild2> adapter;
    private final DisplayMetrics displayMetrics;
    
    /**
     * Turns a child's thumbnailUri string into the Uri passed to picasso.load.
     */
    private Function<String, Uri> getPicassoUriFromFileOverRaw;
    
    /**
     * Stays null when no config is given; null selects the same layout as RECTANGLE, CIRCLE_LEFT
     * and NONE.
     */
    private EventThumbnailStyle thumbnailStyle;
    
    /**
     * Pixel width from computeWidth, applied to every card of this definer.
     */
    private final int cardWidth;
    /**
     * Pixel height converted from config.height, or WRAP_CONTENT when no height is configured.
     */
    private final int cardHeight;
    private final int cardTitleMaxLines;
    private final int cardSubtitleMaxLines;
    /**
     * Read only when cardHeight is WRAP_CONTENT, in the fill-view and circle-top layouts, to
     * derive a height from a width.
     */
    private Double heightWidthRatio = null;
    
    
    private Integer measuredHeight = null;
    private Integer measuredWidth = null;
    /**
     * Only Boolean.TRUE selects fit-inside scaling; null and false both crop.
     */
    private Boolean scaleThumbnailToFit = null;
    /**
     * Tasks waiting for measurements; the list also serves as the lock for the measured fields.
     */
    private final List<Runnable> todoTasks = new LinkedList<>();
    
    /**
     * Used only by the thumbnail task of the rectangle/circle-left layout; for circle styles it is
     * replaced by one sized to the measured height before any queued task runs.
     */
    private Transformation thumbnailTransformation = BitmapUtils.createCircleTransformation(0); // by default
    /**
     * Stays 0 except for the two circle styles, which get 5 dp of padding around the thumbnail.
     */
    private int imagePadding = 0;
    
    public CardCellDefiner(Consumer<T> onClickListener, Consumer<T> contextMenuButtonClickListener,
                           Function<T, EventChild2> adapter, Picasso picasso, Function<String, Uri> getPicassoUriFromFileOverRaw, EventChildConfig2 config, DisplayMetrics displayMetrics) {
        this.onClickListener = onClickListener;
        this.contextMenuButtonClickListener = contextMenuButtonClickListener;
        this.picasso = picasso;
        this.adapter = adapter;
        this.displayMetrics = displayMetrics;
        this.getPicassoUriFromFileOverRaw = getPicassoUriFromFileOverRaw;
        
        Integer height = null;
        Integer maxLinesTitle = null;
        Integer maxLinesSubtitle = null;
        
        // With no config, every value keeps its default: WRAP_CONTENT height, 2 title lines, 1
        // subtitle line, null style and no ratio.
        if (config != null) {
            height = config.height;
            maxLinesTitle = config.maxLinesTitle;
            maxLinesSubtitle = config.maxLinesSubtitle;
            thumbnailStyle = config.thumbnailStyle;
            
            heightWidthRatio = config.heightWidthRatio;
            scaleThumbnailToFit = config.scaleThumbnailToFit;
            
        }
        
        cardWidth = computeWidth(config);
        cardHeight = (height == null) ? ViewGroup.LayoutParams.WRAP_CONTENT : DisplayUtils.dp2px(displayMetrics.density, height);
        // A line limit of 0 makes the binders hide the matching text view and its dummy.
        cardTitleMaxLines = (maxLinesTitle == null) ? 2 : maxLinesTitle;
        cardSubtitleMaxLines = (maxLinesSubtitle == null) ? 1 : maxLinesSubtitle;
        
        if (thumbnailStyle == EventThumbnailStyle.CIRCLE_LEFT || thumbnailStyle == EventThumbnailStyle.CIRCLE_TOP) {
            imagePadding = DisplayUtils.dp2px(displayMetrics.density, 5);
        }
        
        // Any style matched by none of these branches gets none of the define methods called.
        if (thumbnailStyle == null || thumbnailStyle == EventThumbnailStyle.RECTANGLE || thumbnailStyle == EventThumbnailStyle.CIRCLE_LEFT || thumbnailStyle == EventThumbnailStyle.NONE) {
            defineCaseCircleLeftRectangleNone();
        } else if (thumbnailStyle == EventThumbnailStyle.FILL_VIEW) {
            defineCaseFillView();
        } else if (thumbnailStyle == EventThumbnailStyle.CIRCLE_TOP) {
            defineCaseCircleTop();
        }
        
    }
    
    /**
     * Fits as many cards of at least minWidth as the screen allows, then widens them to share the
     * space evenly, capped at maxWidth. For example, with a 1080 px screen, a 24 px margin and
     * minWidth converting to 300 px, 1056 / 300 gives 3 cards, each 1056 / 3 = 352 px wide.
     * Without minWidth the count is 1 and the card takes all 1056 px. If minWidth is wider than
     * the available space, the count clamps to 1 and the card is narrower than minWidth. The
     * result is never larger than maxAllowed.
     */
    private int computeWidth(EventChildConfig2 config) {
        Integer minWidth = (config == null) ? null : config.minWidth;
        Integer maxWidth = (config == null) ? null : config.maxWidth;
        
        //These are the constraints
        int screenW = displayMetrics.widthPixels;
        int marginPx = DisplayUtils.dp2px(displayMetrics.density, EDGE_MARGINS_DP);
        int maxAllowed = (maxWidth == null) ? screenW : DisplayUtils.dp2px(displayMetrics.density, maxWidth);
        int minRequired = (minWidth == null) ? 1 : DisplayUtils.dp2px(displayMetrics.density, minWidth);
        
        //How many cards of the minimum width fit across the screen
        int nTimesTheWidth = Math.max(1, (minWidth == null) ? 1 : (screenW - marginPx) / minRequired);
        
        //Share the available width among them
        int oneMuchWiderOneSlightlyNarrower = (screenW - marginPx) / nTimesTheWidth;
        
        //Never wider than the maximum allowed
        return Math.min(oneMuchWiderOneSlightlyNarrower, maxAllowed);
    }
    
    /**
     * Picasso target tied to one ImageView. When a recycled view is bound again, the new target
     * disables the old one, so the old request's callbacks find no view and do nothing.
     */
    private class RecyclingAwareTarget implements Target {
        private ImageView imageView;
        
        private RecyclingAwareTarget(ImageView imageView) {
            // Assumes the view's tag is either null or a RecyclingAwareTarget; any other tag
            // object would fail this cast.
            RecyclingAwareTarget innerTarget = (RecyclingAwareTarget) imageView.getTag();
            if (innerTarget != null) {
                innerTarget.disable();
            }
            this.imageView = imageView;
            imageView.setTag(this);
        }
        
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            safeCallOnImageView(imageView -> {
                // Matches the centerInside or centerCrop choice made on the request.
                imageView.setScaleType(Boolean.TRUE.equals(scaleThumbnailToFit) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
                // Opaque bitmaps get a white backing, while bitmaps with alpha let the card show
                // through.
                int bgColor = (bitmap.hasAlpha()) ? Color.TRANSPARENT : Color.WHITE;
                imageView.setBackgroundColor(bgColor);
                imageView.setImageBitmap(bitmap);
            });
        }
        
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            safeCallOnImageView(imageView -> {
                imageView.setImageDrawable(errorDrawable);
            });
        }
        
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Clears any white background left from an earlier bitmap, so the transparent
            // placeholder does not sit on white.
            safeCallOnImageView(imageView -> {
                //For placeholder
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setImageDrawable(placeHolderDrawable);
            });
        }
        
        /**
         * Called when a newer target takes over the view, or when clearPhoto runs; all later
         * callbacks then become no-ops.
         */
        public void disable() {
            this.imageView = null;
        }
        
        private void safeCallOnImageView(Consumer<ImageView> op) {
            if (imageView == null) {
                return;
            }
            op.accept(imageView);
        }
    }
    
    /**
     * Layout for null, RECTANGLE, CIRCLE_LEFT and NONE styles. The card gets fixed outer
     * dimensions, and the thumbnail is a square whose side equals the measured height of the dummy
     * view.
     */
    private void defineCaseCircleLeftRectangleNone() {
        setBaker(Baker.of(R.layout.events_2_child));
        setUiElementIds(new int[]{R.id.events_2_child_title,
                R.id.events_2_child_subtitle,
                R.id.events_2_child_thumbnail,
                R.id.events_2_child_title_dummy,
                R.id.events_2_child_subtitle_dummy,
                R.id.events_2_child_dummy, // Has no other role than provide a hook to measure the general view afterwards
                R.id.events_2_context_menu_button});
        setBinder((viewId, item, view) -> {
            // The adapter runs again for every element id of the same item.
            EventChild2 child = adapter.apply(item);
            if (viewId == R.id.events_2_child_title) {
                TextView tv = (TextView) view;
                tv.setText(child.title);
                tv.setMaxLines(cardTitleMaxLines);
                view.setVisibility(cardTitleMaxLines != 0 ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_child_subtitle) {
                TextView tv = (TextView) view;
                tv.setText(child.subtitle);
                tv.setMaxLines(cardSubtitleMaxLines);
                // Unlike the fill-view layout, a subtitle is hidden only for a zero line limit or
                // a null value, so an empty string still shows.
                view.setVisibility(cardSubtitleMaxLines != 0 && child.subtitle != null ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_child_thumbnail) {
                
                // The NONE style, or a child with no thumbnailUri, hides the thumbnail and queues
                // no load.
                boolean showPhoto = thumbnailStyle != EventThumbnailStyle.NONE && child.thumbnailUri != null;
                if (showPhoto) {
                    final Runnable task = () -> {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = measuredHeight;
                        lp.width = measuredHeight;
                        view.setLayoutParams(lp);
                        view.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                        
                        //load the image
                        RequestCreator rc = picasso.load(getPicassoUriFromFileOverRaw.apply(child.thumbnailUri))
                                .placeholder(R.drawable.sdk_transparent)
                                .error(R.drawable.sdk_transparent);
                        if (Boolean.TRUE.equals(scaleThumbnailToFit)) {
                            rc.centerInside();
                        } else {
                            rc.centerCrop();
                        }
                        // Resizing to the same square the view occupies keeps the bitmap from
                        // being scaled again in the view.
                        rc.resize(measuredHeight, measuredHeight)
                                .transform(thumbnailTransformation)
                                .into(new RecyclingAwareTarget((ImageView) view));
                    };
                    
                    // Checking and queueing under the same lock as gotMeasuredDimensions ensures a
                    // task is never queued after the queue has already been drained, which would
                    // leave it unrun.
                    synchronized (todoTasks) {
                        if (measuredHeight != null) { // already have the measurements to perform it
                            task.run();
                        } else {
                            todoTasks.add(task);
                        }
                    }
                }
                view.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
                
            } else if (viewId == R.id.events_2_child_title_dummy) {
                ((TextView) view).setMinLines(cardTitleMaxLines);
                // INVISIBLE rather than GONE keeps the dummy's minimum lines in the layout, so
                // space is reserved whatever the real text length.
                view.setVisibility(cardTitleMaxLines != 0 ? View.INVISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_child_subtitle_dummy) {
                ((TextView) view).setMinLines(cardSubtitleMaxLines);
                view.setVisibility(cardSubtitleMaxLines != 0 ? View.INVISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_child_dummy) {
                // The listener removes itself on its first pre-draw, so each bind reports at most
                // once, and gotMeasuredDimensions keeps only the first report overall.
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        //This allows us to know the measured height which the "dummy" has taken
                        //through match_parent constraints; which will be identical for all the 
                        //cards of the row, so that the height can be horizontally constrained
                        gotMeasuredDimensions(view.getMeasuredWidth(), view.getMeasuredHeight());
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
            } else if (viewId == R.id.events_2_context_menu_button) {
                view.setVisibility(child.contextMenuUrl == null ? View.GONE : View.VISIBLE);
                // The listener captures this bind's item, so a recycled view reports the item it
                // currently shows.
                view.setOnClickListener(v -> contextMenuButtonClickListener.accept(item));
            }
        });
        // Sets the whole card to cardWidth by cardHeight; with no configured height this is
        // WRAP_CONTENT.
        setMainCellViewBinder((item, view) -> {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = cardHeight;
            lp.width = cardWidth;
            view.setLayoutParams(lp);
        });
        // Here the whole-card click goes through the inherited setter, whereas the other two
        // layouts attach it to the root view inside their main binders.
        setOnClickListener(onClickListener);
    }
    
    /**
     * Layout in which the thumbnail fills the card. The image is loaded without resizing or
     * transformation, and the inner CardView, not the root, receives the computed width and
     * height.
     */
    private void defineCaseFillView() {
        setBaker(Baker.of(R.layout.events_2_child_fill_view));
        setUiElementIds(new int[]{R.id.events_2_item_head_thumbnail,
                R.id.events_2_item_head_title,
                R.id.events_2_item_head_subtitle,
                R.id.events_2_item_title_container, R.id.events_2_context_menu_button});
        setBinder((viewId, item, view) -> {
            EventChild2 child = adapter.apply(item);
            if (viewId == R.id.events_2_item_head_title) {
                TextView tv = (TextView) view;
                tv.setText(child.title);
                tv.setMaxLines(cardTitleMaxLines);
                view.setVisibility(cardTitleMaxLines != 0 ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_item_head_subtitle) {
                TextView tv = (TextView) view;
                tv.setText(child.subtitle);
                tv.setMaxLines(cardSubtitleMaxLines);
                view.setVisibility(cardSubtitleMaxLines != 0 && StringUtils.treatEmptyAsNull(child.subtitle) != null ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_item_head_thumbnail) {
                // With no thumbnailUri, clearPhoto cancels any pending load so a recycled view
                // does not keep showing the previous event's image.
                if (child.thumbnailUri != null) {
                    //load the image
                    RequestCreator requestCreator = picasso.load(getPicassoUriFromFileOverRaw.apply(child.thumbnailUri))
                            .placeholder(R.drawable.sdk_transparent)
                            .error(R.drawable.sdk_transparent);
                    requestCreator.into(new RecyclingAwareTarget((ImageView) view));
                } else {
                    clearPhoto(view);
                }
            } else if (viewId == R.id.events_2_item_title_container) {
                // The text container is hidden only when both the title and subtitle line limits
                // are 0.
                boolean show = cardTitleMaxLines != 0 || cardSubtitleMaxLines != 0;
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_context_menu_button) {
                view.setVisibility(child.contextMenuUrl == null ? View.GONE : View.VISIBLE);
                view.setOnClickListener(v -> contextMenuButtonClickListener.accept(item));
            }
        });
        
        setMainCellViewBinder((item, rootView) -> {
            rootView.setOnClickListener(v -> onClickListener.accept(item));
            // Sizes go to this inner CardView, while the measurement below is taken from the root
            // view.
            CardView cardView = rootView.findViewById(R.id.events_2_fill_view_card);
            
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    gotMeasuredDimensions(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                    return true;
                }
            });
            
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            lp.width = cardWidth;
            // A configured height takes priority over heightWidthRatio.
            if (cardHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = cardHeight;
                cardView.setLayoutParams(lp);
            } else {
                if (heightWidthRatio != null) {
                    // A MATCH_PARENT width has no pixel value yet, so the ratio is applied to the
                    // measured width once it is known; for example, a ratio of 0.5 and a measured
                    // width of 400 give a height of 200.
                    if (cardWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                        
                        final Runnable task = () -> {
                            ViewGroup.LayoutParams l = cardView.getLayoutParams();
                            l.height = (int) (heightWidthRatio * measuredWidth);
                            l.width = measuredWidth;
                            cardView.setLayoutParams(l);
                        };
                        
                        synchronized (todoTasks) {
                            if (measuredWidth != null) { // already have the measurements to perform it
                                task.run();
                            } else {
                                todoTasks.add(task);
                            }
                        }
                        
                    } else if (cardWidth >= 0) {
                        // For example, a ratio of 0.5 and a cardWidth of 352 give a height of 176,
                        // truncated to an int.
                        lp.height = (int) (heightWidthRatio * cardWidth);
                        cardView.setLayoutParams(lp);
                    }
                } else {
                    // Without a ratio, only the new width is applied and the height stays as the
                    // layout defines it.
                    cardView.setLayoutParams(lp);
                }
            }
        });
    }
    
    /**
     * Layout with a circular thumbnail above the text. The thumbnail side is cardHeight when a
     * height is configured, the thumbnail's own layout height when there is no ratio, and
     * otherwise the ratio times the card width, measured or fixed.
     */
    private void defineCaseCircleTop() {
        setBaker(Baker.of(R.layout.events_2_child_circle_top));
        setUiElementIds(new int[]{R.id.events_2_item_head_thumbnail, R.id.events_2_item_head_title, R.id.events_2_item_head_subtitle, R.id.events_2_item_title_dummy, R.id.events_2_item_subtitle_dummy, R.id.events_2_context_menu_button});
        setBinder((viewId, item, view) -> {
            EventChild2 child = adapter.apply(item);
            if (viewId == R.id.events_2_item_head_title) {
                TextView tv = (TextView) view;
                tv.setText(child.title);
                tv.setMaxLines(cardTitleMaxLines);
                view.setVisibility(cardTitleMaxLines != 0 ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_item_head_subtitle) {
                TextView tv = (TextView) view;
                tv.setText(child.subtitle);
                tv.setMaxLines(cardSubtitleMaxLines);
                // Unlike the other layouts, the subtitle stays visible here even when it is null,
                // as long as its line limit is nonzero.
                view.setVisibility(cardSubtitleMaxLines != 0 ? View.VISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_item_head_thumbnail) {
                if (cardHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    setPhoto(child, cardHeight, view);
                } else {
                    if (heightWidthRatio == null) {
                        setPhoto(child, view.getLayoutParams().height, view);
                    } else {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (cardWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                            
                            // For example, a measured width of 400 and a ratio of 0.4 give a 160
                            // px square with padding, and setPhoto builds a 160 px circle for it.
                            final Runnable task = () -> {
                                int hw = (int) (measuredWidth * heightWidthRatio);
                                lp.height = hw;
                                lp.width = hw;
                                view.setLayoutParams(lp);
                                view.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                                setPhoto(child, hw, view);
                            };
                            
                            synchronized (todoTasks) {
                                if (measuredWidth != null) { // already have the measurements to perform it
                                    task.run();
                                } else {
                                    todoTasks.add(task);
                                }
                            }
                            
                        } else if (cardWidth >= 0) {
                            // For example, a cardWidth of 352 and a ratio of 0.5 give a 176 px
                            // square, truncated to an int.
                            int hw = (int) (heightWidthRatio * cardWidth);
                            lp.width = hw;
                            lp.height = hw;
                            view.setLayoutParams(lp);
                            view.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                            setPhoto(child, hw, view);
                        }
                    }
                }
                
            } else if (viewId == R.id.events_2_item_title_dummy) {
                ((TextView) view).setMinLines(cardTitleMaxLines);
                view.setVisibility(cardTitleMaxLines != 0 ? View.INVISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_item_subtitle_dummy) {
                ((TextView) view).setMinLines(cardSubtitleMaxLines);
                view.setVisibility(cardSubtitleMaxLines != 0 ? View.INVISIBLE : View.GONE);
            } else if (viewId == R.id.events_2_context_menu_button) {
                view.setVisibility(child.contextMenuUrl == null ? View.GONE : View.VISIBLE);
                view.setOnClickListener(v -> contextMenuButtonClickListener.accept(item));
            }
        });
        // Besides sizing the card, this registers the pre-draw measurement that releases queued
        // thumbnail tasks.
        setMainCellViewBinder((item, view) -> {
            view.setOnClickListener(v -> onClickListener.accept(item));
            
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = cardHeight;
            lp.width = cardWidth;
            view.setLayoutParams(lp);
            
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    gotMeasuredDimensions(view.getMeasuredWidth(), view.getMeasuredHeight());
                    return true;
                }
            });
        });
    }
    
    /*
    Loads the thumbnail into the view as a circle of the given size. It is run either
    immediately or delayed until the measured width is known.
     */
    private void setPhoto(final EventChild2 child, int hw, View view) {
        if (child.thumbnailUri != null) {
            // A new circle transformation is built per call for this exact side, unlike the shared
            // thumbnailTransformation.
            final Transformation transformation = BitmapUtils.createCircleTransformation(hw);
            RequestCreator rc = picasso.load(getPicassoUriFromFileOverRaw.apply(child.thumbnailUri))
                    .placeholder(R.drawable.sdk_transparent)
                    .error(R.drawable.sdk_transparent);
            if (Boolean.TRUE.equals(scaleThumbnailToFit)) {
                rc.centerInside();
            } else {
                rc.centerCrop();
            }
            // The requested bitmap size matches the square the view was given, so the circle
            // transformation works on an hw by hw image.
            rc.resize(hw, hw)
                    .transform(transformation)
                    .into(new RecyclingAwareTarget((ImageView) view));
        } else {
            clearPhoto(view);
        }
    }
    
    /*
    Stops any load still targeting the view and removes the image it shows.
     */
    private void clearPhoto(View view) {
        // A disabled target can no longer reach the view, and cancelling its request stops Picasso
        // from finishing the load.
        RecyclingAwareTarget oldTarget = (RecyclingAwareTarget) view.getTag();
        if (oldTarget != null) {
            oldTarget.disable();
            picasso.cancelRequest(oldTarget);
            // Clearing the tag means the next RecyclingAwareTarget finds no predecessor to
            // disable.
            view.setTag(null);
        }
        ((ImageView) view).setImageDrawable(null);
    }
    
    /**
     * Records the first measurements reported by any card and applies them to all cards of this
     * definer. Later reports are ignored, so every thumbnail shares one size.
     */
    private void gotMeasuredDimensions(int measuredWidth, int measuredHeight) {
        synchronized (todoTasks) {
            if (this.measuredWidth != null && this.measuredHeight != null) {
                return; // don't bother trying to do again if we got already
            }
            this.measuredWidth = measuredWidth;
            this.measuredHeight = measuredHeight;
            
            if (thumbnailStyle == EventThumbnailStyle.CIRCLE_LEFT || thumbnailStyle == EventThumbnailStyle.CIRCLE_TOP) {
                // Replaces the initial circle transformation before the queued tasks run, so
                // queued circle-left loads use the measured size.
                thumbnailTransformation = BitmapUtils.createCircleTransformation(this.measuredHeight);
            }
            
            // Tasks run while the lock is held, so no new task can be queued during the drain.
            for (Runnable task : todoTasks) { // Load the images in the waiting ImageViews
                task.run();
            }
            // Clearing the queue prevents the same tasks from running again; later binds run their
            // task immediately because the measurements are now set.
            todoTasks.clear();
        }
    }
    
}
