/*
 * A RecyclerView adapter for the search screen's rows: section headers, channels, programmes,
 * recent queries and the NoAction row. Callers replace rows, and the adapter maps each entry to
 * one of two view types, a plain text header or a shared item layout. onBindViewHolder dispatches
 * on the row class to bindChannelRow or bindHeaderRow. Each of these resets every part of the
 * recycled item view it touches and routes clicks to the listener given at construction. tint is
 * read from the attached RecyclerView's context and applied to icon rows.
 */
package app.search;

import kotlin.collections.EmptyList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.elrizo.tv.databinding.SearchHeaderBinding;
import com.elrizo.tv.databinding.SearchItemBinding;
import app.data.model.Channel;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import kotlin.NoWhenBranchMatchedException;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until onAttachedToRecyclerView runs, so icon rows bound before then get no tint.
     */
    public ColorStateList tint;
    /**
     * Starts empty. The adapter never sends change notifications itself, so whoever assigns a new
     * list must notify the RecyclerView.
     */
    public List rows;
    /**
     * Receives the clicked row for every item row; header rows get no click handler.
     */
    public final Function1<SearchRow, Unit> listener;

    public SearchResultsAdapter(Function1<SearchRow, Unit> listener) {
        this.listener = listener;
        this.rows = EmptyList.INSTANCE;
    }

    /**
     * The count follows rows directly, so it changes as soon as rows is reassigned.
     */
    @Override
    public final int getItemCount() {
        return this.rows.size();
    }

    // Headers use view type 0, all other rows view type 1.
    @Override
    public final int getItemViewType(int position) {
        return !(this.rows.get(position) instanceof HeaderRow) ? 1 : 0;
    }

    /**
     * Resolves the color each time the adapter is attached, from the RecyclerView's own context.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.tint = ColorStateList.valueOf(ContextCompat.getColor(recyclerView.getContext(), 2131099761));
    }

    /**
     * Reads the row at position again instead of caching it, so the holder's type must match
     * getItemViewType for the same list; a mismatch fails on the cast.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        SearchRow searchRow = (SearchRow) this.rows.get(position);
        if (searchRow instanceof HeaderRow) {
            ((TextHeaderViewHolder) recyclerHolder).binding.title.setText(((HeaderRow) searchRow).title);
            return;
        }
        if (searchRow instanceof ChannelRow) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) recyclerHolder;
            Channel channel = ((ChannelRow) searchRow).channel;
            // Channels show their name as the title and their group title as the subtitle, and
            // never show the archive icon.
            bindChannelRow(itemViewHolder, searchRow, channel.name, channel.groupTitle, channel, false);
            return;
        }
        if (searchRow instanceof ProgrammeRow) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) recyclerHolder;
            ProgrammeRow programmeRow = (ProgrammeRow) searchRow;
            bindChannelRow(itemViewHolder, searchRow, programmeRow.programme.title, programmeRow.subtitle, programmeRow.channel, programmeRow.playsFromArchive);
            return;
        }
        if (searchRow instanceof RecentQueryRow) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) recyclerHolder;
            bindHeaderRow(itemViewHolder, searchRow, ((RecentQueryRow) searchRow).query, 2131230928);
            return;
        }
        // Any SearchRow class not handled above, other than NoAction, ends in
        // NoWhenBranchMatchedException.
        if (!Intrinsics.areEqual(searchRow, NoAction.INSTANCE)) {
            throw new NoWhenBranchMatchedException();
        }
        ItemViewHolder itemViewHolder = (ItemViewHolder) recyclerHolder;
        // The NoAction row shows a fixed string resource and no icon.
        String string = recyclerHolder.itemView.getContext().getString(2131820798);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        bindHeaderRow(itemViewHolder, searchRow, string, null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        if (viewType == 0) {
            // The header layout's root is itself the TextView, so it serves as both the binding
            // root and the title.
            View inflate = from.inflate(2131558456, viewGroup, false);
            if (inflate == null) {
                throw new NullPointerException("rootView");
            }
            TextView textView = (TextView) inflate;
            return new TextHeaderViewHolder(new SearchHeaderBinding(textView, textView));
        }
        View itemView = from.inflate(2131558457, viewGroup, false);
        // missingId tracks the id being looked up, so the exception names the first view the layout
        // lacks.
        int missingId = 2131361885;
        ImageView archiveIcon = itemView.findViewById(2131361885);
        if (archiveIcon != null) {
            missingId = 2131362009;
            ImageView logo = itemView.findViewById(2131362009);
            if (logo != null) {
                missingId = 2131362159;
                TextView subtitle = itemView.findViewById(2131362159);
                if (subtitle != null) {
                    missingId = 2131362182;
                    TextView title = itemView.findViewById(2131362182);
                    if (title != null) {
                        return new ItemViewHolder(new SearchItemBinding((LinearLayout) itemView, archiveIcon, logo, subtitle, title));
                    }
                }
            }
        }
        // getResourceName turns the first absent id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }

    /**
     * Channel and programme rows share one layout. playsFromArchive shows the archive icon only when true.
     */
    public final void bindChannelRow(ItemViewHolder itemViewHolder, SearchRow searchRow, String title, String subtitle, Channel channel, boolean playsFromArchive) {
        final SearchItemBinding binding = itemViewHolder.binding;
        binding.title.setText(title);
        binding.subtitle.setText(subtitle);
        // Visibility is restored because bindHeaderRow hides the subtitle on the same recycled
        // view.
        binding.subtitle.setVisibility(View.VISIBLE);
        ImageView imageView = binding.logo;
        // Removes any tint that bindHeaderRow left, so logos draw in their own colors.
        imageView.setImageTintList(null);
        binding.archiveIcon.setVisibility(!playsFromArchive ? View.GONE : View.VISIBLE);
        binding.root.setOnClickListener(new RowClickListener(this, searchRow, 1));
        // The logo is requested as a square of this pixel size. RESOURCE caching stores the
        // decoded, resized image on disk, and dontAnimate stops a transition when a recycled view
        // is reused.
        int dimensionPixelSize = imageView.getResources().getDimensionPixelSize(2131165321);
        RequestManager with = Glide.with(imageView);
        String logoUrl = channel.logoUrl;
        with.asDrawable().load(logoUrl).override(dimensionPixelSize, dimensionPixelSize).diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter().dontAnimate().into(imageView);
    }

    /**
     * Used for recent queries and the NoAction row. iconRes is an icon resource, or null for no icon.
     */
    public final void bindHeaderRow(ItemViewHolder itemViewHolder, SearchRow searchRow, String title, Integer iconRes) {
        final SearchItemBinding binding = itemViewHolder.binding;
        binding.title.setText(title);
        binding.subtitle.setVisibility(View.GONE);
        binding.archiveIcon.setVisibility(View.GONE);
        binding.root.setOnClickListener(new RowClickListener(this, searchRow, 0));
        ImageView imageView = binding.logo;
        RequestManager with = Glide.with(imageView);
        // Drop any channel logo still loading into this recycled view.
        with.clear(imageView);
        imageView.setImageTintList(this.tint);
        if (iconRes != null) {
            imageView.setImageResource(iconRes);
            return;
        }
        // Clearing the drawable stops an old icon from showing on a reused view when no icon is
        // given.
        imageView.setImageDrawable(null);
    }
}
