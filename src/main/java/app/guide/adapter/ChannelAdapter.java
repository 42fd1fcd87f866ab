/*
 * Binds channels to guide rows, each showing number, name, logo, catch-up badge, a playing
 * indicator, a mode marker and the channel's programme timeline drawn against the shared
 * TimeWindow. Rows are created in onCreateViewHolder with focus, click and key handlers of kind 0,
 * which call back into this adapter's callbacks. Full binds go through bindRow, while setMode and
 * select pass the "mark" and "playing" payloads that the payload bind answers by refreshing only
 * that part of the row. The number column width is measured once into cachedWidth and applied
 * to every row.
 */
package app.guide.adapter;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.activation.ResponseParser;

import kotlin.jvm.functions.Function2;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrizo.tv.ui.guide.TimelineView;

import com.elrizo.tv.databinding.ProgrammeRowBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Channel;
import app.data.model.Programme;

import app.recycler.RecyclerViewUtilsKt;

import util.ChannelKeys;

/** Channel list: each row shows the channel header and its programme timeline. */
public final class ChannelAdapter extends RecyclerView.Adapter {

    public final TimeWindow timeWindow;
    /**
     * Called with the position when a row gains focus, or when a row is bound while focused.
     */
    public final Function1 selectionListener;
    public final Function1 onItemClick;
    public final Function1 onItemLongPress;
    public final Function2 onKeyAction;

    /**
     * Channel list whose indexes are row positions; each row's id comes from Channel.id.
     */
    public List<Channel> channels;
    /**
     * Map from tvg id to a programme list, read only through programmesOf.
     */
    public Map<String, List<Programme>> programmesByChannel;
    public ChannelListMode mode;
    /**
     * Key of the channel whose row shows the favorite view; set by select and refreshed with the
     * "playing" payload.
     */
    public String selectedId;
    /**
     * Key used by the REORDER marker and by findSelected; cleared whenever the mode changes.
     */
    public String highlightId;
    /**
     * Row index of selectedId, or -1 when there is none; kept so that select can refresh the row
     * that loses the mark.
     */
    public int selectedIndex;
    /**
     * Decides the marker icon in FAVORITES and VISIBILITY modes; its result is cast to Boolean.
     */
    public Function1 favoriteChecker;
    /**
     * Number of digits the number column must fit. Above 3 it widens the column. It is measured
     * against a ten-zero string, so it must stay at most 10.
     */
    public int digitCount;
    /**
     * Number column width shared by all rows; -1 means it has not been measured yet.
     */
    public int cachedWidth;

