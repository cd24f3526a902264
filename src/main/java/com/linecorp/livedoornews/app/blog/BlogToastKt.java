package com.linecorp.livedoornews.app.blog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.linecorp.livedoornews.R;

import kotlin.b0.c.Function1;
import kotlin.b0.d.r;

import org.jetbrains.anko.b_2;
import org.jetbrains.anko.constraint.layout._ConstraintLayout;
import org.jetbrains.anko.l_2;
import org.jetbrains.anko.o;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

public final class BlogToastKt {
    /**
     * Shows the message as a short toast: a translucent strip along the bottom of a full-screen
     * root. It must run on a thread with a Looper, because constructing a Toast requires one.
     */
    public static final void showToast(@NotNull Context context, @NotNull String message) {
        r.f(context, "<this>");
        r.f(message, "message");

        View rootView = (View) org.jetbrains.anko.constraint.layout.a.b.a().invoke(a.a.h(context, 0));
        _ConstraintLayout rootLayout = (_ConstraintLayout) rootView;
        rootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(l_2.a(), l_2.a()));
        Function1<Context, TextView> textViewFactory = b_2.j_3.f();
        a internals = a.a;
        View textViewRoot = textViewFactory.invoke(internals.h(internals.e(rootLayout), 0));
        TextView textView = (TextView) textViewRoot;
        // A generated id lets the constraint layout resolve the constraints set on this child
        // below.
        textView.setId(View.generateViewId());
        textView.setTextSize(12.0F);
        p.d(textView, ContextCompat.getColor(context, R.color.colorBlank));
        // 17 is Gravity.CENTER.
        textView.setGravity(17);
        textView.setBackground(ContextCompat.getDrawable(context, R.color.follow_toast_background));
        // Alpha applies to the whole view, so the text fades along with the background.
        textView.setAlpha(0.65F);
        Context textContext = textView.getContext();
        r.b(textContext, "context");
        int horizontalPadding = o.b(textContext, 10);
        // The same padding value goes on all four sides, not only the horizontal ones.
        textView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        textView.setText(message);
        internals.b(rootLayout, textViewRoot);
        Context rootContext = rootLayout.getContext();
        r.b(rootContext, "context");
        int height = o.b(rootContext, 35);
        // Width 0 is MATCH_CONSTRAINT. With start and end tied to the parent (id 0), the strip
        // spans the full width.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, height);
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.bottomToBottom = 0;
        Context marginContext = rootLayout.getContext();
        r.b(marginContext, "context");
        layoutParams.bottomMargin = o.b(marginContext, 16);
        // This is needed after setting constraint fields directly, so the params recompute their
        // resolved state before use.
        layoutParams.validate();
        textView.setLayoutParams(layoutParams);
        internals.a(context, rootView);
        ConstraintLayout toastView = (ConstraintLayout) rootView;
        Toast toast = new Toast(context.getApplicationContext());
        // 0 is Toast.LENGTH_SHORT.
        toast.setDuration(0);
        toast.setView(toastView);
        // 119 is Gravity.FILL. The root covers the window, so the bottom constraint places the
        // strip near the screen bottom.
        toast.setGravity(119, 0, 0);
        toast.show();
    }
}
