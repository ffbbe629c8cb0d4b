package com.valtarel.remote.ui.common.base;

import android.view.View;

/**
 * Abstract base class for a dialog controller.
 * 
 */
public abstract class AbstractDialogController implements View.OnClickListener {

   private final AbstractDialog dialog;

   public AbstractDialogController(final AbstractDialog dialog) {
      super();
      this.dialog = dialog;
   }

   /**
    * Shows the assigned dialog.
    */
   protected void showDialog() {
      this.dialog.show();
   }

   /**
    * Dismisses the assigned dialog.
    * 
    * @see #cancelDialog()
    * @see Dialog#dismiss()
    */
   protected void hideDialog() {
      this.dialog.dismiss();
   }

   /**
    * Cancels the assigned dialog.
    * 
    * @see #hideDialog()
    * @see Dialog#cancel()
    */
   protected void cancelDialog() {
      // Unlike hideDialog, cancel also triggers the dialog's cancel listener.
      this.dialog.cancel();
   }

   protected AbstractDialog getDialog() {
      return this.dialog;
   }

}
