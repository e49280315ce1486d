/*
 * Builds a long account-opening form inside a scrolling container and splits it into pages that
 * each fit one container height. paginate() reads the measured heights of the linear layout and
 * the scroll view and each field's bottom edge, so it needs a finished layout; it tags each
 * enabled field with a page index and then calls updatePageVisibility. updatePageVisibility shows
 * the enabled fields of currentPage and switches the Back, Next and Submit buttons. Back and Next
 * clicks step currentPage and rerun that visibility pass, while Submit is left for callers through
 * getButtonSubmit.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

import java.util.HashSet;
import java.util.Set;

public class AccountFieldsView extends FrameLayout implements View.OnClickListener {
    /**
     * Its height is the page height that paginate divides the form by.
     */
    public View scrollView;
    public LinearLayout linearLayout;

    public SpinnerField fieldSalutation;
    public EditTextField fieldFirstName;
    public EditTextField fieldLastName;
    public TextViewField fieldDateOfBirth;
    public SpinnerField fieldPlaceOfBirth;
    public SpinnerField fieldResidence;
    public SpinnerField fieldCitizen;
    public SpinnerField fieldTaxResidence;
    public EditTextField fieldPhone;
    public EditTextField fieldAddressCity;
    public EditTextField fieldAddressLine1;
    public EditTextField fieldAddressPostcode;
    public SpinnerField fieldAccountOpeningReason;
    public EditTextField fieldTaxIdentificationNumber;
    public SpinnerField fieldSecretQuestion;
    public EditTextField fieldSecretAnswer;
    public SpinnerField fieldEducationLevel;
    public SpinnerField fieldEstimatedWorth;
    public SpinnerField fieldEmploymentIndustry;
    public SpinnerField fieldOccupation;
    public SpinnerField fieldNetIncome;
    public SpinnerField fieldIncomeSource;
    public SpinnerField fieldCurrency;
    public View fieldRiskDisclaimer;
    public CheckBox checkBoxRiskDisclaimer;

    public Set<String> fields = new HashSet<String>();

    public View buttonBack;
    public View buttonNext;
    public View buttonSubmit;

    /**
     * Set by paginate from the content height; currentPage below is zero-based and runs from 0 to
     * pageCount - 1.
     */
    public int pageCount;
    public int currentPage;

    public AccountFieldsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates straight into this FrameLayout, so every findViewById below searches the
        // inflated form.
        inflater.inflate(R.layout.view_accounts_fields, this);

        scrollView = findViewById(R.id.scrollView);
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        fieldSalutation = (SpinnerField)findViewById(R.id.fieldSalutation);
        fieldFirstName = (EditTextField)findViewById(R.id.fieldFirstName);
        fieldLastName = (EditTextField)findViewById(R.id.fieldLastName);
        fieldDateOfBirth = (TextViewField)findViewById(R.id.fieldDateOfBirth);
        fieldPlaceOfBirth = (SpinnerField)findViewById(R.id.fieldPlaceOfBirth);
        fieldResidence = (SpinnerField)findViewById(R.id.fieldResidence);
        fieldCitizen = (SpinnerField)findViewById(R.id.fieldCitizen);
        fieldTaxResidence = (SpinnerField)findViewById(R.id.fieldTaxResidence);
        fieldPhone = (EditTextField)findViewById(R.id.fieldPhone);
        fieldAddressCity = (EditTextField)findViewById(R.id.fieldAddressCity);
        fieldAddressLine1 = (EditTextField)findViewById(R.id.fieldAddressLine1);
        fieldAddressPostcode = (EditTextField)findViewById(R.id.fieldAddressPostcode);
        fieldAccountOpeningReason = (SpinnerField)findViewById(R.id.fieldAccountOpeningReason);
        fieldTaxIdentificationNumber = (EditTextField)findViewById(R.id.fieldTaxIdentificationNumber);
        fieldSecretQuestion = (SpinnerField)findViewById(R.id.fieldSecretQuestion);
        fieldSecretAnswer = (EditTextField)findViewById(R.id.fieldSecretAnswer);
        fieldEducationLevel = (SpinnerField)findViewById(R.id.fieldEducationLevel);
        fieldEstimatedWorth = (SpinnerField)findViewById(R.id.fieldEstimatedWorth);
        fieldEmploymentIndustry = (SpinnerField)findViewById(R.id.fieldEmploymentIndustry);
        fieldOccupation = (SpinnerField)findViewById(R.id.fieldOccupation);
        fieldNetIncome = (SpinnerField)findViewById(R.id.fieldNetIncome);
        fieldIncomeSource = (SpinnerField)findViewById(R.id.fieldIncomeSource);
        fieldCurrency = (SpinnerField)findViewById(R.id.fieldCurrency);
        fieldRiskDisclaimer = findViewById(R.id.fieldRiskDisclaimer);
        checkBoxRiskDisclaimer = (CheckBox)findViewById(R.id.checkBoxRiskDisclaimer);
        buttonBack = findViewById(R.id.buttonBack);
        buttonNext = findViewById(R.id.buttonNext);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Submit gets no listener here; callers reach it through getButtonSubmit.
        buttonBack.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        fieldTaxIdentificationNumber.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, then measured at its natural size so its width is known
                // before the popup is placed.
                TextView tooltip = (TextView)inflater.inflate(R.layout.view_tooltip, null);
                tooltip.setText(R.string.UpgradeAccountActivity_FieldTaxResidence_HelpTooltip);
                tooltip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Example: field width 600, tooltip width 200, offset 16 gives x = 600 - 200 - 16
                // = 384 and y = -16, so the popup starts 384 px from the field's left and overlaps
                // its bottom edge by 16 px.
                int offset = getContext().getResources().getDimensionPixelOffset(R.dimen.FieldTooltipOffset);
                PopupWindow popupWindow = new PopupWindow(tooltip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Align the tooltip's right edge with the field's icon
                popupWindow.showAsDropDown(fieldTaxIdentificationNumber, fieldTaxIdentificationNumber.getWidth() - tooltip.getMeasuredWidth() - offset, -offset);
            }
        });

        // Salutation has a fixed list of four entries; the four country spinners get theirs from
        // setCountryAdapter instead.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
        adapter.addAll("Mr", "Mrs", "Ms", "Miss");
        fieldSalutation.setAdapter(adapter);
    }

    /**
     * A child is shown when its FieldViewEnabled tag is true and its FieldViewPage tag equals
     * currentPage; every other child is GONE. Both tags are unboxed, so every child needs a
     * Boolean enabled tag, and enabled ones need an Integer page tag, because && reads the page
     * only when enabled is true.
     */
    public final void updatePageVisibility() {
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            View viewField = linearLayout.getChildAt(index);
            if (((boolean)viewField.getTag(R.id.FieldViewEnabled) == true) && ((int)viewField.getTag(R.id.FieldViewPage) == currentPage))
                viewField.setVisibility(View.VISIBLE);
            else
                viewField.setVisibility(View.GONE);
        }

        // Back appears on every page after the first.
        if (currentPage > 0) {
            buttonBack.setVisibility(View.VISIBLE);
        } else {
            buttonBack.setVisibility(View.GONE);
        }

        // Example: with pageCount 3, pages 0 and 1 show Next and page 2 shows Submit in its place.
        if (currentPage == (pageCount - 1)) {
            buttonNext.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.VISIBLE);
        } else {
            buttonNext.setVisibility(View.VISIBLE);
            buttonSubmit.setVisibility(View.GONE);
        }

        requestLayout();
    }

    /**
     * Resets to page 0 and assigns pages from the current layout. It needs a nonzero scroll view
     * height: with 0, the float ratio is infinite and the integer division in the loop throws
     * ArithmeticException.
     */
    public void paginate() {
        currentPage = 0;
        // Example: a form 2500 px tall in a 1000 px scroll view gives ceil(2.5) = 3 pages.
        pageCount = (int)Math.ceil((float)linearLayout.getHeight() / (float)scrollView.getHeight());

        // A form that fits on one page returns before tagging fields or calling
        // updatePageVisibility, so the fields keep their current visibility and only Submit shows.
        if (pageCount == 1) {
            buttonBack.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.VISIBLE);
            return;
        }

        buttonBack.setVisibility(View.GONE);
        buttonNext.setVisibility(View.VISIBLE);
        buttonSubmit.setVisibility(View.GONE);

        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            View viewField = linearLayout.getChildAt(index);
            // Disabled fields keep whatever page tag they had; updatePageVisibility hides them
            // anyway.
            if ((boolean)viewField.getTag(R.id.FieldViewEnabled) == false)
                continue;

            // Example: a field with bottom 1800 and bottomMargin 24 in a 1000 px scroll view gets
            // page 1824 / 1000 = 1, the second page; integer division floors, so a bottom of
            // exactly 1000 also lands on page 1.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewField.getLayoutParams();

            // Page index is derived from where the field's bottom edge falls within a scroll-view height
            viewField.setTag(R.id.FieldViewPage, (viewField.getBottom() + layoutParams.bottomMargin) / scrollView.getHeight());
        }

        // Shows page 0 and sets the buttons again for the multi-page case.
        updatePageVisibility();
    }

    public View getButtonSubmit() {
        return buttonSubmit;
    }

    public CheckBox getCheckBoxRiskDisclaimer() {
        return checkBoxRiskDisclaimer;
    }

    public SpinnerField getFieldAccountOpeningReason() {
        return fieldAccountOpeningReason;
    }

    public EditTextField getFieldAddressCity() {
        return fieldAddressCity;
    }

    public EditTextField getFieldAddressLine1() {
        return fieldAddressLine1;
    }

    public EditTextField getFieldAddressPostcode() {
        return fieldAddressPostcode;
    }

    public SpinnerField getFieldCitizen() {
        return fieldCitizen;
    }

    public SpinnerField getFieldCurrency() {
        return fieldCurrency;
    }

    public TextViewField getFieldDateOfBirth() {
        return fieldDateOfBirth;
    }

    public SpinnerField getFieldEducationLevel() {
        return fieldEducationLevel;
    }

    public SpinnerField getFieldEmploymentIndustry() {
        return fieldEmploymentIndustry;
    }

    public SpinnerField getFieldEstimatedWorth() {
        return fieldEstimatedWorth;
    }

    public EditTextField getFieldFirstName() {
        return fieldFirstName;
    }

    public SpinnerField getFieldIncomeSource() {
        return fieldIncomeSource;
    }

    public EditTextField getFieldLastName() {
        return fieldLastName;
    }

    public SpinnerField getFieldNetIncome() {
        return fieldNetIncome;
    }

    public SpinnerField getFieldOccupation() {
        return fieldOccupation;
    }

    public EditTextField getFieldPhone() {
        return fieldPhone;
    }

    public SpinnerField getFieldPlaceOfBirth() {
        return fieldPlaceOfBirth;
    }

    public SpinnerField getFieldResidence() {
        return fieldResidence;
    }

    public SpinnerField getFieldSalutation() {
        return fieldSalutation;
    }

    public EditTextField getFieldSecretAnswer() {
        return fieldSecretAnswer;
    }

    public SpinnerField getFieldSecretQuestion() {
        return fieldSecretQuestion;
    }

    public EditTextField getFieldTaxIdentificationNumber() {
        return fieldTaxIdentificationNumber;
    }

    public SpinnerField getFieldTaxResidence() {
        return fieldTaxResidence;
    }

    /**
     * Returns the live set held by this view, so callers' changes to it are seen here.
     */
    public Set<String> getFields() {
        return fields;
    }

    /**
     * currentPage is not range-checked here; it stays within 0 to pageCount - 1 because
     * updatePageVisibility hides Back on page 0 and Next on the last page.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonBack) {
            currentPage--;
            updatePageVisibility();
        } else if (id == R.id.buttonNext) {
            currentPage++;
            updatePageVisibility();
        }
    }

    /**
     * One adapter instance is shared by all four country spinners, so a change to its contents
     * shows in each of them.
     */
    public void setCountryAdapter(ArrayAdapter<String> adapter) {
        fieldResidence.setAdapter(adapter);
        fieldCitizen.setAdapter(adapter);
        fieldTaxResidence.setAdapter(adapter);
        fieldPlaceOfBirth.setAdapter(adapter);
    }
}
