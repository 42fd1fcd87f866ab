/*
 * Forwards key presses on a list row to a KeyDispatcher, together with the row's current adapter
 * position. Kind 0 serves ColoredTextHolder rows in a ContentAdapter and forwards every key. Any
 * other kind serves GuideChannelViewHolder rows in a GuideChannelAdapter and forwards only the four
 * D-pad keys. The dispatcher's Boolean result tells the view whether the key was consumed.
 */
package app.guide;

import android.view.KeyEvent;
import android.view.View;

import app.ui.actions.ContentAdapter;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.RecyclerView;

public final class GuideKeyListener implements View.OnKeyListener {
    public final int kind;
    public final RecyclerView.ViewHolder host;
    public final RecyclerView.Adapter adapter;

    /**
     * The holder and adapter passed in must match the kind, or the casts in onKey throw
     * ClassCastException.
     */
    public GuideKeyListener(RecyclerView.ViewHolder holder, RecyclerView.Adapter adapter, int i) {
        this.kind = i;
        this.host = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        switch (this.kind) {
            case 0:
                ColoredTextHolder coloredTextHolder = (ColoredTextHolder) this.host;
                ContentAdapter contentAdapter = (ContentAdapter) this.adapter;
                int bindingAdapterPosition = coloredTextHolder.getBindingAdapterPosition();
                // A position of -1 means the row is not bound, so the key is left to the default
                // handling.
                if (bindingAdapterPosition == -1) {
                    return false;
                }
                Function2 keyDispatcher = (Function2) contentAdapter.getHolderSource();
                Intrinsics.checkNotNull(keyEvent);
                handled = ((Boolean) keyDispatcher.invoke(Integer.valueOf(bindingAdapterPosition), keyEvent)).booleanValue();
                break;
            default:
                GuideChannelViewHolder channelHolder = (GuideChannelViewHolder) this.host;
                GuideChannelAdapter channelAdapter = (GuideChannelAdapter) this.adapter;
                int channelPosition = channelHolder.getBindingAdapterPosition();
                if (channelPosition == -1) {
                    return false;
                }
                // Only D-pad keys are passed on to the adapter's key handler.
                int keyIndex = -1;
                // A linear scan of the four-entry table: for example, key code 19 matches index 2,
                // while any other code leaves the index at -1.
                for (int i = 0; i < 4; i++) {
                    if (keyCode == GuideChannelAdapter.DPAD_KEYS[i]) {
                        keyIndex = i;
                        break;
                    }
                }
                // Non-D-pad keys return false, so the system still handles them, for example as
                // back or select.
                if (keyIndex < 0) {
                    return false;
                }
                Function2 channelKeyHandler = channelAdapter.keyHandler;
                Intrinsics.checkNotNull(keyEvent);
                handled = ((Boolean) channelKeyHandler.invoke(Integer.valueOf(channelPosition), keyEvent)).booleanValue();
                break;
        }
        return handled;
    }
}
