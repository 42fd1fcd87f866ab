/*
 * Shows one row per channel: its number and name, a now-playing marker, a catch-up icon, the
 * current programme's title with a progress bar, and a logo loaded through Glide. items holds
 * Channel objects, currentProgrammes maps a tvgId to the current Programme, and selectedKey picks the
 * playing channel. onCreateViewHolder creates rows, bindItem binds them in full, the payload bind
 * refreshes only the parts named by the "programme" or "playing" payloads, and onViewRecycled
 * cancels a recycled row's logo load. Each row's focus, click and key events go to handlers built
 * with this adapter, and key presses reach keyHandler through GuideKeyListener.
 */
package app.guide;

import app.data.model.Channel;
import app.data.model.Programme;
import app.guide.adapter.ClickHandler;
import app.guide.adapter.FocusChangeHandler;
import com.elrizo.tv.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrizo.tv.databinding.GuideRowBinding;

import java.util.List;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;


import util.ChannelKeys;
import util.TimeUtil;

public final class GuideChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Key codes of the D-pad left, right, up and down keys.
    public static final int[] DPAD_KEYS = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN};
    public final Function1 onItemFocused;
    public final Function1 onItemClick;
    public final Function2 keyHandler;
    /**
     * A row shows its playing indicator when ChannelKeys.keyOf(channel) equals selectedKey, and
     * hides it otherwise.
     */
    public String selectedKey;
    /**
     * Both collections are replaced as a whole; the casts in the bind methods require Channel
     * elements in items and Programme values in currentProgrammes.
     */
    public List<Channel> items = EmptyList.INSTANCE;
    public Map currentProgrammes = MapsKt.emptyMap();
    /**
     * The single "now" used for every progress bar; bars move only when this field is changed and
     * rows are rebound.
     */
    public long now = System.currentTimeMillis();

    public GuideChannelAdapter(Function1 onItemFocused, Function1 onItemClick, Function2 keyDispatcher) {
        this.onItemFocused = onItemFocused;
        this.onItemClick = onItemClick;
        this.keyHandler = keyDispatcher;
        // Stable IDs may only be switched on while no observer is registered.
        setHasStableIds(true);
    }

    // Number of items.
    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    // Stable ID of the item at the position.
    @Override
    public final long getItemId(int position) {
        // Rows rely on each channel's id being distinct, because two items with the same
        // value would share one stable ID.
        return this.items.get(position).id;
    }

    // Full bind.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((GuideChannelViewHolder) holder, i);
    }

    // Partial bind for the "programme" and "playing" payloads.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List list) {
        GuideChannelViewHolder channelHolder = (GuideChannelViewHolder) holder;
        Intrinsics.checkNotNullParameter(list, "payloads");
        // An empty payload list means a full rebind, just as in bindItem.
        if (list.isEmpty()) {
            bindItem(channelHolder, i);
            return;
        }
        // Both payloads may arrive together; each one updates only its own views.
        if (list.contains("programme")) {
            bindProgress(channelHolder, this.items.get(i));
        }
        if (list.contains("playing")) {
            Channel channel = this.items.get(i);
            channelHolder.binding.playingIndicator.setVisibility(Intrinsics.areEqual(ChannelKeys.keyOf(channel), this.selectedKey) ? View.VISIBLE : View.GONE);
        }
    }

    // Inflates a row and wires its focus, click and key listeners.
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.programme_row, viewGroup, false);
        // missingId always holds the ID currently being looked up, so the exception at the end names the
        // first child view that is missing, for example channels_title.
        int missingId = R.id.catchup_date_show;
        ImageView logo = itemView.findViewById(R.id.catchup_date_show);
        if (logo != null) {
            missingId = R.id.catchup_icon;
            ImageView catchupIcon = itemView.findViewById(R.id.catchup_icon);
            if (catchupIcon != null) {
                missingId = R.id.channel_label;
                TextView label = itemView.findViewById(R.id.channel_label);
                if (label != null) {
                    missingId = R.id.channels_recording;
                    TextView playingIndicator = itemView.findViewById(R.id.channels_recording);
                    if (playingIndicator != null) {
                        missingId = R.id.channels_title;
                        TextView programmeTitle = itemView.findViewById(R.id.channels_title);
                        if (programmeTitle != null) {
                            missingId = R.id.progress_programme;
                            ProgressBar progressBar = itemView.findViewById(R.id.progress_programme);
                            if (progressBar != null) {
                                // The arguments must follow the order of GuideRowBinding's
                                // constructor, which maps them onto its named view fields.
                                GuideChannelViewHolder channelHolder = new GuideChannelViewHolder(new GuideRowBinding((LinearLayout) itemView, logo, catchupIcon, label, playingIndicator, programmeTitle, progressBar));
                                // Kind 1 selects the D-pad-only branch of GuideKeyListener, which
                                // sends these keys to keyHandler.
                                GuideKeyListener guideKeyListener = new GuideKeyListener(channelHolder, this, 1);
                                LinearLayout linearLayout = channelHolder.binding.root;
                                // The listeners are attached once per created row rather than on
                                // every bind; they look up the row's position when an event fires.
                                linearLayout.setOnFocusChangeListener(new FocusChangeHandler(channelHolder, 3, this));
                                linearLayout.setOnClickListener(new ClickHandler(channelHolder, 4, this));
                                linearLayout.setOnKeyListener(guideKeyListener);
                                return channelHolder;
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }

    // Cancels the logo load of a recycled row.
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        GuideChannelViewHolder channelHolder = (GuideChannelViewHolder) holder;
        Intrinsics.checkNotNullParameter(channelHolder, "holder");
        GuideRowBinding binding = channelHolder.binding;
        RequestManager requestManager = Glide.with(binding.logo);
        ImageView imageView = binding.logo;
        requestManager.getClass();
        requestManager.clear(imageView);
    }

    public final void bindProgress(GuideChannelViewHolder channelHolder, Channel channel) {
        String tvgId = channel.tvgId;
        // A channel without a tvgId, or with no entry in currentProgrammes, gets an empty title and a
        // hidden progress bar.
        Programme programme = tvgId != null ? (Programme) this.currentProgrammes.get(tvgId) : null;
        TextView textView = channelHolder.binding.programmeTitle;
        String title = programme != null ? programme.title : null;
        if (title == null) {
            title = "";
        }
        textView.setText(title);
        ProgressBar progressBar = channelHolder.binding.progress;
        if (programme == null) {
            // INVISIBLE rather than GONE, so the bar keeps its space and rows with and without a
            // programme have the same layout.
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        long stop = programme.stop;
        long start = programme.start;
        long duration = stop - start;
        // Keeps the divisor at 1 or more, so a programme with zero or negative length cannot
        // divide by zero.
        if (duration < 1) {
            duration = 1;
        }
        // Elapsed time is scaled to a range of 0 to 1000 in long arithmetic before the cast; for
        // example start 1000, stop 5000 and now 3000 give 2000 * 1000 / 4000 = 500, which is
        // half. coerceIn is given the bounds 0 and 1000. The result only makes sense if
        // now and the programme times use the same clock.
        progressBar.setProgress(RangesKt.coerceIn((int) ((this.now - start) * 1000 / duration), 0, 1000));
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void bindItem(GuideChannelViewHolder channelHolder, int i) {
        Channel channel = this.items.get(i);
        TextView channelsTitle = channelHolder.binding.label;
        ImageView logoView = channelHolder.binding.logo;
        // The label comes from the epg_entry_label format string, filled with the channel number
        // and then the name.
        channelsTitle.setText(channelHolder.binding.root.getContext().getString(R.string.epg_entry_label, Integer.valueOf(channel.number), channel.name));
        channelHolder.binding.playingIndicator.setVisibility(Intrinsics.areEqual(ChannelKeys.keyOf(channel), this.selectedKey) ? View.VISIBLE : View.GONE);
        channelHolder.binding.catchupIcon.setVisibility(channel.catchupDays <= 0 ? View.GONE : View.VISIBLE);
        // The title and progress are set through the same path the "programme" payload uses, so
        // full and partial binds always agree.
        bindProgress(channelHolder, channel);
        RequestManager requestManager = Glide.with(logoView);
        String logoUrl = channel.logoUrl;
        requestManager.getClass();
        RequestBuilder request = requestManager.asDrawable().load(logoUrl);
        // The logo is requested as a square with sides of epg_logo_size pixels and loaded into
        // logoView; onViewRecycled cancels that same view's load when the row is recycled.
        int dimensionPixelSize = logoView.getResources().getDimensionPixelSize(R.dimen.epg_logo_size);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(dimensionPixelSize, dimensionPixelSize)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).fitCenter()).dontAnimate()).into(logoView);
    }
}
