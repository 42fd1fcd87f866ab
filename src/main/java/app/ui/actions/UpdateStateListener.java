/*
 * Collects UpdateState values from a flow and renders them on one of two screens, chosen by kind:
 * kind 0 drives MainActivity's update banner and stored manifest, and any other kind fills
 * SettingsActivity's status line and release notes. equals and hashCode go through a function
 * reference built for the same kind and target, so two listeners with the same target and kind are
 * equal. Each emit returns Unit directly without suspending.
 */
package app.ui.actions;

import android.view.View;
import android.widget.TextView;

import app.recycler.BaseActivity;
import app.update.UpdateChecking;
import app.update.UpdateIdle;
import app.update.UpdateUpToDate;
import app.update.UpdateAvailable;
import app.update.UpdateDownloading;
import app.update.UpdateFailed;
import app.update.UpdateInstalling;
import app.update.UpdateManifest;
import app.update.UpdateState;

import com.elrizo.tv.databinding.ActivityBinding;
import com.elrizo.tv.databinding.SettingsBinding;
import com.elrizo.tv.ui.main.MainActivity;
import com.elrizo.tv.ui.settings.SettingsActivity;

import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.AdaptedFunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowCollector;

public final class UpdateStateListener implements FlowCollector {
   public final int kind;
   public final BaseActivity target;

