/*
 * Shows a PIN entry screen whose wording and step depend on the PinActionEnum passed in the
 * launching intent, or on a running first login. pinAction says which flow runs and pinState says
 * which step of it the user is on. Both are read and changed through the public getters and
 * setters, and adaptViewToSetupPinAction then refreshes the description text for the current step.
 * Digits are typed only through the on-screen keypad: every keypad button and the new-user button
 * report clicks to the controller from createController. The screen text is changed through
 * addSign, removeSign and clearPin. A destroy that follows no finish() call is reported to the
 * application as an unexpected exit from the workflow.
 */
package com.valtarel.remote.ui.setup.pin;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.Precondition;
import com.torvatec.remote.views.PinKeyboard;

public class PinActivity extends TemplateActivity {
	
	  // VARIABLES
	  private PinActionEnum pinAction = null; //initialized as invalid pin action
	  /**
	   * Null until one of the adaptViewFor methods sets it; the set-new-pin-in-setup and old-pin
	   * flows treat null as their first step.
	   */
	  private PinStateEnum pinState = null; //initiazlized as invalid pin state
	  //keyboard passcodes
	  private EditText editText;
	  //finishing
	  private boolean weAreFinishing;
	  
	  //*******************************************************************************************
	  // Constants (static)
	  //*******************************************************************************************
	  private static final String OUTST_PINSETUP_KEY_PIN_ACTION = "INTENT_EXTRAS_REMOTE_SETUP_PIN_ACTION";
	  
	  //*******************************************************************************************
	  // Override

	  //--------- Methods ---------
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    // get pin setup parameter from extra
	    Intent intent = getIntent();
	    // Without this extra, pinAction stays null unless the login branch in onResume replaces
	    // it, and adaptViewToSetupPinAction then only logs an error.
	    if (intent.hasExtra(OUTST_PINSETUP_KEY_PIN_ACTION)) {
	        this.pinAction = (PinActionEnum) intent.getSerializableExtra(OUTST_PINSETUP_KEY_PIN_ACTION);
	    } else {
	      Precondition.fail( this.getTag() + " - PinActionEnum is null");
	    }

	    // Set content view and call base implementation
	    setContentView(R.layout.activity_pin_setup);
	    // The layout is set before the base onCreate runs, so any view lookup made from there
	    // finds this screen's views.
	    super.onCreate(savedInstanceState);
	    
