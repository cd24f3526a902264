/*
 * Callback that TutorialLinkSpan calls when its link text is tapped.
 */
package com.linecorp.livedoornews.app.tutorial;

public interface TutorialClickListener
{
    public void onLinkClicked();
}
