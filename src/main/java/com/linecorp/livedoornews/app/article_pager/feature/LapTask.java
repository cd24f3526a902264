/*
 * A runnable that adds one to the fragment's lap count each time the page's lap timer posts it on
 * the UI thread.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

public final class LapTask implements Runnable {
   final ArticlePagerFragment $fragment;

   @Override
   public final void run() {
      int lapCount = this.$fragment.getLapCount();
      this.$fragment.setLapCount(lapCount + 1);
   }

   public LapTask(ArticlePagerFragment fragment) {
      this.$fragment = fragment;
   }
}
