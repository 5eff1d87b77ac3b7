/*
 * Edits a zekr (name, text and target count) in a full fragment, either creating a new one or
 * changing the one passed to setZekr. When a zekr is set, the form is filled in, titled for
 * editing, and gets a delete button that asks for confirmation. OK requires a name and a text,
 * reads the count with empty meaning 0, then adds or updates through ZekrRepository. A save, a
 * cancel and a confirmed delete each leave by popping the fragment back stack.
 */
package com.calrirel.pical;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.pical.utils.FontConfig;
import com.calrirel.pical.zekr.Zekr;
import com.calrirel.pical.zekr.ZekrRepository;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FontManager;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianEditText;
import com.calrirel.view.PersianTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ZekrEditFragment extends Fragment {
    /**
     * Null means a new zekr is created. It is read only in onCreateView, so it must be set before
     * the view is built, and on update this same object is changed.
     */
    private Zekr zekr = null;

    public void setZekr(Zekr zekr){
        this.zekr = zekr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_new_zekr, container, false);

        Typeface byekan = FontManager.getTypeface(getActivity(), FontManager.fontByekan);
        Typeface vazir = FontManager.getTypeface(getActivity(), FontManager.fontVazir);

        final PersianEditText nameInput = (PersianEditText) rootView.findViewById(R.id.txtName);
        final PersianEditText contentInput = (PersianEditText) rootView.findViewById(R.id.txtContent);
        final MaterialEditText countInput = (MaterialEditText) rootView.findViewById(R.id.txtCount);
        final PersianTextView okButton = (PersianTextView) rootView.findViewById(R.id.btnOk);
        final PersianTextView cancelButton = (PersianTextView) rootView.findViewById(R.id.btnCancel);
        final PersianTextView deleteButton = (PersianTextView) rootView.findViewById(R.id.btnDelete);
        final PersianTextView title = (PersianTextView) rootView.findViewById(R.id.txtTitle);

        countInput.setFilters(new InputFilter[]{new RangeInputFilter(0f, 10000f)});

        nameInput.setTypeface(byekan);
        contentInput.setTypeface(vazir);

        countInput.setTypeface(FontManager.getTypeface(getActivity(), FontConfig.fontFile), Typeface.BOLD);
        countInput.setAccentTypeface(vazir);

        // Edit mode: the delete button, the edit title and the stored values are shown only when a
        // zekr was given.
        if(zekr != null){
            //showing delete button
            deleteButton.setVisibility(View.VISIBLE);
            title.setText("ویرایش ذکر");
            nameInput.setText(zekr.title);
            contentInput.setText(zekr.text);
            // The count is shown as its decimal string, so a target of 0 appears as "0" rather
            // than an empty field.
            countInput.setText(String.valueOf(zekr.targetCount));

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showConfirmDialog(getActivity(), "این ذکر رو حذف کنم؟", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Delete and pop run only after confirmation; no action is passed for
                            // the other choice.
                            ZekrRepository.deleteZekr(getActivity(), zekr);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }, null);
                }
            });
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputName = nameInput.getText().toString();
                String inputContent = contentInput.getText().toString();

                // The checks run in order, so only the first missing field is warned about.
                if (TextUtils.isEmpty(inputName)) {
                    ToastUtils.showWarning(getActivity(), "هنوز نامی برای ذکر ننوشتی!");
                } else if (TextUtils.isEmpty(inputContent)) {
                    ToastUtils.showWarning(getActivity(), "هنوز متن ذکر رو ننوشتی!");
                } else {

                    // An empty count field saves a target of 0; a count text of "33" becomes 33.
                    int count = 0;
                    if(!TextUtils.isEmpty(countInput.getText())){
                        count = Integer.parseInt(countInput.getText().toString());
                    }

                    //new zekr
                    if(zekr == null) {
                        ZekrRepository.addZekr(getActivity(), inputName, contentInput.getText().toString(), count);
                    }
                    //update zekr
                    else{
                        // The object passed to setZekr is changed in place and then saved, so any
                        // other holder of that reference sees the new values.
                        zekr.text = inputContent;
                        zekr.title = inputName;
                        zekr.targetCount = count;
                        ZekrRepository.updateZekr(getActivity(), zekr);
                    }



                    // Reached only after a save; a failed check leaves the fragment open.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        return rootView;
    }
}