    public ChannelAdapter(
            TimeWindow timeWindow,
            Function1 selectionListener,
            Function1 onItemClick,
            Function1 onItemLongPress,
            Function2 onKeyAction) {
        this.timeWindow = timeWindow;
        this.selectionListener = selectionListener;
        this.onItemClick = onItemClick;
        this.onItemLongPress = onItemLongPress;
        this.onKeyAction = onKeyAction;
        // channels starts as EmptyList.INSTANCE, the same value programmesOf falls back to.
        this.channels = EmptyList.INSTANCE;
        this.programmesByChannel = MapsKt.emptyMap();
        this.selectedIndex = -1;
        // Default checker, used until setMode supplies one.
        this.favoriteChecker = new ResponseParser(10);
        this.cachedWidth = -1;
        // Enable stable ids; not allowed once observers are registered.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Channel.id, so they must be unique for the stable ids this adapter turns
        // on.
        return ((Channel) channels.get(position)).id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ProgrammeViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ProgrammeViewHolder progHolder = (ProgrammeViewHolder) holder;
        ProgrammeRowBinding binding = progHolder.binding;
        Channel channel = (Channel) channels.get(position);

        // An empty payload list means the whole row is rebound.
        if (payloads.isEmpty()) {
            bindRow(progHolder, position);
            return;
        }

        // Each payload refreshes only its own part of the row, and several payloads can arrive
        // together.
        if (payloads.contains("programmes")) {
            binding.timeline.setProgrammes(programmesOf(channel));
        }
        if (payloads.contains("playing")) {
            binding.favorite.setVisibility(
                    Intrinsics.areEqual(ChannelKeys.keyOf(channel), selectedId) ? View.VISIBLE : View.GONE);
        }
        if (payloads.contains("mark")) {
            updateMarker(progHolder, channel);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewId always holds the id being looked up, so the exception below names the first
        // missing view in this fixed lookup order.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558451, parent, false);
        int viewId = 2131361885;
        ImageView catchupBadge = (ImageView) view.findViewById(2131361885);
        if (catchupBadge != null) {
            viewId = 2131362009;
            ImageView logo = (ImageView) view.findViewById(2131362009);
            if (logo != null) {
                viewId = 2131362012;
                ImageView marker = (ImageView) view.findViewById(2131362012);
                if (marker != null) {
                    viewId = 2131362020;
                    TextView title = (TextView) view.findViewById(2131362020);
                    if (title != null) {
                        viewId = 2131362029;
                        TextView number = (TextView) view.findViewById(2131362029);
                        if (number != null) {
                            viewId = 2131362075;
                            TextView favorite = (TextView) view.findViewById(2131362075);
                            if (favorite != null) {
                                viewId = 2131362181;
                                TimelineView timeline = (TimelineView) view.findViewById(2131362181);
                                if (timeline != null) {
                                    ProgrammeRowBinding binding = new ProgrammeRowBinding(
                                            (LinearLayout) view,
                                            catchupBadge,
                                            logo,
                                            marker,
                                            title,
                                            number,
                                            favorite,
                                            timeline);
                                    ProgrammeViewHolder holder = new ProgrammeViewHolder(binding);
                                    // Every row's timeline gets the same TimeWindow instance.
                                    timeline.setState(timeWindow);
                                    view.setOnFocusChangeListener(new FocusChangeHandler(holder, 0, this));
                                    view.setOnClickListener(new ClickHandler(holder, 0, this));
                                    // Each row gets its own press flag, so a long press on one row
                                    // cannot carry over to another.
                                    kotlin.jvm.internal.Ref.BooleanRef pressState = new kotlin.jvm.internal.Ref.BooleanRef();
                                    view.setOnKeyListener(new KeyHandler(holder, this, pressState));
                                    return holder;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any required child view is missing.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    /** Cancels the logo load of a recycled row. */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ProgrammeRowBinding binding = ((ProgrammeViewHolder) holder).binding;
        RequestManager manager = Glide.with(binding.logo);
        manager.clear(binding.logo);
    }

    private void updateMarker(ProgrammeViewHolder holder, Channel channel) {
        ImageView marker = holder.binding.marker;
        // A null mode hides the marker, so setMode with null turns markers off.
        if (mode == null) {
            marker.setVisibility(View.GONE);
            return;
        }
        final int iconRes;
        switch (mode) {
            case FAVORITES:
                // FAVORITES and VISIBILITY both ask favoriteChecker and differ only in the icon
                // pair.
                iconRes = ((Boolean) favoriteChecker.invoke(channel)).booleanValue()
                        ? 2131230927 : 2131230932;
                break;
            case VISIBILITY:
                iconRes = ((Boolean) favoriteChecker.invoke(channel)).booleanValue()
                        ? 2131230934 : 2131230911;
                break;
            case REORDER:
                // REORDER ignores favoriteChecker and marks the row whose key equals
                // highlightId.
                iconRes = Intrinsics.areEqual(ChannelKeys.keyOf(channel), highlightId)
                        ? 2131230933 : 2131230931;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        marker.setImageResource(iconRes);
        marker.setVisibility(View.VISIBLE);
    }

    /** Channel whose key matches {@link #highlightId}, or null. */
    public Channel findSelected() {
        String id = highlightId;
        if (id == null) {
            return null;
        }
        // Linear scan in which the first match wins; null means no match.
        Channel found = null;
        for (Channel channel : (List<Channel>) channels) {
            if (Intrinsics.areEqual(ChannelKeys.keyOf(channel), id)) {
                found = channel;
                break;
            }
        }
        return found;
    }

    private void bindRow(ProgrammeViewHolder holder, int position) {
        Channel channel = (Channel) channels.get(position);
        ProgrammeRowBinding binding = holder.binding;
        TextView numberView = binding.number;

        // Number strings are cached in pages of 256.
        int channelNumber = channel.number;
        String numberText;
        // Only 0 to 99999 are cached, so NumberTextCache.pages needs at least 391 pages (99999 /
        // 256 = 390). For example, channel 1000 lands in page 3, slot 232. Other numbers are
        // formatted on every bind.
        if (channelNumber >= 0 && channelNumber < 100000) {
            int page = channelNumber / 256;
            String[][] pages = RecyclerViewUtilsKt.rows;
            String[] strings = pages[page];
            // Pages are created on first use and keep their strings for later binds.
            if (strings == null) {
                strings = new String[256];
                pages[page] = strings;
            }
            int slot = channelNumber % 256;
            numberText = strings[slot];
            if (numberText == null) {
                numberText = String.valueOf(channelNumber);
                strings[slot] = numberText;
            }
        } else {
            numberText = String.valueOf(channelNumber);
        }
        numberView.setText(numberText);

        // Measured only on a bind where cachedWidth is -1, so a change to digitCount takes effect
        // only after cachedWidth is reset to -1.
        int targetWidth = cachedWidth;
        if (targetWidth < 0) {
            targetWidth = holder.itemWidth;
            if (digitCount > 3) {
                Paint numberPaint = numberView.getPaint();
                // Slack the layout leaves beyond three digits, clamped at 0. For example,
                // itemWidth 60 with three zeros measuring 45 gives 15, so five digits measuring 75
                // need 90.
                float measureZeros = targetWidth - numberPaint.measureText("0000000000", 0, 3);
                if (measureZeros < 0.0f) {
                    measureZeros = 0.0f;
                }
                int requiredWidth = (int) (float) Math.ceil(
                        numberPaint.measureText("0000000000", 0, digitCount) + measureZeros);
                // The column never shrinks below its layout width.
                targetWidth = Math.max(targetWidth, requiredWidth);
            }
            cachedWidth = targetWidth;
        }

        ViewGroup.LayoutParams params = numberView.getLayoutParams();
        // Layout params are set only when the width differs, which avoids a relayout on every
        // bind.
        if (params.width != targetWidth) {
            params.width = targetWidth;
            numberView.setLayoutParams(params);
        }

        TextView title = binding.title;
        View root = binding.root;
        TimelineView timeline = binding.timeline;
        ImageView logo = binding.logo;

        title.setText(channel.name);
        timeline.setProgrammes(programmesOf(channel));
        // A recycled row may already hold focus, so the timeline and the selection listener are
        // brought in line here, as the focus handler would do.
        timeline.setRowFocused(root.hasFocus());
        if (root.isFocused()) {
            selectionListener.invoke(position);
        }

        // The badge shows only when catchupDays is positive.
        binding.catchupBadge.setVisibility(channel.catchupDays > 0 ? View.VISIBLE : View.GONE);
        binding.favorite.setVisibility(
                Intrinsics.areEqual(ChannelKeys.keyOf(channel), selectedId) ? View.VISIBLE : View.GONE);

        updateMarker(holder, channel);

        // The logo is requested at a square size taken from a dimension resource.
        int logoSize = logo.getResources().getDimensionPixelSize(2131165321);
        RequestManager manager = Glide.with(logo);
        String logoUrl = channel.logoUrl;
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) manager.asDrawable()
                .load(logoUrl)
                .override(logoSize, logoSize))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .fitCenter())
                .dontAnimate())
                .into(logo);
    }

    /**
     * Linear search by channel key; a null key or no match gives -1, and the first match wins.
     */
    public int indexOfChannel(String key) {
        if (key == null) {
            return -1;
        }
        int index = 0;
        for (Channel channel : (List<Channel>) channels) {
            if (Intrinsics.areEqual(ChannelKeys.keyOf(channel), key)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Channels without a tvgId, or without a map entry, get EmptyList.INSTANCE instead of null.
     */
    public List<Programme> programmesOf(Channel channel) {
        String id = channel.tvgId;
        List list = null;
        if (id != null) {
            list = (List) ((Map) programmesByChannel).get(id);
        }
        if (list == null) {
            list = EmptyList.INSTANCE;
        }
        return list;
    }

    public void setMode(ChannelListMode channelListMode, Function1 checker) {
        mode = channelListMode;
        favoriteChecker = checker;
        highlightId = null;
        // REORDER works on a new ArrayList copy, so the adapter owns a list that can change apart
        // from the one assigned earlier.
        if (channelListMode == ChannelListMode.REORDER) {
            channels = new ArrayList(channels);
        }
        // Every row gets the "mark" payload, so the payload bind redraws only the markers.
        notifyItemRangeChanged(0, channels.size(), "mark");
    }

    public void select(Channel channel) {
        // previous is captured before selectedIndex changes, so its row can still be refreshed.
        int previous = selectedIndex;
        String key = channel != null ? ChannelKeys.keyOf(channel) : null;
        selectedId = key;
        int index = indexOfChannel(key);
        selectedIndex = index;
        // For example, moving from row 4 to row 7 refreshes both rows, while reselecting row 4
        // refreshes it once. A null channel clears selectedId and refreshes only the old row.
        if (previous >= 0) {
            notifyItemRangeChanged(previous, 1, "playing");
        }
        if (index >= 0 && index != previous) {
            notifyItemRangeChanged(index, 1, "playing");
        }
    }
}
