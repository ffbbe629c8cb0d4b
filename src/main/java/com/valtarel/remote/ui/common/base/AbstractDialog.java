/*
 * Base dialog that keeps its context as an AbstractActivity and calls createController from both
 * constructors, before any subclass constructor body or field initializer runs.
 */
package com.valtarel.remote.ui.common.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Base class for all dialogs that follow the MVC pattern.
 */
public abstract class AbstractDialog extends Dialog {

   private final AbstractActivity context;

   protected AbstractDialogController controller;

   public AbstractDialog(Context context) {
      super(context);
      // Requires an AbstractActivity context; any other context throws ClassCastException here.
      this.context = (AbstractActivity) context;

      createController();
   }

   // for dialogs with manual styles
   public AbstractDialog(Context context, int theme) {
      super(context, theme);
      this.context = (AbstractActivity) context;

      createController();
   }

   protected abstract void createController();

   public AbstractDialogController getController() {
      return controller;
   }

   protected AbstractActivity getActivityContext() {
      return this.context;
   }

}
