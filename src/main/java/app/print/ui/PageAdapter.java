/*
 * RecyclerView adapter that shows one preview row per page to print. The page list comes from
 * printOptions: non-empty page ranges select only those pages, otherwise all pageCount pages are
 * shown. getItemCount and onBindViewHolder must derive the same list. Each bind asks
 * DocumentManager to render one page, and the callback fills the row's image and its "n/total"
 * label. printOptions is a mutable field, so the adapter has to be refreshed after it changes
 * (AdapterRefresher calls notifyDataSetChanged).
 */
package app.print.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hp.printui.R;

import app.print.core.DocumentManager;
import app.print.core.options.PrintOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class PageAdapter extends RecyclerView.Adapter {
    public final int pageCount;
    public final DocumentManager documentManager;
    /**
     * Null means no options; it is read on every count and bind, so it must be assigned before the
     * adapter is refreshed.
     */
    public PrintOptions printOptions;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without a parent, so layout attributes on the layout's root element are not
        // turned into layout params here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hp_print_sdk_page_view, null, false);
        // id of the child view looked up last; reported when it is missing
        int viewId = R.id.pageImage;
        ImageView pageImage = view.findViewById(viewId);
        // viewId is reassigned before each lookup, so if a child is missing the exception names
        // the one that failed. The root is cast to LinearLayout.
        if (pageImage != null) {
            viewId = R.id.pageNum;
            TextView pageNum = view.findViewById(viewId);
            if (pageNum != null) {
                PageItemBinding binding = new PageItemBinding((LinearLayout) view, pageImage, pageNum);
                Intrinsics.checkNotNullExpressionValue(binding, "HpPrintSdkPageViewBindin…ter.from(parent.context))");
                return new PageViewHolder(binding);
            }
        }
        // Reached only when pageImage or pageNum is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public PageAdapter(DocumentManager documentManager, int pageCount) {
        Intrinsics.checkNotNullParameter(documentManager, "documentManager");
        this.documentManager = documentManager;
        this.pageCount = pageCount;
    }

    public void onBindViewHolder(final PageViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        PrintOptions options = printOptions;
        // An empty range list is treated like null, which falls back to showing every page.
        List<IntRange> ranges = options != null ? options.getPageRanges() : null;
        if (ranges == null || ranges.isEmpty())
            ranges = null;
        Collection pageIndices;
        if (ranges != null) {
            pageIndices = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
            Iterator iterator = ranges.iterator();
            while (iterator.hasNext()) {
                // For pages 3..5 this yields indices 2, 3 and 4. Ranges keep the given order, and
                // overlapping ranges produce the same page more than once.
                IntProgression range = (IntRange) iterator.next();
                // 1-based inclusive page range -> 0-based page indices
                pageIndices.add(RangesKt.until(range.getFirst() - 1, range.getLast()));
            }
        } else {
            // Without ranges every index 0 until pageCount is shown, for example 0, 1, 2, 3 for
            // four pages.
            pageIndices = CollectionsKt.listOf(RangesKt.until(0, pageCount));
        }
        // Maps list position to a 0-based page index. The position stays below its size because
        // getItemCount counts the same ranges.
        final List pages = CollectionsKt.flatten(pageIndices);

        // Kotlin callback that receives the rendered Bitmap and writes it, along with the page
        // label, into the holder captured for this bind.
        final class BitmapCallback extends Lambda implements Function1 {
            @Override
            public Object invoke(Object value) {
                Bitmap bitmap = (Bitmap) value;
                Intrinsics.checkNotNullParameter(bitmap, "it");
                PageViewHolder target = holder;
                // The label is 1-based over the whole document even when only a subset is shown:
                // index 2 with pageCount 10 gives "3/10".
                String pageNum = ((Number) pages.get(position)).intValue() + 1 + "/" + PageAdapter.this.pageCount;
                Objects.requireNonNull(target);
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                Intrinsics.checkNotNullParameter(pageNum, "pageNum");
                target.binding.pageImage.setImageBitmap(bitmap);
                TextView pageNumView = target.binding.pageNum;
                Intrinsics.checkNotNullExpressionValue(pageNumView, "binding.pageNum");
                pageNumView.setText(pageNum);
                return Unit.INSTANCE;
            }

            BitmapCallback() {
                super(1);
            }
        }

        // renderPage takes the 1-based page number, so index 2 requests page 3.
        documentManager.renderPage(((Number) pages.get(position)).intValue() + 1, new BitmapCallback());
    }

    @Override
    public int getItemCount() {
        PrintOptions options = printOptions;
        if (options != null) {
            List<IntRange> ranges = options.getPageRanges();
            if (ranges != null && !ranges.isEmpty()) {
                // Flattening the 1-based ranges counts their pages: [1..2, 5..7] gives 5, which
                // matches the length of the index list built in onBindViewHolder.
                List list = CollectionsKt.flatten(ranges);
                if (list != null) {
                    return list.size();
                }
            }
        }
        // With no options or no ranges, every page of the document is listed.
        return pageCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bridges the generic adapter signature to the typed overload. The cast holds because
        // onCreateViewHolder only creates PageViewHolder.
        onBindViewHolder((PageViewHolder) holder, position);
    }

    /**
     * Keeps the binding so that the render callback can reach the row's image and label views.
     */
    public static final class PageViewHolder extends RecyclerView.ViewHolder {
        public final PageItemBinding binding;

        public PageViewHolder(PageItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }
    }
}
