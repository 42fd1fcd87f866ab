/*
 * Routes clicks from list rows, menu items and a settings entry to the matching callback, with
 * kind choosing the types of target and owner. Target and owner swap roles between kinds. Kinds 0,
 * 3 and 4 take the holder first. Kinds 2 and 5 take the adapter first. Kind 1 takes the item and
 * its panel, and every other kind takes the activity and the update manager. Construction must
 * therefore pass them in the order the chosen kind casts them. Holder-based kinds drop the click
 * when the position is -1.
 */
package app.guide.adapter;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import app.ui.actions.ActionItem;
import app.ui.actions.Category;
import app.ui.actions.ContentAdapter;
import app.ui.actions.FrameViewHolder;
import app.ui.actions.MenuPanel;

import com.elrizo.tv.ui.settings.SettingsActivity;

import app.update.UpdateManager;

import android.view.View;


import java.util.List;

import app.guide.ShowViewHolder;
import app.guide.ColoredTextHolder;
import app.guide.GuideChannelAdapter;
import app.guide.GuideChannelViewHolder;
import app.guide.ScheduleAdapter;

import app.data.model.Programme;


/**
 * Click listener shared by several list rows and settings items; {@code kind} selects the types.
 */
public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object owner;

    public ClickHandler(Object target, int kind, Object owner) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
            {
                ProgrammeViewHolder holder = (ProgrammeViewHolder) target;
                ChannelAdapter adapter = (ChannelAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                // A position of -1 from getBindingAdapterPosition drops the click.
                if (position != -1) {
                    adapter.onItemClick.invoke(position);
                }
                return;
            }
            case 1:
            {
                ActionItem item = (ActionItem) target;
                MenuPanel panel = (MenuPanel) owner;
                // The panel is closed before item.run.invoke() runs; items without closeMenu leave
                // it open.
                if (item.closeMenu) {
                    panel.hide();
                }
                item.run.invoke();
                return;
            }
            case 2:
            {
                ContentAdapter adapter = (ContentAdapter) target;
                FrameViewHolder holder = (FrameViewHolder) owner;
                List items = (List) adapter.items;
                // A null from getOrNull for this position drops the click.
                Category category = (Category) CollectionsKt.getOrNull(items, holder.getBindingAdapterPosition());
                if (category != null) {
                    ((Function1) adapter.onItemClicked).invoke(category);
                }
                return;
            }
            case 3:
            {
                ColoredTextHolder holder = (ColoredTextHolder) target;
                ContentAdapter adapter = (ContentAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                // A click on this row is passed on to onItemLongPressed, not to onItemClicked.
                if (position != -1) {
                    ((Function1) adapter.onItemLongPressed).invoke(position);
                }
                return;
            }
            case 4:
            {
                GuideChannelViewHolder holder = (GuideChannelViewHolder) target;
                GuideChannelAdapter adapter = (GuideChannelAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                if (position != -1) {
                    adapter.onItemClick.invoke(position);
                }
                return;
            }
            case 5:
            {
                ScheduleAdapter adapter = (ScheduleAdapter) target;
                // A click is ignored when getProgramme finds no programme at the holder's
                // position.
                Programme programme = adapter.getProgramme(((ShowViewHolder) owner).getBindingAdapterPosition());
                if (programme != null) {
                    adapter.getOnClick().invoke(programme);
                }
                return;
            }
            default:
            {
                SettingsActivity activity = (SettingsActivity) target;
                UpdateManager manager = (UpdateManager) owner;
                activity.handleUpdate(manager);
                return;
            }
        }
    }
}
