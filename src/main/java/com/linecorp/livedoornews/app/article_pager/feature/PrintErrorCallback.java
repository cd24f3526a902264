/*
 * Prints the stack trace of a failed in-app article lookup started by handleUrl, and does nothing
 * else.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import com.github.kittinunf.fuel.core.FuelError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class PrintErrorCallback extends Lambda implements Function1 {
   /**
    * One shared instance is enough, since the callback keeps no state.
    */
   public static final PrintErrorCallback INSTANCE = new PrintErrorCallback();

   @Override
   public Object invoke(Object error) {
      this.printError((FuelError) error);
      return Unit.INSTANCE;
   }

   public final void printError(@NotNull FuelError it) {
      it.printStackTrace();
   }

   PrintErrorCallback() {
      super(1);
   }
}
