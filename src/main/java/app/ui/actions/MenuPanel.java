/*
 * Hand-built menu inside a ScrollView: populate turns items into header, divider and action rows,
 * showMessage swaps them for a title, subtitle and body, and hide clears everything and runs
 * dismissAction. hasMessage is set by showMessage and cleared by populate, so a caller can step
 * back from a message to the list. firstItem and lastItem track the first and last action rows.
 * Visibility is read from the root view alone, so hide does nothing when the root is already
 * hidden.
 */
package app.ui.actions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.bootstrap.HttpClientFactory;
import app.guide.adapter.ClickHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MenuPanel {
   public final View root;
   public final ScrollView scrollView;
   public final LinearLayout container;
   public final Context context;
   public final Resources resources;
   /**
    * Sixteen density-independent pixels truncated to whole pixels; at density 2.0 it is 32, at 1.5
    * it is 24.
    */
   public final int padding;
   /**
    * Rows to render; each element must be a MenuItem, or populate fails on the cast.
    */
   public List items;
   public TextView firstItem;
   public TextView lastItem;
   public Function0 dismissAction;
   public boolean hasMessage;
   public boolean focusLocked;

   public MenuPanel(View root, ScrollView scrollView, LinearLayout container) {
      this.root = root;
      this.scrollView = scrollView;
      this.container = container;
      this.context = root.getContext();
      Resources resources = this.context.getResources();
      this.resources = resources;
      this.padding = (int)((float)16 * resources.getDisplayMetrics().density);
      this.items = EmptyList.INSTANCE;
      this.dismissAction = new HttpClientFactory(2);
      scrollView.setOnKeyListener(new DirectionalKeyFilter());
   }

   public final void hide() {
      // Guarded so a second hide neither clears again nor runs dismissAction twice.
      if (this.isVisible()) {
         this.root.setVisibility(View.GONE);
         this.container.removeAllViews();
         this.firstItem = null;
         this.lastItem = null;
         // The scroll view becomes unfocusable again, undoing what showMessage set.
         this.scrollView.setFocusable(false);
         this.dismissAction.invoke();
      }
   }

   public final boolean isVisible() {
      boolean visible;
      // INVISIBLE and GONE both count as hidden.
      if (this.root.getVisibility() == View.VISIBLE) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   public final void populate() {
      this.hasMessage = false;
      LinearLayout container = this.container;
      container.removeAllViews();
      // Actions are collected first so each row can tell whether it is the first or last action,
      // ignoring headers and dividers.
      List actions = new ArrayList();

      for(Object item : this.items) {
         if (item instanceof ActionItem) {
            actions.add(item);
         }
      }

      this.firstItem = null;
      this.lastItem = null;
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         MenuItem menuItem = (MenuItem)iterator.next();
         int padding = this.padding;
         View child;
         // Each item adds exactly one child, so child positions match item positions, which the
         // focus step below relies on.
         if (menuItem instanceof HeaderItem) {
            TextView view = this.createTextView(((HeaderItem)menuItem).text, 14.0F, 2131099673, false);
            // Header bottom padding is a quarter: 8 px when padding is 32.
            view.setPadding(padding, padding, padding, padding / 4);
            child = view;
         } else if (Intrinsics.areEqual(menuItem, DividerItem.INSTANCE)) {
            child = new View(this.context);
            // Divider height is one dp truncated to whole pixels, so below density 1.0 it becomes
            // 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(1 * this.resources.getDisplayMetrics().density));
            int verticalMargin = padding / 2;
            params.setMargins(padding, verticalMargin, padding, verticalMargin);
            child.setLayoutParams(params);
            child.setBackgroundColor(ContextCompat.getColor(child.getContext(), 2131099712));
         } else {
            // Any other MenuItem type fails with NoWhenBranchMatchedException.
            if (!(menuItem instanceof ActionItem)) {
               throw new NoWhenBranchMatchedException();
            }

            ActionItem actionItem = (ActionItem)menuItem;
            // Compared by identity, so the flags mark the exact first and last ActionItem objects
            // in the list.
            boolean isFirst = menuItem == CollectionsKt.firstOrNull(actions);
            boolean isLast = menuItem == CollectionsKt.lastOrNull(actions);
            TextView view = new TextView(this.context);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.resources.getDimensionPixelSize(2131165266)));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(padding, 0, padding, 0);
            view.setBackgroundResource(2131230812);
            view.setTextColor(view.getContext().getColorStateList(2131099744));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            view.setMaxLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setText(actionItem.text);
            int icon = actionItem.iconRes;
            // An iconRes of 0 means no icon.
            if (icon != 0) {
               view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
               view.setCompoundDrawablePadding(padding);
               view.setCompoundDrawableTintList(view.getContext().getColorStateList(2131099676));
            }

            view.setFocusable(true);
            view.setClickable(true);
            view.setOnClickListener(new ClickHandler(actionItem, 1, this));
            view.setOnKeyListener(new DpadFocusListener(isFirst, isLast, this));
            // firstItem keeps the first action row, while lastItem is overwritten each time and
            // ends at the last one.
            if (this.firstItem == null) {
               this.firstItem = view;
            }

            this.lastItem = view;
            child = view;
         }

         container.addView(child);
      }

      this.scrollView.scrollTo(0, 0);
      // Focus the first selectable action, if any
      int focusIndex = -1;
      int index = 0;

      for(Object item : this.items) {
         if (item instanceof ActionItem) {
            focusIndex = index;
            break;
         }

         index++;
      }

      // focusIndex stays -1 when there are no actions, and getChildAt(-1) returns null, so nothing
      // takes focus.
      View firstAction = container.getChildAt(focusIndex);
      if (firstAction != null) {
         firstAction.requestFocus();
      }

      // Kept unfocusable so focus lands on the rows rather than on the scroll view itself.
      this.scrollView.setFocusable(false);
   }

   public final void showMessage(String title, String subtitle, String body) {
      // Only body is null-checked; a null title or subtitle shows as an empty line.
      Intrinsics.checkNotNullParameter(body, "body");
      this.hasMessage = true;
      // The message has no focusable rows, so the scroll view itself takes focus.
      this.scrollView.setFocusable(true);
      this.scrollView.requestFocus();
      LinearLayout container = this.container;
      container.removeAllViews();
      container.addView(this.createTextView(title, 20.0F, 2131099760, true));
      TextView view = this.createTextView(subtitle, 15.0F, 2131099761, false);
      int padding = this.padding;
      // The subtitle drops its top padding and keeps a full bottom gap before the body.
      view.setPadding(padding, 0, padding, padding);
      container.addView(view);
      view = this.createTextView(body, 17.0F, 2131099760, false);
      view.setLineSpacing(0.0F, 1.15F);
      container.addView(view);
      this.scrollView.scrollTo(0, 0);
   }

   public final TextView createTextView(String text, float sizeSp, int colorRes, boolean bold) {
      TextView view = new TextView(this.context);
      int padding = this.padding;
      // Vertical padding is half the horizontal: 32 px at the sides gives 16 px top and bottom.
      int halfPadding = padding / 2;
      view.setPadding(padding, halfPadding, padding, halfPadding);
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
      view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
      if (bold) {
         // Bold keeps the view's current typeface and only adds the style.
         view.setTypeface(view.getTypeface(), Typeface.BOLD);
      }

      view.setText(text);
      return view;
   }
}
