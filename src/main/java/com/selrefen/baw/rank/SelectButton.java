/*
 * A button that toggles between selected and unselected looks on each click, using its focusable
 * flag as the selection state and exposing its string value only while selected.
 */
package com.selrefen.baw.rank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selrefen.baw.R;

public class SelectButton extends Button {

    private String value;

    public SelectButton(Context context) {
        this(context, null);
    }

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the colors and click listener are set only when
        // running.
        if (!isInEditMode()) {
            setUnSelected();
            setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Focusable means unselected here. A click on a focusable button paints it
                    // selected and clears the flag, and the next click restores the unselected
                    // look.
                    boolean isFocus = v.isFocusable();
                    if (isFocus) {
                        ((Button) v).setTextColor(getResources().getColor(R.color.white));
                        v.setBackgroundColor(getResources().getColor(R.color.buttonselected));
                    } else
                        setUnSelected();
                    v.setFocusable(!isFocus);
                }
            });
        }
    }

    public String getValue() {
        // Gives the stored value only while the button is selected, otherwise an empty string.
        return !isFocusable() ? value : "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    void setUnSelected() {
        setTextColor(getResources().getColor(R.color.textcolor));
        setBackgroundResource(R.drawable.rank_conditionbutton);
    }
}
