/*
 * Handles remote keys for three row kinds. Arrow keys, and for kind 0 also media keys, are passed
 * to the adapter with the position. Centre and enter presses are turned into a long-press
 * callback. pressState links the down and up events of one press: the first repeat of a held key
 * sets it and fires the long press, and the release that follows clears it and is consumed. A
 * short press leaves the flag false, so neither its down nor its up event is consumed, and the
 * view processes them itself. Every kind returns false when the holder reports position -1.
 */
package app.guide.adapter;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;

import app.ui.actions.Category;
import app.ui.actions.ContentAdapter;
import app.ui.actions.FrameViewHolder;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.ShowViewHolder;
import app.guide.ScheduleAdapter;

import app.data.model.Programme;

/**
 * Key listener shared by several list rows; {@code kind} selects the row and adapter types.
 * Holding centre or enter is reported once as a long press, on the first key repeat.
 */
public final class KeyHandler implements View.OnKeyListener {

    public final int kind;
    public final RecyclerView.ViewHolder target;
    /** Flag set while a long press is in progress. */
    public final Ref.BooleanRef pressState;
    public final RecyclerView.Adapter owner;

    /**
     * Constructor for channel rows; kind is fixed at 0, which matches the casts in the first case.
     */
    public KeyHandler(ProgrammeViewHolder target, ChannelAdapter owner, Ref.BooleanRef pressState) {
        this.kind = 0;
        this.target = target;
        this.owner = owner;
        this.pressState = pressState;
    }

    /**
     * General constructor. Kind 1 expects a FrameViewHolder and a ContentAdapter; any other kind
     * expects a ShowViewHolder and a ScheduleAdapter.
     */
    public KeyHandler(RecyclerView.ViewHolder target, Ref.BooleanRef pressState, RecyclerView.Adapter owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.pressState = pressState;
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
            {
                ProgrammeViewHolder holder = (ProgrammeViewHolder) target;
                ChannelAdapter adapter = (ChannelAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                boolean handled = false;
                if (position != -1) {
                    // ENTER skips the switch and goes straight to the press logic, the same as
                    // DPAD_CENTER.
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                            // Rewind and fast forward are passed on with the position; the
                            // callback must return a Boolean, and that value decides whether the
                            // key is consumed.
                            Intrinsics.checkNotNull(event);
                            return (Boolean) adapter.onKeyAction.invoke(position, event);
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                Intrinsics.checkNotNull(event);
                                return (Boolean) adapter.onKeyAction.invoke(position, event);
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                break;
                            // Any other key is left unconsumed.
                            default:
                                return handled;
                        }
                    }
                    // Press logic shared by ENTER and DPAD_CENTER. A held key sends down with
                    // repeat 0, then down with repeat 1, then further repeats, then up.
                    boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                    int repeatCount = event.getRepeatCount();
                    // On the first down a stale flag is cleared and the event stays unconsumed, so
                    // a plain press still reaches the view.
                    if (down && repeatCount == 0) {
                        pressState.element = false;
                    } else {
                        // The first repeat turns the press into a long press, reported exactly
                        // once; later repeats skip both branches and are consumed without calling
                        // again.
                        if (down && repeatCount == 1) {
                            pressState.element = true;
                            adapter.onItemLongPress.invoke(position);
                        } else if (!down) {
                            // The release of a short press finds the flag false and stays
                            // unconsumed.
                            if (!pressState.element) {
                                return handled;
                            }
                            pressState.element = false;
                        }
                        // Reached for repeats and for the release after a long press, consuming
                        // them.
                        handled = true;
                    }
                }
                return handled;
            }
            case 1:
            {
                FrameViewHolder holder = (FrameViewHolder) target;
                ContentAdapter adapter = (ContentAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                boolean handled = false;
                if (position != -1) {
                    // Same flow as kind 0, but without the media keys.
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                Intrinsics.checkNotNull(event);
                                return (Boolean) ((Function2) adapter.onItemKey).invoke(position, event);
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                break;
                            default:
                                return handled;
                        }
                    }
                    boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                    int repeatCount = event.getRepeatCount();
                    if (down && repeatCount == 0) {
                        pressState.element = false;
                    } else {
                        if (down && repeatCount == 1) {
                            pressState.element = true;
                            // The long press reports whatever getOrNull returns for the position; a
                            // null result still sets the flag and consumes the event.
                            Category category = (Category) CollectionsKt.getOrNull((List) adapter.items, position);
                            if (category != null) {
                                ((Function1) adapter.onItemLongPressed).invoke(category);
                            }
                        } else if (!down) {
                            if (!pressState.element) {
                                return handled;
                            }
                            pressState.element = false;
                        }
                        handled = true;
                    }
                }
                return handled;
            }
            default:
            {
                ShowViewHolder holder = (ShowViewHolder) target;
                ScheduleAdapter adapter = (ScheduleAdapter) owner;
                int position = holder.getBindingAdapterPosition();
                boolean handled = false;
                if (position != -1) {
                    handle:
                    {
                        // Only LEFT and RIGHT are forwarded here; UP and DOWN fall to the default
                        // and stay unconsumed.
                        if (keyCode != KeyEvent.KEYCODE_ENTER) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    Intrinsics.checkNotNull(event);
                                    // The callback's result is ignored, and break handle jumps to
                                    // handled = true, so these keys are always consumed.
                                    adapter.getOnKey().invoke(position, event);
                                    break handle;
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    return handled;
                            }
                        }
                        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                        int repeatCount = event.getRepeatCount();
                        // This returns at once, unlike the other kinds, but the effect is the
                        // same: the first down stays unconsumed.
                        if (down && repeatCount == 0) {
                            pressState.element = false;
                            return handled;
                        }
                        if (down && repeatCount == 1) {
                            pressState.element = true;
                            // A null programme still consumes the repeat and leaves the flag set,
                            // so the release is consumed too.
                            Programme programme = adapter.getProgramme(position);
                            if (programme != null) {
                                adapter.getOnDescription().invoke(programme);
                            }
                        } else if (!down) {
                            if (!pressState.element) {
                                return handled;
                            }
                            pressState.element = false;
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        }
    }
}
