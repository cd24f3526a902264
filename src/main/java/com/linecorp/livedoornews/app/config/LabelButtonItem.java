/*
 * Immutable config row value made of a required text, an optional value text and an optional
 * button name, plus a required ConfigAction to run on click. The constructor rejects a null text
 * or onClick through Intrinsics checks, while the two optional strings may stay null. equals and
 * hashCode combine all four fields, so two items describing the same row compare equal.
 */
package com.linecorp.livedoornews.app.config;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelButtonItem implements ConfigItem {
    @NotNull
    private final String text;
    @Nullable
    private final String valueText;
    @Nullable
    private final String btnName;
    @NotNull
    private final ConfigAction onClick;

    public LabelButtonItem(@NotNull final String text, @Nullable final String valueText, @Nullable final String btnName, @NotNull final ConfigAction onClick) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.text = text;
        this.valueText = valueText;
        this.btnName = btnName;
        this.onClick = onClick;
    }

    @Nullable
    public final String getBtnName() {
        return btnName;
    }

    @NotNull
    public final ConfigAction getOnClick() {
        return onClick;
    }

    @NotNull
    public final String getText() {
        return text;
    }

    @Nullable
    public final String getValueText() {
        return valueText;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LabelButtonItem)) {
            return false;
        }
        final LabelButtonItem otherLabelButton = (LabelButtonItem) o;
        if (!Intrinsics.areEqual(text, otherLabelButton.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(valueText, otherLabelButton.valueText)) {
            return false;
        }
        if (!Intrinsics.areEqual(btnName, otherLabelButton.btnName)) {
            return false;
        }
        // The action is compared by reference, so two distinct actions make the items unequal even
        // if they behave alike; the strings above are compared with null-safe equals.
        if (onClick != otherLabelButton.onClick) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = text.hashCode();
        // Standard 31-multiplier fold with null strings counted as 0; e.g. hashes 2 for text, null
        // for valueText, 5 for btnName and 7 for onClick give ((2*31+0)*31+5)*31+7 = 59744.
        result = result * 31 + (valueText != null ? valueText.hashCode() : 0);
        result = result * 31 + (btnName != null ? btnName.hashCode() : 0);
        result = result * 31 + onClick.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ConfigLabelButton(text=" + text + ", " + "valueText=" + valueText + ", " + "btnName=" + btnName + ", " + "onClick=" + onClick + ")";
    }
}
