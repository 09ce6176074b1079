package com.veldania.c2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.c2b.C2BActivity;
import com.veldania.bean.c2b.FormField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Selling an old phone: brand, model and condition give a quote from the replacement server. */
public class C2BQuoteTest extends ServerTestBase {

    private static C2BActivity openWithBrandAndModel() {
        C2BActivity activity = Robolectric.buildActivity(C2BActivity.class).setup().get();
        ViewGroup questions = activity.findViewById(R.id.question_layout);
        waitFor(() -> questions.getChildCount() == 2);
        Spinner brand = activity.findViewById(R.id.more_questions_spinner_brand);
        brand.getOnItemSelectedListener().onItemSelected(brand, null, 1, 1); // Nokta
        Spinner model = activity.findViewById(R.id.more_questions_spinner_model);
        waitFor(() -> model.getAdapter().getCount() == 2);
        assertEquals("1001", ((FormField) model.getAdapter().getItem(0)).value);
        model.getOnItemSelectedListener().onItemSelected(model, null, 0, 0);
        return activity;
    }

    @Test
    public void answeredPhoneGetsItsPrice() {
        C2BActivity activity = openWithBrandAndModel();
        ViewGroup questions = activity.findViewById(R.id.question_layout);
        questions.getChildAt(0).findViewById(R.id.mode_1).performClick(); // switches on: yes
        questions.getChildAt(1).findViewById(R.id.mode_2).performClick(); // screen broken: no
        TextView submit = activity.findViewById(R.id.tv_submit);
        submit.performClick();

        ViewGroup header = activity.findViewById(R.id.ll_header_c2b);
        waitFor(() -> header.getChildCount() > 0);
        // 45% of the N5's 9,999, to the nearest ten
        assertTrue(((TextView) header.findViewById(R.id.tv_Price)).getText().toString().contains("4500/-"));
        assertEquals(activity.getString(R.string.continue_btn), submit.getText().toString());
    }

    @Test
    public void unansweredQuestionIsNamed() {
        C2BActivity activity = openWithBrandAndModel();
        ((TextView) activity.findViewById(R.id.tv_submit)).performClick();
        assertEquals("Please answer 'Does your mobile switch on? '", ShadowToast.getTextOfLatestToast());
    }
}
