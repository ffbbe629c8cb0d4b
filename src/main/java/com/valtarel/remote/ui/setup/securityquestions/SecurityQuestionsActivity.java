/*
 * Builds one row per security question and has the user answer them before the controller resends
 * the login. Each answer field writes every edit straight into the controller's QuestionTO
 * objects, so validation and submit read the controller's collection, not the views. onCreate
 * reads the questions and vehicles from the intent and hands them to the controller before the
 * rows are built, because setupQuestionViews gets them from there. The controller calls back into
 * setActionInProgress, setControlSectionVisible and refreshList. onDestroy reports an unexpected
 * exit to the application unless finish() ran first.
 */
package com.valtarel.remote.ui.setup.securityquestions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.transfer.QuestionTO;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

public class SecurityQuestionsActivity extends AbstractActivity<SecurityQuestionsController> {
	private final String logTag = Utils.getTag(this);
    @Override
	protected String getTag() {
        return logTag;
    }

	private Button submitButton;
	private ProgressBar actionProgress;
	private ViewGroup buttonGroup;
	/**
	 * Set only in finish(), so onDestroy can tell a deliberate close from the system destroying
	 * the activity.
	 */
	private boolean weAreFinishing;
	private TextView.OnEditorActionListener sendAction = null;
	private View.OnFocusChangeListener focusChanged = null;

