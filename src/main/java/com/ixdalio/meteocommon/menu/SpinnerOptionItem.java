/*
 * Builds a menu row holding an icon, a label and a CustomSpinner filled with fixed string labels.
 * Each time the row view is built, the spinner gets a fresh adapter over spinnerItems and is set
 * to selectedIndex. Each pick is reported to the OnSpinnerOptionSelectedListener with its index
 * and label, and is remembered in selectedIndex. Taps and long presses on the row itself are
 * forwarded to the spinner, so the list's own item callbacks do nothing.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdalio.android.CustomSpinner;
import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerOptionItem extends MenuListItem {

    private List<String> spinnerItems = null;
    private OnSpinnerOptionSelectedListener spinnerListener = null;
    private int selectedIndex;
    private int iconResourceId = 0;
    private int textResourceId = 0;

    public SpinnerOptionItem(DoubleSideMenuActivity activity, int iconResourceId, int textId, String[] itemLabels, int initialSelectedItem, OnSpinnerOptionSelectedListener spinnerListener) {
       super(activity);
       this.spinnerListener = spinnerListener;
       this.selectedIndex = initialSelectedItem;

       int spinnerLength = itemLabels.length;
       spinnerItems = new ArrayList<String>();
       // The labels are copied into a list; the spinner adapter shows it, and the selection
       // listener reads it at the same position.
       for (int i = 0; i < spinnerLength; i++) {
            spinnerItems.add(itemLabels[i]);
       }

       this.iconResourceId = iconResourceId;
       this.textResourceId = textId;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View v = getLayoutInflater().inflate(R.layout.menuitem_option_spinner, parent, false);

        // Zero means no icon or text was given, and the layout's own content is then left as it
        // is.
        if (iconResourceId != 0) {
            View icon = v.findViewById(R.id.main_icon);
            icon.setBackgroundResource(iconResourceId);
        }

        if (textResourceId != 0) {
            TextView tv = (TextView)v.findViewById(R.id.text);
            tv.setText(textResourceId);
        }

		final CustomSpinner spinner = (CustomSpinner) v.findViewById(R.id.spinner);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                spinnerListener.onSpinnerOptionSelected(i, spinnerItems.get(i));
                // Storing the pick means the next view built for this row opens on the last chosen
                // label instead of the initial one.
                selectedIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner.setSelection(selectedIndex);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding the tap makes the whole row act as the spinner's trigger.
                spinner.performClick();
            }
        });

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                spinner.performClick();
                // A long press does the same and returns true, so it is consumed.
                return true;
            }
        });

        return v;
	}

	@Override
	protected int getViewType(int position) {
		return 3;
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }
}
