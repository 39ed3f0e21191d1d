/*
 * Shows Saripaar validation failures on form fields. The class of the failed rule is mapped to a
 * fixed English message, which is then set as the error on the failing text field. handleError
 * acts on the first failed rule only.
 */
package de.welvitor.car2share.utils;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.rule.EmailRule;
import com.mobsandgeeks.saripaar.rule.NotEmptyRule;
import com.mobsandgeeks.saripaar.rule.PasswordRule;

import java.util.List;

public class FormErrorHandler {


    /**
     * Classes are compared exactly, so subclasses of these rules, and any other rule, give an
     * empty message.
     */
    public String getErrorFromClass(Class failedRule) {
        String errorMsg = "";
        if (failedRule == EmailRule.class) {
            errorMsg = "Invalid Email";
        } else if (failedRule == NotEmptyRule.class) {
            errorMsg = "Required Field";
        } else if (failedRule == PasswordRule.class) {
            errorMsg = "Invalid Password";
        }
        return errorMsg;
    }

    public void setErrorOnView(View failedView, String error) {
        // AutoCompleteTextView extends EditText, so both branches call the same setError; any
        // other kind of view gets no error.
        if (failedView instanceof AutoCompleteTextView) {
            AutoCompleteTextView convertedView = (AutoCompleteTextView) failedView;
            convertedView.setError(error);
        } else if (failedView instanceof EditText) {
            EditText convertedView = (EditText) failedView;
            convertedView.setError(error);
        }
    }

    public void handleError(View failedView, List<Rule> failedRules) {
        // The list must hold at least one rule; an empty list throws IndexOutOfBoundsException.
        Rule firstRule = failedRules.get(0);
        String error = getErrorFromClass(firstRule.getClass());
        setErrorOnView(failedView, error);
    }

}
