/*
 * Lays out six single-digit number boxes in a row and reads them back as one code string. Typing
 * into a box moves focus forward, and the owning screen uses clearCode, setFocus and dismissInput
 * to reset the boxes and control the keyboard. Each box's width is
 * BaseControlActivity.cvEditWidth, converted from dp when the view is built.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.util.DimenUtils;

/**
 * Six one-digit boxes for a verification code. Typing a digit moves to the next box.
 */
public class XY_CodeView extends LinearLayout {

    /**
     * The constructor, getCodeText and clearCode all loop over this array, so its length of six
     * sets the code length.
     */
    private final EditText[] boxes = new EditText[6];

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int space = DimenUtils.dpToPx(context, BaseControlActivity.cvEditWidth);
        for (int i = 0; i < boxes.length; i++) {
            // A final copy of i, because the watcher runs later and needs the position of its own
            // box.
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // LengthFilter(1) caps each box at one character, so typing into a filled box changes
            // nothing and does not move focus.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The last box has no next box, so the index check keeps focus there; deleting
                    // a digit never moves focus back.
                    if (s.length() == 1 && index < boxes.length - 1) {
                        boxes[index + 1].requestFocus();
                    }
                }
            });
            // Each box takes cvEditWidth dp, so the boxes stand cvEditWidth apart.
            addView(box, new LayoutParams(space, LayoutParams.WRAP_CONTENT));
            boxes[i] = box;
        }
    }

    public String getCodeText() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            // Empty boxes add nothing, so a partly filled view gives a shorter string, for example
            // 5 characters when 5 boxes are filled.
            code.append(box.getText());
        }
        return code.toString();
    }

    public void clearCode() {
        for (EditText box : boxes) {
            box.setText("");
        }
    }

    /** Focuses the box at index and opens the keyboard on it. */
    public void setFocus(int index) {
        // index must be 0 to 5, or the array access throws.
        boxes[index].requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(boxes[index], InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the keyboard. */
    public void dismissInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
