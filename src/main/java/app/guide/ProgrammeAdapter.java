/*
 * Shows one row per channel: its number and name, a now-playing marker, a catch-up icon, the
 * current programme's title with a progress bar, and a logo loaded through Glide. items holds
 * Channel objects, downloads maps a tvgId to the current Programme, and selectedKey picks the
 * playing channel. g creates rows, e binds them in full, f binds only the parts named by the
 * "programme" or "playing" payloads, and h cancels a recycled row's logo load. Each row's focus,
 * click and key events go to handlers built with this adapter, and key presses reach keyHandler
 * through GuideKeyListener.
 */
package app.guide;

import app.data.model.Channel;
import app.data.model.Programme;
import app.guide.adapter.ClickHandler;
import app.guide.adapter.FocusChangeHandler;
import app.ui.actions.KeyDispatcher;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import binding.ProgrammeRowBinding;

import java.util.List;
import java.util.Map;

import l1.W_2;
import l1.z_2;

import T2.V_2;

import util.ChannelKeys;
import util.DbUtil;

public final class ProgrammeAdapter extends z_2 {
    // Key codes of the D-pad left, right, up and down keys.
    public static final int[] DPAD_KEYS = {21, 22, 19, 20};
    public final V_2 channelSource;
    public final V_2 programmeSource;
    public final KeyDispatcher keyHandler;
    /**
     * A row shows its playing indicator (0, VISIBLE) when N2.h_2.a(ChannelKeys.keyOf(channel),
     * selectedKey) is true, and hides it (8, GONE) otherwise.
     */
    public String selectedKey;
    /**
     * Both collections are replaced as a whole; the casts in the bind methods require Channel
     * elements in items and Programme values in downloads.
     */
    public List items = B2.t_2.h;
    public Map downloads = B2.u_2.h;
    /**
     * The single "now" used for every progress bar; bars move only when this field is changed and
     * rows are rebound.
     */
    public long createdAt = System.currentTimeMillis();

