/*
 * Routes focus changes from several list rows to their adapters' callbacks, with kind choosing
 * which types target and owner hold. The casts differ per kind. Kinds 0, 2 and 3 take a holder as
 * target and an adapter as owner. Kind 1 and the default take the adapter as target and the holder
 * as owner, so the constructor call must match the chosen kind. A wrong pairing fails with
 * ClassCastException on the first focus change.
 */
package app.guide.adapter;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;


import app.ui.actions.Category;
import app.ui.actions.ContentAdapter;
import app.ui.actions.FrameViewHolder;

import android.view.View;

import java.util.List;

import app.guide.ShowViewHolder;
import app.guide.ColoredTextHolder;
import app.guide.GuideChannelAdapter;
import app.guide.GuideChannelViewHolder;
import app.guide.ScheduleAdapter;

import app.data.model.Programme;

/**
 * Focus listener shared by several list rows; {@code kind} selects the row and adapter types.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {

    public final int kind;
    public final Object target;
    public final Object owner;

    public FocusChangeHandler(Object target, int kind, Object owner) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
            {
                ProgrammeViewHolder holder = (ProgrammeViewHolder) target;
                ChannelAdapter adapter = (ChannelAdapter) owner;
                // Runs on both focus gain and loss, so the timeline follows the row's focus even
                // when the position is -1.
                holder.binding.timeline.setRowFocused(hasFocus);
                int position = holder.getBindingAdapterPosition();
                // Callbacks fire only on focus gain; a position of -1 from getBindingAdapterPosition
                // means there is nothing to report.
                if (hasFocus && position != -1) {
                    adapter.selectionListener.invoke(position);
                }
                return;
            }
            case 1:
            {
                ContentAdapter adapter = (ContentAdapter) target;
                FrameViewHolder holder = (FrameViewHolder) owner;
                if (hasFocus) {
                    List items = (List) adapter.items;
                    // getOrNull is called with the holder's position and adapter.items; a null result
                    // skips the callback.
                    Category category = (Category) CollectionsKt.getOrNull(items, holder.getBindingAdapterPosition());
                    if (category != null) {
                        ((Function1) adapter.onItemFocused).invoke(category);
                    }
                }
                return;
            }
            case 2:
            {
                ColoredTextHolder holder = (ColoredTextHolder) target;
                ContentAdapter adapter = (ContentAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                // Gaining focus here passes the position to onItemClicked; losing focus does
                // nothing.
                if (hasFocus && position != -1) {
                    ((Function1) adapter.onItemFocused).invoke(position);
                }
                return;
            }
            case 3:
            {
                GuideChannelViewHolder holder = (GuideChannelViewHolder) target;
                GuideChannelAdapter adapter = (GuideChannelAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                if (hasFocus && position != -1) {
                    adapter.onItemFocused.invoke(position);
                }
                return;
            }
            default:
            {
                ScheduleAdapter adapter = (ScheduleAdapter) target;
                ShowViewHolder holder = (ShowViewHolder) owner;
                if (hasFocus) {
                    Programme programme = adapter.getProgramme(holder.getBindingAdapterPosition());
                    if (programme != null) {
                        adapter.getOnDetails().invoke(programme);
                    }
                }
                return;
            }
        }
    }
}