	    resumedFrom = ResumeStateEnum.INIT;
	    if (isFinishing()) {
	    }
	  }

	  //--------- Activity's life cycle ---------

	  @Override
	  protected void onRestart() {
	    super.onRestart();
	  }

	  @Override
	  protected void onStart() {
	    super.onStart();
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    
	    // OTHER only when no login is running and the app is not LOCKED; a running login or a lock
	    // both count as INIT.
	    if (!((MyBmwRemoteApp)getApplication()).getUserDataFacade().getUserSettings().isLoginRunning() && ((MyBmwRemoteApp)getApplication()).getLockState() != LockStateEnum.LOCKED) {   
	        resumedFrom = ResumeStateEnum.OTHER;                
	    } else {
	        resumedFrom = ResumeStateEnum.INIT;
	    }
	    
	    // Handling for first login
      if(((MyBmwRemoteApp)getApplication()).getUserDataFacade().getUserSettings().isLoginRunning()){
          // During first login the action from the intent is replaced on every resume, and the
          // step goes back to ENTER_NEW_PIN. So a user who was re-entering the new PIN starts
          // again with an empty field.
          pinAction = PinActionEnum.SET_NEW_PIN_IN_SETUP;
          pinState = PinStateEnum.ENTER_NEW_PIN;
          adaptViewToSetupPinAction();
          adaptViewForActionSetNewPinInSetup();
      }
      
	  }
	  
	  @Override
	  protected void onPause() {
	    super.onPause();
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	  }
	  
	  @Override
	  public void finish() {
	    // Set before the base finish so onDestroy can tell a deliberate close from one it did not
	    // ask for.
	    this.weAreFinishing = true;
	    super.finish();
	  }
	  
	  @Override
	  protected void onDestroy() {
	    // Reached when the activity is destroyed without finish() having been called, for example
	    // when the system tears it down. The workflow named by the controller is then cleaned up.
	    if (!this.weAreFinishing) {
	      //workflow is left in an unexpected way ==> clean up
	      ((MyBmwRemoteApp)getApplication()).handleUnexpectedExitInWorkflow(this.getController().getWorkflowIdent());
	    }
	    super.onDestroy();
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      //Handle back button
	      if (keyCode == KeyEvent.KEYCODE_BACK){
	          // While locked, Back consumes the event and sends the whole task to the background
	          // instead of leaving this screen; otherwise default handling applies.
	          if (((MyBmwRemoteApp)getApplication()).getLockState() == LockStateEnum.LOCKED) {
	              //In case app is lock, donot handle back button, so push app to bg
	              this.moveTaskToBack(true);
	              return true;
	          }
	      }   
	      return super.onKeyDown(keyCode, event);
	  }
	  
	  
	  //*******************************************************************************************
	  // Interface methods
	  //*******************************************************************************************

	  //--------- implements/overrides TemplateActivity ---------
	  
	  @Override
	  protected PinController createController() {
	    return new PinController();
	  }

	  
	  //*******************************************************************************************
	  // Public methods
	  //*******************************************************************************************
	  
	  /**
	   * Add sign to end of pin
	   * @param sign
	   */
	  public void addSign(String sign){
	      // editText is only set in bindViews, so calling this before the views are bound throws a
	      // NullPointerException.
	      this.editText.getText().append(sign);
	  }
	  
	  /**
	   * Remove last sign
	   */
	  public void removeSign(){
	      if (this.editText.getText().length() > 0){
	          // Removes just the final character, e.g. "1234" has length 4, so delete(3, 4) leaves
	          // "123". The length check avoids delete(-1, 0) on an empty field.
	          this.editText.getText().delete(this.editText.getText().length()-1, this.editText.getText().length());
	      }  
	  }  
	  
	  /**
	   * Clear whole string
	   */
	  public void clearPin(){
	      this.editText.getText().clear();
	  }
	  
	  /**
	   * Return current pin
	   * @return pin
	   */
	  public String getPin(){
	      // Returns the real digits; the password transformation only masks what is drawn.
	      return this.editText.getText().toString();
	  }
	  
	  /**
	   * Return current pin action
	   * @return action
	   */
	  public PinActionEnum getPinAction(){
	      return this.pinAction;
	  }

	  /**
	   * Return current pin state
	   * @return state
	   */
	  public PinStateEnum getPinState(){
	      return this.pinState;
	  }
	  
      /**
       * Set current pin state
       * @param state
       */
      public void setPinState(PinStateEnum state){
          this.pinState = state;
      }
	  
	  /**
	   * Adapt view to type of action
	   */
	  public void adaptViewToSetupPinAction(){
	      
	      // A null action changes no view and leaves pinState as it was.
	      if (this.pinAction == null){
	          Log.e(this.getTag(), "Pin setup action is null");
	      }
	      else{
	          
	          switch (this.pinAction){
	          
	          case SET_NEW_PIN: {
	              adaptViewForActionSetNewPin();
	              break;
	          }
	          
	          case SET_NEW_PIN_WITH_OLD_PIN:{
	              adaptViewForActionSetNewPinOldPin();
	              break;
	          }
	          
	          case DISABLE_PIN:{
	              adaptViewForActionDisablePin();
	              break;
	          }
	          
	          case SET_NEW_PIN_IN_SETUP:{
	              adaptViewForActionSetNewPinInSetup();
	              break;
	          }
	          
	          default:
	              // INVALID is the constant that ends up here, since it has no case of its own.
	              Precondition.fail(this.getTag()+"Setup pin action: "+this.pinAction.toString()+" hasn't been considered.");
	          }

	      }
	      
	  }
	  
      //*******************************************************************************************
      // Protected methods
      //*******************************************************************************************
	  
	  @Override
	  protected void bindViews(){
		  //find keyboard edittext
		  this.editText = (EditText) findViewById(R.id.activity_pin_setup_pin_edit);
		  // TYPE_NULL stops the system soft keyboard from opening, so only the keypad wired in
		  // bindActions can change the text.
		  this.editText.setInputType(InputType.TYPE_NULL);
		  this.editText.setTransformationMethod(new PasswordTransformationMethod());

		  // Must follow the editText lookup, because the in-setup and old-pin flows clear the
		  // field while adapting the view.
		  adaptTopPanel();
		  adaptBottomPanel();
		  adaptViewToSetupPinAction();
		  
	  }
	  
	  @Override
	  protected void adaptTopPanel(){
		     
		    //////////////////////////////////////////////
		    // top panel
		    //////////////////////////////////////////////
		    TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
		    
		    // Without a top panel in the layout, the title, icon and refresh settings are skipped.
		    if(topPanel != null){
                topPanel.setTitle(R.string.SID_MYBMW_ANDROID_PINSETUP_TITLE);
                topPanel.setIcon(R.drawable.ic_menubar_mybmwlogo);
                topPanel.setRefreshButtonVisibility(View.GONE);
		    }

  		}
	  
	  
	    @Override
	    protected void adaptStatus(){
	        
	        TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
	        
	        // Unlike adaptTopPanel, this does not guard against a missing top panel.
	        topPanel.setStatusVisibility(View.GONE);
	        
	    }

	    /**
	     * Clears the field on every call so each step starts empty. null or ENTER_NEW_PIN gives
	     * the enter-new-PIN text, REENTER_NEW_PIN gives the repeat text, and any other state fails
	     * the precondition. Null is caught by the first branch, so the toString in the failure
	     * message never runs on null.
	     */
	    private void adaptViewForActionSetNewPinInSetup(){
	        
	        TextView textDescription = (TextView) findViewById(R.id.activity_pin_setup_text_description);
	        Integer textId = null;
	        
	        this.editText.getText().clear();
	        
	        if(this.pinState == null || this.pinState == PinStateEnum.ENTER_NEW_PIN){
	            this.pinState = PinStateEnum.ENTER_NEW_PIN;
	            textId = R.string.SID_MYBMW_ANDROID_LS1_PIN_ENTER_NEW_PIN;
	        }
	        else if (this.pinState == PinStateEnum.REENTER_NEW_PIN){
	            textId = R.string.SID_MYBMW_ANDROID_PINSETUP_DESCRIPTION_REPEAT;
	        }
	        else{
	            Precondition.fail(getTag() + " - For setup pin action: SetNewPinInSetup, pin state: "+this.pinState.toString()+" isn't considered.");
	        }
	        
	        if (textDescription != null && textId != null){
	            textDescription.setText(textId);
	        }
	      
	    }
	    
	    
	    /**
	     * Resets the step to ASK_FOR_CURRENT_PIN on every call, so re-adapting the view restarts
	     * this flow. Unlike the in-setup flow, the field is not cleared.
	     */
	    private void adaptViewForActionSetNewPin(){
	        
	        this.pinState = PinStateEnum.ASK_FOR_CURRENT_PIN;
	        
	        TextView textDescription = (TextView) findViewById(R.id.activity_pin_setup_text_description);
	        textDescription.setText(R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_ENTER_PIN);
	        
	    }
	    
	    /**
	     * Keeps the current step instead of resetting it: null becomes ASK_FOR_OLD_PIN. The field
	     * is cleared only when moving on to the new-PIN or re-enter steps, so text typed at the
	     * old-PIN step is left as it is.
	     */
	    private void adaptViewForActionSetNewPinOldPin(){

	        TextView textDescription = (TextView) findViewById(R.id.activity_pin_setup_text_description);
	        Integer textId = null;
	        
	        if(this.pinState == null || this.pinState == PinStateEnum.ASK_FOR_OLD_PIN){
	            this.pinState = PinStateEnum.ASK_FOR_OLD_PIN;
	            textId = R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_ENTER_OLD_PIN;
	        }
	        else if(this.pinState == PinStateEnum.ENTER_NEW_PIN){
	            textId = R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_ENTER_PIN;
	            this.editText.getText().clear();
	        }
	        else if(this.pinState == PinStateEnum.REENTER_NEW_PIN){
	            textId = R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_REENTER_PIN;
	            this.editText.getText().clear();
	        }
	        else{
	            Precondition.fail(getTag() + " - For setup pin action: SetNewPinInSetup, pin state: "+this.pinState.toString()+" isn't considered.");
	        }

            if (textDescription != null && textId != null){
                textDescription.setText(textId);
            }
	    }
	    
	    /**
	     * Same single step as adaptViewForActionSetNewPin: the state is forced to
	     * ASK_FOR_CURRENT_PIN and the enter-PIN text is shown.
	     */
	    private void adaptViewForActionDisablePin(){
	        
	        this.pinState = PinStateEnum.ASK_FOR_CURRENT_PIN;
	        
	        TextView textDescription = (TextView) findViewById(R.id.activity_pin_setup_text_description);
	        textDescription.setText(R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_ENTER_PIN);
	        
	    }
	    
	    /**
	     * Shown only while the app is LOCKED; in every other lock state it is GONE and takes no
	     * layout space.
	     */
	    private void adaptBottomPanel(){

	        RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.activity_pin_setup_bottom_panel);
	        
	        if (bottomPanel != null){
	            
	            if(((MyBmwRemoteApp)getApplication()).getLockState() == LockStateEnum.LOCKED){
	                bottomPanel.setVisibility(View.VISIBLE);
	            }
	            else{
	                bottomPanel.setVisibility(View.GONE);
	            }
	        
	        }   
	        

	    }
		  
	/**
	 * Runs on the view from findViewById without a null check, so the layout must contain the
	 * keypad, its table and the new-user button.
	 */
	@Override
	protected void bindActions(){
		    //set action for buttons
		    PinKeyboard pinKeyboard = (PinKeyboard) findViewById(R.id.activity_pin_setup_keyboard);

		    // Only direct children of the table that are TableRows are scanned. Inside each row
		    // only direct Button children get the controller as listener; views nested deeper are
		    // not wired.
		    TableLayout tabKeyboard = (TableLayout) pinKeyboard.findViewById(R.id.pin_keyboard_table);
		    View v;
		    
		    //for all lines
		    for (int i=0; i<tabKeyboard.getChildCount(); i++){
		        if (!(tabKeyboard.getChildAt(i) instanceof TableRow)){
		            continue;
		        }
		        
		        TableRow tr = (TableRow) tabKeyboard.getChildAt(i);
		        
		        //for all rows
                for (int j=0; j<tr.getChildCount(); j++){
                    v = tr.getChildAt(j);
                    //add listener
                    if (v instanceof Button){
                        v.setOnClickListener(getController());
                    }
                }
		        
		    }
		    
		    //bottom button "new user"
		    Button btnNewUser = (Button) findViewById(R.id.activity_pin_setup_new_user_button);
		    // Shares the same controller listener as the keypad buttons.
		    btnNewUser.setOnClickListener(getController());

		    
	  }

}