    public ProgrammeAdapter(V_2 channelSource, V_2 programmeSource, KeyDispatcher keyDispatcher) {
        this.channelSource = channelSource;
        this.programmeSource = programmeSource;
        this.keyHandler = keyDispatcher;
        // Stable IDs may only be switched on while no observer is registered.
        if (this.a.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        this.b = true;
    }

    // Number of items.
    @Override
    public final int a() {
        return this.items.size();
    }

    // Stable ID of the item at the position.
    @Override
    public final long b(int position) {
        // Rows rely on each channel's startTime being distinct, because two items with the same
        // value would share one stable ID.
        return ((Channel) this.items.get(position)).startTime;
    }

    // Full bind.
    @Override
    public final void e(W_2 holder, int i) {
        bindItem((ProgrammeViewHolder) holder, i);
    }

    // Partial bind for the "programme" and "playing" payloads.
    @Override
    public final void f(W_2 holder, int i, List list) {
        ProgrammeViewHolder programmeViewHolder = (ProgrammeViewHolder) holder;
        N2.h_2.e(list, "payloads");
        // An empty payload list means a full rebind, just as in e.
        if (list.isEmpty()) {
            bindItem(programmeViewHolder, i);
            return;
        }
        // Both payloads may arrive together; each one updates only its own views.
        if (list.contains("programme")) {
            bindProgress(programmeViewHolder, (Channel) this.items.get(i));
        }
        if (list.contains("playing")) {
            Channel channel = (Channel) this.items.get(i);
            ((TextView) programmeViewHolder.binding.playingIndicator).setVisibility(N2.h_2.a(ChannelKeys.keyOf(channel), this.selectedKey) ? 0 : 8);
        }
    }

    // Inflates a row and wires its focus, click and key listeners.
    @Override
    public final W_2 g(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.programme_row, viewGroup, false);
        // i2 always holds the ID currently being looked up, so the exception at the end names the
        // first child view that is missing, for example channels_title.
        int i2 = R.id.catchup_date_show;
        ImageView imageView = (ImageView) com.bumptech.glide.d_2.q(itemView, R.id.catchup_date_show);
        if (imageView != null) {
            i2 = R.id.catchup_icon;
            ImageView imageView2 = (ImageView) com.bumptech.glide.d_2.q(itemView, R.id.catchup_icon);
            if (imageView2 != null) {
                i2 = R.id.channel_label;
                TextView textView = (TextView) com.bumptech.glide.d_2.q(itemView, R.id.channel_label);
                if (textView != null) {
                    i2 = R.id.channels_recording;
                    TextView textView2 = (TextView) com.bumptech.glide.d_2.q(itemView, R.id.channels_recording);
                    if (textView2 != null) {
                        i2 = R.id.channels_title;
                        TextView textView3 = (TextView) com.bumptech.glide.d_2.q(itemView, R.id.channels_title);
                        if (textView3 != null) {
                            i2 = R.id.progress_programme;
                            ProgressBar progressBar = (ProgressBar) com.bumptech.glide.d_2.q(itemView, R.id.progress_programme);
                            if (progressBar != null) {
                                // The arguments must follow the order of ProgrammeRowBinding's
                                // constructor, which maps them onto its named view fields.
                                ProgrammeViewHolder programmeViewHolder = new ProgrammeViewHolder(new ProgrammeRowBinding((LinearLayout) itemView, imageView, imageView2, textView, textView2, textView3, progressBar));
                                // Kind 1 selects the D-pad-only branch of GuideKeyListener, which
                                // sends these keys to keyHandler.
                                GuideKeyListener guideKeyListener = new GuideKeyListener(programmeViewHolder, this, 1);
                                LinearLayout linearLayout = (LinearLayout) programmeViewHolder.binding.root;
                                // The listeners are attached once per created row rather than on
                                // every bind; they look up the row's position when an event fires.
                                linearLayout.setOnFocusChangeListener(new FocusChangeHandler(programmeViewHolder, 3, this));
                                linearLayout.setOnClickListener(new ClickHandler(programmeViewHolder, 4, this));
                                linearLayout.setOnKeyListener(guideKeyListener);
                                return programmeViewHolder;
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(i2)));
    }

    // Cancels the logo load of a recycled row.
    @Override
    public final void h(W_2 holder) {
        ProgrammeViewHolder programmeViewHolder = (ProgrammeViewHolder) holder;
        N2.h_2.e(programmeViewHolder, "holder");
        ProgrammeRowBinding programmeRowBinding = programmeViewHolder.binding;
        com.bumptech.glide.m_2 requestManager = com.bumptech.glide.b_2.d((ImageView) programmeRowBinding.logo);
        ImageView imageView = (ImageView) programmeRowBinding.logo;
        requestManager.getClass();
        requestManager.l(new com.bumptech.glide.k_2(imageView));
    }

    public final void bindProgress(ProgrammeViewHolder programmeViewHolder, Channel channel) {
        String str = channel.tvgId;
        // A channel without a tvgId, or with no entry in downloads, gets an empty title and a
        // hidden progress bar.
        Programme programme = str != null ? (Programme) this.downloads.get(str) : null;
        TextView textView = (TextView) programmeViewHolder.binding.programmeTitle;
        String str2 = programme != null ? programme.title : null;
        if (str2 == null) {
            str2 = "";
        }
        textView.setText(str2);
        ProgressBar progressBar = (ProgressBar) programmeViewHolder.binding.progress;
        if (programme == null) {
            // 4 is INVISIBLE rather than GONE, so the bar keeps its space and rows with and
            // without a programme have the same layout.
            progressBar.setVisibility(4);
            return;
        }
        long j = programme.stop;
        long j2 = programme.start;
        long j3 = j - j2;
        // Keeps the divisor at 1 or more, so a programme with zero or negative length cannot
        // divide by zero.
        if (j3 < 1) {
            j3 = 1;
        }
        // Elapsed time is scaled to a range of 0 to 1000 in long arithmetic before the cast; for
        // example start 1000, stop 5000 and createdAt 3000 give 2000 * 1000 / 4000 = 500, which is
        // half. DbUtil.clamp is given the bounds 0 and 1000. The result only makes sense if
        // createdAt and the programme times use the same clock.
        progressBar.setProgress(DbUtil.clamp((int) ((this.createdAt - j2) * 1000 / j3), 0, 1000));
        progressBar.setVisibility(0);
    }

    public final void bindItem(ProgrammeViewHolder programmeViewHolder, int i) {
        Channel channel = (Channel) this.items.get(i);
        TextView channelsTitle = (TextView) programmeViewHolder.binding.label;
        ImageView logoView = (ImageView) programmeViewHolder.binding.logo;
        // The label comes from the epg_entry_label format string, filled with the channel number
        // and then the name.
        channelsTitle.setText(((LinearLayout) programmeViewHolder.binding.root).getContext().getString(R.string.epg_entry_label, Integer.valueOf(channel.number), channel.name));
        ((TextView) programmeViewHolder.binding.playingIndicator).setVisibility(N2.h_2.a(ChannelKeys.keyOf(channel), this.selectedKey) ? 0 : 8);
        ((ImageView) programmeViewHolder.binding.catchupIcon).setVisibility(channel.catchupDays <= 0 ? 8 : 0);
        // The title and progress are set through the same path the "programme" payload uses, so
        // full and partial binds always agree.
        bindProgress(programmeViewHolder, channel);
        com.bumptech.glide.m_2 requestManager = com.bumptech.glide.b_2.d(logoView);
        String logoUrl = channel.logoUrl;
        requestManager.getClass();
        S1.a_2 request = new com.bumptech.glide.j(requestManager.h, requestManager, Drawable.class, requestManager.i).y(logoUrl);
        // The logo is requested as a square with sides of epg_logo_size pixels and loaded into
        // logoView; h cancels that same view's load when the row is recycled.
        int dimensionPixelSize = logoView.getResources().getDimensionPixelSize(R.dimen.epg_logo_size);
        ((com.bumptech.glide.j) ((com.bumptech.glide.j) ((com.bumptech.glide.j) ((com.bumptech.glide.j) request.i(dimensionPixelSize, dimensionPixelSize)).d(C1.l_2.d)).j()).e()).x(logoView);
    }
}