	/**
	 * Answer field of the last row built; its window token is used to hide the keyboard, and it is
	 * null while no rows exist.
	 */
	private EditText lastEditText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_security_questions);
		super.onCreate(savedInstanceState);
		this.resumedFrom = ResumeStateEnum.INIT;
        // The base onCreate may already have finished the activity, in which case nothing below is
        // set up.
        if (isFinishing()) { 
            return;
        }
        
        this.setTitle(R.string.SID_MYBMW_ANDROID_SECURITYQUESTIONS_TITLE);       
        
        // Both extras are cast unchecked; a missing extra is passed to Precondition.fail.
        @SuppressWarnings("unchecked")
        ArrayList<QuestionTO> questions = (ArrayList<QuestionTO>)getIntent().getSerializableExtra("INTENT_EXTRAS_QUESTIONS");
        if (questions==null)
        	Precondition.fail("questions null");
        @SuppressWarnings("unchecked")
        ArrayList<UserVehicleBE> vehicles = (ArrayList<UserVehicleBE>)getIntent().getSerializableExtra("INTENT_EXTRAS_VEHICLES");
        if (vehicles==null)
        	Precondition.fail("vehicles null");
        
        // Must come before setupQuestionViews, which reads the questions back through
        // getQuestions.
        getController().setData(vehicles,questions);
        
        bindViews();
        bindActions();

        setupQuestionViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumedFrom = ResumeStateEnum.INIT;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void finish() {
    	weAreFinishing = true;
    	super.finish();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // weAreFinishing stays false when the system destroys the activity without finish(), so
        // the workflow identified by the controller is reported as interrupted.
        if (!weAreFinishing) {
            ((MyBmwRemoteApp) getApplication()).handleUnexpectedExitInWorkflow(getController().getWorkflowIdent());
        }
        super.onDestroy();
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the login request runs, the base key handling is skipped, so keys such as back do
		// not act on the activity.
		if (getController().isActionInProgress())
			return false;

		return super.onKeyDown(keyCode, event);
    }
    
    public void actionAccept(View v) {
        Log.d(getTag(), "pressed next");
        
        // Answers are checked on the controller's QuestionTO objects, kept in sync by
        // QuestionAnswerUpdater; a blank or whitespace-only answer stops here with no message.
        if(checkAllAnswers())
        {
	        //hide soft keyboard
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(lastEditText.getWindowToken(), 0);
	        
	        getController().actionAccept();
        }
    }

    public void actionBack(View v) {
        Log.d(getTag(), "pressed back");
        // The button is disabled before the controller handles back, which starts a logout unless
        // a request is running.
        v.setEnabled(false);
        getController().onBackKeyDown();
        finish();
    }
    
	/**
	 * Called by the controller after it clears the answers; rebuilds every row from the current
	 * QuestionTO values.
	 */
	public void refreshList() {
		setupQuestionViews();
	} 
	
    private void bindViews() {
    	submitButton = (Button) findViewById(R.id.questions_next_button);
    	actionProgress = (ProgressBar) findViewById(R.id.action_progress);
    	buttonGroup = (ViewGroup) findViewById(R.id.questions_control_layout);
    }

    private void bindActions() {
    	sendAction = new TextView.OnEditorActionListener() {
    		@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    			actionAccept(textView);
    			return true;
			}
    	};
    	// When an answer field gains focus while the row above it is blank, a toast is shown and
    	// focus goes back to that row, so answers are filled in order; for example, tapping the
    	// third answer with the second empty returns to the second. It relies on the field's
    	// parent being the row and the row's parent being the section layout.
    	focusChanged = new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						ViewGroup currentQuestion = (ViewGroup)v.getParent();
						ViewGroup mainLayout = (ViewGroup)v.getParent().getParent();
						if(mainLayout != null && currentQuestion != null)
						{
							int currentQuestionIndex = mainLayout.indexOfChild(currentQuestion);
							// The first row has no row above it to check.
							if(currentQuestionIndex > 0)
							{
								ViewGroup previousQuestion = (ViewGroup)mainLayout.getChildAt(currentQuestionIndex-1);
								EditText previousQuestionEdit = ((EditText)previousQuestion.findViewById(R.id.questions_item_answer_edit));
								if(isTextEmpty(previousQuestionEdit))
								{	
									showEmptyAnswerToast(v.getContext());
									previousQuestionEdit.requestFocus();
									v.clearFocus();
								}
							}
						}
					}
				}
			
    	};
    }

    void setActionInProgress(boolean actionInProgress) {
    	// Only the submit button is blocked; the progress bar is shown for the duration.
    	submitButton.setClickable(! actionInProgress);
    	actionProgress.setVisibility(actionInProgress ? View.VISIBLE : View.GONE);
    }
    
    public void setControlSectionVisible(boolean visible) {
    	buttonGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	private void setupQuestionViews() {
		ViewGroup v = (ViewGroup) findViewById(R.id.questions_section_layout);
		// Old rows are removed so a refresh does not add a second copy of each question.
		v.removeAllViews();

		Collection<QuestionTO> questions = getController().getQuestions();
		lastEditText = null;
		// Starts at -1 and is incremented first, so cnt is the 0-based row index and also the
		// insert position.
		int cnt = -1;
		for (QuestionTO question : questions) {
			cnt++;

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View qView = inflater.inflate(R.layout.item_question, null);
			v.addView(qView, cnt);

			SecurityQuestionsCellAdapter qca = new SecurityQuestionsCellAdapter(
					qView);
			qView.setTag(qca);

			qca.questionIdText.setText(new Integer(question.getId().intValue())
					.toString());
			qca.questionText.setText(question.getQuestion(this));

			// The saved answer is set before the watcher is attached at the end of the loop, so
			// filling the field does not call setAnswer again.
			qca.answerEdit.setText(question.getAnswer());
			qca.answerEdit.setOnFocusChangeListener(focusChanged);
			lastEditText = qca.answerEdit;
			// Only the last row submits from the keyboard action; with three questions that is cnt
			// 2.
			if (cnt == questions.size() - 1) {
				qca.answerEdit
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView textView,
									int actionId, KeyEvent event) {
								actionAccept(textView);
								return true;
							}
						});
			}
			
			qca.answerEdit
			.addTextChangedListener(new QuestionAnswerUpdater(question));
			
		}
	}

	/**
	 * Holds the three views of one question row, stored as the row's tag.
	 */
	static class SecurityQuestionsCellAdapter {
		SecurityQuestionsCellAdapter(View cellView) {
			questionText = (TextView) cellView
					.findViewById(R.id.questions_item_question_text);

			questionIdText = (TextView) cellView
					.findViewById(R.id.questions_item_question_id_text);

			answerEdit = (EditText) cellView
					.findViewById(R.id.questions_item_answer_edit);
		}
		
		TextView questionIdText;
		TextView questionText;
		EditText answerEdit; 
	}
	
	static class QuestionAnswerUpdater implements TextWatcher {
		private final String logTag = Utils.getTag(this);
	    protected String getTag() {
	        return logTag;
	    }

		private final QuestionTO question;

		public QuestionAnswerUpdater(QuestionTO question) {
			this.question = question;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Copies the full current text into the shared QuestionTO on every change.
			question.setAnswer(s.toString());
		}
	}

	@Override
	protected SecurityQuestionsController createController() {
		return new SecurityQuestionsController();
	}
	
	/**
	 * Returns true for an empty collection.
	 */
	private boolean checkAllAnswers() {
		Collection<QuestionTO> questions = getController().getQuestions();
		for (QuestionTO question : questions) {
			if(question.getAnswer() == null || question.getAnswer().trim().length() == 0)
				return false;
		}
		return true;
	}

	private boolean isTextEmpty(EditText answer) {
		return answer.getText() == null || answer.getText().toString().trim().length() == 0;
	}
	
	/**
	 * With focusedOnly true, finds the focused answer: a blank one gets a toast, otherwise focus
	 * moves to the next row, and from the last row it runs again with focusedOnly false. In that
	 * mode no row returns early, so every blank answer requests focus in turn and the last blank
	 * row ends up focused.
	 */
	private void moveToNextAnswer(boolean focusedOnly) {
		ViewGroup v = (ViewGroup) findViewById(R.id.questions_section_layout);
		int cnt = 0;
		while(cnt < v.getChildCount())
		{
			ViewGroup q = (ViewGroup)v.getChildAt(cnt);
			EditText answer = (EditText)q.findViewById(R.id.questions_item_answer_edit);
			if(!focusedOnly || !answer.hasFocus())
			{
				if (isTextEmpty(answer))
					answer.requestFocus();
				cnt += 1;
				continue;
			}
			// the focused answer: stay on it if empty, otherwise move on to the next one
			if (isTextEmpty(answer))
			{
				showEmptyAnswerToast(this);
			}
			else if(cnt + 1 < v.getChildCount())
			{
				ViewGroup nextQuestion = (ViewGroup)v.getChildAt(cnt + 1);
				EditText nextAnswer = (EditText)nextQuestion.findViewById(R.id.questions_item_answer_edit);
				answer.clearFocus();
				nextAnswer.requestFocus();
			}else{
				answer.clearFocus();
				moveToNextAnswer(false);
			}
			return;
		}
	}

	private void showEmptyAnswerToast(Context c) {
		Toast.makeText(c, "Please answer the question!", Toast.LENGTH_SHORT).show();
	}

}