   public UpdateStateListener(BaseActivity target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The target is cast by kind, so a kind that does not match the target's activity type throws
    * ClassCastException here.
    */
   public final AdaptedFunctionReference toFunctionReference() {
      switch (this.kind) {
         case 0:
            return new AdaptedFunctionReference(2, (MainActivity)this.target, MainActivity.class, "onUpdateState", "onUpdateState(Lcom/elrizo/tv/update/UpdateChecker$State;)V", 4);
         default:
            return new AdaptedFunctionReference(2, (SettingsActivity)this.target, SettingsActivity.class, "showUpdateState", "showUpdateState(Lcom/elrizo/tv/update/UpdateChecker$State;)V", 4);
      }
   }

   @Override
   public final boolean equals(Object other) {
      switch (this.kind) {
         case 0:
            // Anything that is not an UpdateStateListener is unequal; otherwise the two function
            // references decide.
            return other instanceof FlowCollector && other instanceof UpdateStateListener ? this.toFunctionReference().equals(((UpdateStateListener)other).toFunctionReference()) : false;
         default:
            return other instanceof FlowCollector && other instanceof UpdateStateListener ? this.toFunctionReference().equals(((UpdateStateListener)other).toFunctionReference()) : false;
      }
   }

   @Override
   public final int hashCode() {
      switch (this.kind) {
         case 0:
            return this.toFunctionReference().hashCode();
         default:
            return this.toFunctionReference().hashCode();
      }
   }

   @Override
   public final Object emit(Object value, Continuation completion) {
      Unit unit = Unit.INSTANCE;
      switch (this.kind) {
         case 0: {
            UpdateState state = (UpdateState)value;
            MainActivity activity = (MainActivity)this.target;
            UpdateAvailable available;
            // Any state other than UpdateAvailable leaves the manifest null, which also clears
            // accessLimit below.
            if (state instanceof UpdateAvailable) {
               available = (UpdateAvailable)state;
            } else {
               available = null;
            }

            UpdateManifest manifest;
            if (available != null) {
               manifest = available.manifest;
            } else {
               manifest = null;
            }

            ActivityBinding binding = activity.binding;
            // binding must already be set; otherwise the access throws.
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // The banner shows only while the state is UpdateAvailable.
            binding.updateBanner.setVisibility(manifest != null ? View.VISIBLE : View.GONE);
            // Assigned before checkPlayLimit runs, so the check sees the new manifest or null.
            activity.accessLimit = manifest;
            activity.checkPlayLimit();
            return unit;
         }
         default: {
            UpdateState state = (UpdateState)value;
            SettingsActivity activity = (SettingsActivity)this.target;
            SettingsBinding binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            TextView statusText = binding.statusText;
            String status;
            if (state instanceof UpdateIdle) {
               // The idle and up-to-date messages are formatted with the same literal version
               // string.
               status = activity.getString(2131820849, new Object[]{"0.4.0"});
            } else if (state instanceof UpdateChecking) {
               status = activity.getString(2131820843);
            } else if (state instanceof UpdateUpToDate) {
               status = activity.getString(2131820856, new Object[]{"0.4.0"});
            } else if (state instanceof UpdateAvailable) {
               status = activity.getString(2131820841, new Object[]{((UpdateAvailable)state).manifest.versionName});
            } else if (state instanceof UpdateDownloading) {
               UpdateDownloading downloading = (UpdateDownloading)state;
               // The downloading message takes two arguments: the version name and the percent
               // boxed as an Integer.
               status = activity.getString(2131820844, downloading.manifest.versionName, Integer.valueOf(downloading.percent));
            } else if (state instanceof UpdateInstalling) {
               status = activity.getString(2131820850, ((UpdateInstalling)state).manifest.versionName);
            } else {
               if (!(state instanceof UpdateFailed)) {
                  throw new NoWhenBranchMatchedException();
               }

               int messageResId;
               // Failure reasons map by ordinal to four messages; an ordinal beyond 3 throws
               // NoWhenBranchMatchedException.
               switch (((UpdateFailed)state).reason.ordinal()) {
                  case 0:
                     messageResId = 2131820845;
                     break;
                  case 1:
                     messageResId = 2131820847;
                     break;
                  case 2:
                     messageResId = 2131820846;
                     break;
                  case 3:
                     messageResId = 2131820848;
                     break;
                  default:
                     throw new NoWhenBranchMatchedException();
               }

               status = activity.getString(messageResId);
            }

            statusText.setText(status);
            UpdateAvailable available;
            if (state instanceof UpdateAvailable) {
               available = (UpdateAvailable)state;
            } else {
               available = null;
            }

            // Defaults to empty, so every state other than UpdateAvailable clears and hides the
            // notes.
            String notes = "";
            UpdateManifest manifest;
            String rawNotes;
            // The manifest is also checked for null before any notes are built.
            if (available != null && (manifest = available.manifest) != null) {
               // Flatten the markdown release notes into plain lines and bullets
               StringBuilder sb = new StringBuilder();
               Iterator lines = StringsKt.lineSequence(manifest.releaseNotes).iterator();

               while(lines.hasNext()) {
                  // Each line is trimmed first, so indentation never changes which rule applies.
                  String line = StringsKt.trim((CharSequence)lines.next()).toString();
                  // Blank lines, headings and HTML comment lines are dropped but end the current
                  // line, and a run of them adds at most one break.
                  if (line.length() == 0 || StringsKt.startsWith(line, "#", false) || StringsKt.startsWith(line, "<!--", false)) {
                     if (sb.length() > 0 && StringsKt.last(sb) != '\n') {
                        sb.append('\n');
                     }

                     continue;
                  }

                  // Plain lines join the previous text with a space, so wrapped paragraphs and
                  // text after a bullet continue on the same line.
                  if (!StringsKt.startsWith(line, "- ", false) && !StringsKt.startsWith(line, "* ", false)) {
                     if (sb.length() > 0 && StringsKt.last(sb) != '\n') {
                        sb.append(' ');
                     }

                     sb.append(line);
                     continue;
                  }

                  // A bullet always starts on a new line; its two-character marker is replaced
                  // with a dot and two spaces.
                  if (sb.length() > 0 && StringsKt.last(sb) != '\n') {
                     sb.append('\n');
                  }

                  sb.append("•  ");
                  line = line.substring(2);
                  sb.append(line);
               }

               String joined = sb.toString();
               Intrinsics.checkNotNullExpressionValue(joined, "toString(...)");
               // Example: lines "## Changes", "- Faster **start**", "and more" give "•  Faster
               // start and more"; the heading adds nothing, the plain line joins the bullet, and
               // ** and backticks are removed after trimming.
               rawNotes = StringsKt.replace(StringsKt.replace(StringsKt.trim(joined).toString(), "**", "", false), "`", "", false);
            } else {
               rawNotes = null;
            }

            if (rawNotes != null) {
               notes = rawNotes;
            }

            SettingsBinding notesBinding = activity.binding;
            if (notesBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            notesBinding.notesText.setText(notes);
            SettingsBinding visibilityBinding = activity.binding;
            if (visibilityBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // The notes view shows only when the flattened text is non-empty, so an available
            // update with blank notes also hides it.
            visibilityBinding.notesText.setVisibility(notes.length() != 0 ? View.VISIBLE : View.GONE);
            return unit;
         }
      }
   }
}
