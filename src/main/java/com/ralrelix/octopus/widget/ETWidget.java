/*
 * Compound text field that lays a label over an input box and hides the label once the user types,
 * acting like a hint. The constructor first inflates the child layout through init, which calls
 * bindView, bindData and bindListener in that order. Only then does it apply the XML attributes,
 * because those set size, colors, label text, single-line mode and password input on the children
 * that bindView created.
 */
package com.ralrelix.octopus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrelix.octopus.R;
import com.ralrelix.pdm.IBind;

public class ETWidget extends FrameLayout implements IBind {

    private EditText inputText;
    private TextView frontText;
    private Context context;
    private String frontString;
    
    public ETWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must come before the attribute reads, since inputText and frontText stay null until
        // bindView runs.
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ETWidget);

        // getDimension has already turned the layout's dp or sp into pixels.
        float inputSize = a.getDimension(R.styleable.ETWidget_text_size, 12);
        // Passing COMPLEX_UNIT_PX keeps the size from being scaled a second time; when the
        // attribute is absent, the fallback 12 is taken as 12 pixels.
        inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);
        frontText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);

        // Both colors default to black when their attributes are missing.
        int fronc = a.getColor(R.styleable.ETWidget_front_color, Color.BLACK);
        int inc = a.getColor(R.styleable.ETWidget_text_color, Color.BLACK);
        inputText.setTextColor(inc);
        frontText.setTextColor(fronc);

        // frontString is stored as well as shown, because the text watcher compares the input with
        // it.
        frontString = a.getString(R.styleable.ETWidget_front_text);
        frontText.setText(frontString);

        boolean single = a.getBoolean(R.styleable.ETWidget_text_singleline, false);
        inputText.setSingleLine(single);
        frontText.setSingleLine(single);

        // Only the exact value "password" changes the input type; any other value, or none, leaves
        // the layout's default.
        String str = a.getString(R.styleable.ETWidget_text_type);
        if (str != null && str.equals("password")) {
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The TypedArray is recycled after the last read, so no attribute can be read from it
        // after this point.
        a.recycle();
    }

    private void init(Context context) {
        this.context = context;
        // Order matters: bindListener attaches to inputText, which exists only after bindView.
        bindView();
        bindData();
        bindListener();
    }

    public String getText() {
        return inputText.getText().toString();
    }

    public void setText(String str) {
        inputText.setText(str);
    }

    @Override
    public void bindData() {
    }

    public EditText getEditText() {
        return inputText;
    }

    @Override
    public void bindListener() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any text other than frontString hides the label, and an empty field shows it
                // again. For example, typing "a" hides it and deleting back to "" brings it back;
                // input equal to frontString leaves the visibility as it was.
                if (!s.toString().equals(frontString)) {
                    frontText.setVisibility(GONE);
                }
                if (s.toString().equals("")) {
                    frontText.setVisibility(VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void bindView() {
        // Inflated without a parent, so the root's own layout_width and layout_height are dropped
        // and addView gives it the frame's default parameters.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_edit_text, null);
        inputText = (EditText) root.findViewById(R.id.widget_et_input_text);
        frontText = (TextView) root.findViewById(R.id.widget_et_front_text);
        addView(root);
    }

    /**
     * Has the same effect as setText.
     */
    public void setInpurTextStr(String str) {
        inputText.setText(str);
    }

    public boolean contains(int pointits) {
        return false;
    }
}
