/*
 * Routes clicks from list rows, menu items and a settings entry to the matching callback, with
 * kind choosing the types of target and owner. Target and owner swap roles between kinds. Kinds 0,
 * 3 and 4 take the holder first. Kinds 2 and 5 take the adapter first. Kind 1 takes the item and
 * its panel, and every other kind takes the activity and the update manager. Construction must
 * therefore pass them in the order the chosen kind casts them. Holder-based kinds drop the click
 * when the position is -1.
 */
package app.guide.adapter;

import B2.k_2;

import app.activation.FunctionAdapter;

import app.ui.actions.ActionItem;
import app.ui.actions.Category;
import app.ui.actions.ContentAdapter;
import app.ui.actions.FrameViewHolder;
import app.ui.actions.MenuPanel;

import android.view.View;

import com.elrizo.tv.ui.settings.SettingsActivity;

import java.util.List;

import app.guide.ChannelViewHolder;
import app.guide.ColoredTextHolder;
import app.guide.ProgrammeAdapter;
import listing.ProgrammeItemHolder;
import listing.ProgrammeListAdapter;

import app.data.model.Programme;

import app.update.UpdateManager;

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
                int position = holder.b();
                // A position of -1 from holder.b() drops the click.
                if (position != -1) {
                    adapter.onItemClick.a(position);
                }
                return;
            }
            case 1:
            {
                ActionItem item = (ActionItem) target;
                MenuPanel panel = (MenuPanel) owner;
                // The panel is closed before item.action.b() runs; items without closesPanel leave
                // it open.
                if (item.closesPanel) {
                    panel.close();
                }
                item.action.b();
                return;
            }
            case 2:
            {
                ContentAdapter adapter = (ContentAdapter) target;
                FrameViewHolder holder = (FrameViewHolder) owner;
                List items = (List) adapter.items;
                // A null from k_2.Z for this position drops the click.
                Category category = (Category) k_2.Z(holder.b(), items);
                if (category != null) {
                    adapter.onItemClicked.a(category);
                }
                return;
            }
            case 3:
            {
                ColoredTextHolder holder = (ColoredTextHolder) target;
                ContentAdapter adapter = (ContentAdapter) owner;
                int position = holder.b();
                // A click on this row is passed on to onItemLongPressed, not to onItemClicked.
                if (position != -1) {
                    ((FunctionAdapter) adapter.onItemLongPressed).a(position);
                }
                return;
            }
            case 4:
            {
                ChannelViewHolder holder = (ChannelViewHolder) target;
                ProgrammeAdapter adapter = (ProgrammeAdapter) owner;
                int position = holder.b();
                if (position != -1) {
                    adapter.onItemClicked.a(position);
                }
                return;
            }
            case 5:
            {
                ProgrammeListAdapter adapter = (ProgrammeListAdapter) target;
                // A click is ignored when getProgramme finds no programme at the holder's
                // position.
                Programme programme = adapter.getProgramme(((ProgrammeItemHolder) owner).b());
                if (programme != null) {
                    adapter.onItemClicked.a(programme);
                }
                return;
            }
            default:
            {
                SettingsActivity activity = (SettingsActivity) target;
                UpdateManager manager = (UpdateManager) owner;
                activity.onUpdateClick(manager);
                return;
            }
        }
    }
}
