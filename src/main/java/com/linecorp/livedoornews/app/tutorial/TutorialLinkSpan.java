/*
 * Clickable text span that forwards taps to an optional TutorialClickListener and draws its text
 * underlined. onClick does nothing until setListener supplies a listener.
 */
package com.linecorp.livedoornews.app.tutorial;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.linecorp.livedoornews.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TutorialLinkSpan extends ClickableSpan
{
    @Nullable
    private TutorialClickListener listener;

    public final void setListener(@Nullable TutorialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NotNull View p0)
    {
        // The field is read once into a local, so the null check and the call use the same object.
        TutorialClickListener listener;
        if ((listener = this.listener) != null) {
            listener.onLinkClicked();
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds)
    {
        // The base span's styling is applied first, then the link colour and underline are set on
        // top of it.
        super.updateDrawState(ds);
        ds.linkColor = R.color.tutorial_blue;
        ds.setUnderlineText(true);
    }
}
