/*
 * Builds a four-digit PIN pad from an inflated layout of ten digit buttons and a delete button,
 * and writes into an EditText supplied from outside. Each digit click goes through numberPressed,
 * which appends to the field and calls the PinEnteredListener when the length reaches four; delete
 * trims the last character. Both the EditText and the listener must be set before the buttons are
 * used.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import com.valtarel.remote.R;

public class PinKeyboard extends TableLayout {
	
	/**
	 * The keypad reads this field's current length to decide whether to accept a digit, so text
	 * put there by other code counts toward the four.
	 */
	EditText editText;
	PinEnteredListener listener;
	Context context;
	
	public void setEditTextElement(EditText element) {
		editText = element;
	}
	
	/**
	 * Carries no value, so the receiver reads the entered digits from the EditText itself.
	 */
	public interface PinEnteredListener {
		void onPinEntered();
	}
	
	public PinKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the buttons children of the keypad, so setButtonsListeners,
		// which finds them by id, must run after this.
		inflater.inflate(R.layout.buildingblock_pin_keyboard, this, true);
		
		setParentLayoutParams();
		setButtonsListeners();
	}
	
	public void setPinOkListener(PinEnteredListener listener) {
		this.listener = listener;
	}

	private void setParentLayoutParams() {
		this.setClickable(true);
		this.setPadding(5, 10, 5, 10);
	}
	
	private void setButtonsListeners() {
		Button btn0 = (Button) this.findViewById(R.id.pin_keyboard_0);
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(0);
			}
		});
		Button btn1 = (Button) this.findViewById(R.id.pin_keyboard_1);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(1);
			}
		});
		Button btn2 = (Button) this.findViewById(R.id.pin_keyboard_2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(2);
			}
		});
		Button btn3 = (Button) this.findViewById(R.id.pin_keyboard_3);
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(3);
			}
		});
		Button btn4 = (Button) this.findViewById(R.id.pin_keyboard_4);
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(4);
			}
		});
		Button btn5 = (Button) this.findViewById(R.id.pin_keyboard_5);
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(5);
			}
		});
		Button btn6 = (Button) this.findViewById(R.id.pin_keyboard_6);
		btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(6);
			}
		});
		Button btn7 = (Button) this.findViewById(R.id.pin_keyboard_7);
		btn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(7);
			}
		});
		Button btn8 = (Button) this.findViewById(R.id.pin_keyboard_8);
		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(8);
			}
		});
		Button btn9 = (Button) this.findViewById(R.id.pin_keyboard_9);
		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberPressed(9);
			}
		});

		Button btndel = (Button) this.findViewById(R.id.pin_keyboard_DEL);
		btndel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePressed();
			}
		});
	}
	
	/**
	 * Example: with "123" in the field, pressing 4 gives "1234", haptic feedback and onPinEntered;
	 * a fifth press changes nothing and gives no feedback. Deleting a digit and typing again fires
	 * the listener a second time.
	 */
	final void numberPressed(int number) {
		// a PIN has four digits; further input is ignored
		if (!(editText.getText().length() == 4)) {
			editText.append("" + number);
			
			this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			if (editText.getText().length() == 4)
				listener.onPinEntered();
		}
	}
	
	final void deletePressed() {
		// Feedback is given on every press, even when the field is already empty and nothing is
		// removed.
		this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		String text = editText.getText().toString();
		if (text.length() != 0) {
			// Removes only the last character, e.g. "12" becomes "1" by deleting the range 1 to 2.
			editText.getText().delete(text.length()-1, text.length());
		}
	}
}
