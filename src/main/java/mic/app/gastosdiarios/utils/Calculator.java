package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mic.app.gastosdiarios.R;

/**
 * Keypad on which a sum such as "12.5+3×2" is typed; OK writes its result into the amount field
 * it was opened for. × and ÷ go before + and −.
 */
public class Calculator {

    private static final String OPERATORS = "+−×÷";

    private EditText editAmount;
    private TextView textDisplay;
    private String expression;

    public Calculator(EditText editAmount, Context context, Activity activity) {
        this.editAmount = editAmount;

        // If the activity is finishing, the dialog won't be created.
        if (activity.isFinishing()) return;

        final Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_calculator);

        textDisplay = (TextView) dlg.findViewById(R.id.textDisplay);
        // The sum starts from the amount already typed.
        expression = editAmount.getText().toString();
        textDisplay.setText(expression);

        setKeys((ViewGroup) dlg.findViewById(R.id.layoutKeypad));

        dlg.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = getResult();
                // A sum that cannot be worked out keeps the dialog open.
                if (result != null) {
                    Calculator.this.editAmount.setText(result);
                    Calculator.this.editAmount.setSelection(result.length());
                    dlg.dismiss();
                }
            }
        });

        dlg.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    private void setKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);

            if (child instanceof Button) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressKey(((Button) v).getText().toString());
                    }
                });
            } else if (child instanceof ViewGroup) {
                setKeys((ViewGroup) child);
            }
        }
    }

    private void pressKey(String key) {
        if (key.equals("C")) {
            expression = "";
        } else if (key.equals("⌫")) {
            if (!expression.isEmpty()) expression = expression.substring(0, expression.length() - 1);
        } else if (key.equals("=")) {
            String result = getResult();
            if (result != null) expression = result;
        } else if (OPERATORS.contains(key) && !expression.isEmpty()
                && OPERATORS.contains(expression.substring(expression.length() - 1))) {
            // A second operator in a row replaces the first.
            expression = expression.substring(0, expression.length() - 1) + key;
        } else {
            expression += key;
        }

        textDisplay.setText(expression);
    }

    /**
     * The worked-out sum, rounded to 2 decimals with no trailing zeros ("" for an empty sum), or
     * null when it cannot be worked out (e.g. "5÷0" or "1..2").
     */
    private String getResult() {
        if (expression.isEmpty()) return "";

        try {
            BigDecimal result = new Parser(expression).parse();
            result = result.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            if (result.signum() == 0) return "0";
            return result.toPlainString();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads terms joined by + and −, each term being numbers joined by × and ÷.
     */
    private static class Parser {
        private final String text;
        private int position = 0;

        Parser(String text) {
            this.text = text;
        }

        BigDecimal parse() {
            BigDecimal value = term();
            while (position < text.length()) {
                char operator = text.charAt(position++);
                if (operator == '+') value = value.add(term());
                else if (operator == '−') value = value.subtract(term());
                else throw new NumberFormatException(text);
            }
            return value;
        }

        private BigDecimal term() {
            BigDecimal value = number();
            while (position < text.length() && (text.charAt(position) == '×' || text.charAt(position) == '÷')) {
                char operator = text.charAt(position++);
                if (operator == '×') value = value.multiply(number());
                else value = value.divide(number(), 10, RoundingMode.HALF_UP);
            }
            return value;
        }

        private BigDecimal number() {
            int start = position;
            while (position < text.length() && OPERATORS.indexOf(text.charAt(position)) < 0) {
                position++;
            }
            // new BigDecimal throws NumberFormatException for "", "." and "1.2.3".
            return new BigDecimal(text.substring(start, position));
        }
    }
}
