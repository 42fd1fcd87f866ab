/*
 * inflate inflates layout activity_premium with no parent and casts its root to LinearLayout. The
 * private constructor then resolves the seven child views by id once, and getRoot returns that
 * root.
 */
package com.elrizo.tv.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrizo.tv.R;

/** View binding of layout activity_premium. */
public final class PremiumBinding {
    public final LinearLayout root;
    public final TextView trialText;
    public final TextView codeText;
    public final TextView urlText;
    public final ImageView qrImage;
    public final TextView statusText;
    public final Button actionButton;
    public final Button signOutButton;

    /**
     * An id absent from the layout leaves its field null. A view whose type differs from the
     * field's throws ClassCastException here, because findViewById takes its type from the field.
     */
    private PremiumBinding(LinearLayout root) {
        this.root = root;
        this.trialText = root.findViewById(R.id.trialText);
        this.codeText = root.findViewById(R.id.codeText);
        this.urlText = root.findViewById(R.id.urlText);
        this.qrImage = root.findViewById(R.id.qrImage);
        this.statusText = root.findViewById(R.id.statusText);
        this.actionButton = root.findViewById(R.id.actionButton);
        this.signOutButton = root.findViewById(R.id.signOutButton);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static PremiumBinding inflate(LayoutInflater inflater) {
        return new PremiumBinding((LinearLayout) inflater.inflate(R.layout.activity_premium, null, false));
    }
}
