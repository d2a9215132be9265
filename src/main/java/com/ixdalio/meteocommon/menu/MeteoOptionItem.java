/*
 * Menu row that renders one of three option controls, chosen in getView by which fields a
 * constructor filled. A non-null spinnerItems gives a spinner row and a non-null checked gives a
 * checkbox row. When neither is set, a language-flag row with a click listener is shown. The
 * spinner keeps selectedIndex in step with the user's choice, so a rebuilt view shows the last
 * selection, and all input goes through listeners on the inner views.
 */
package com.ixdalio.meteocommon.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.CustomSpinner;
import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class MeteoOptionItem extends MenuListItem {

	private int iconResourceId = 0;

	private int textResourceId = 0;

	private List<String> spinnerItems = null;

	private OnSpinnerOptionSelectedListener spinnerListener = null;

	private int selectedIndex;

	/**
	 * Defaults to the generic spinner layout. Only the first constructor keeps this default, and
	 * it also sets the icon and text.
	 */
	private int itemLayoutResourceId = R.layout.menuitem_option_spinner;

	private View.OnClickListener onClickListener;

    /**
     * Set only by the flag constructor. getView reads it only when checked and spinnerItems are
     * both null, so flag mode needs it.
     */
    private Integer flagImageResourceId = null;

    private Boolean checked = null;
    
    private String name;

	/**
	 * texts is copied into a new list, so it must not be null, and later changes to the array
	 * don't reach the spinner.
	 */
	public MeteoOptionItem(DoubleSideMenuActivity activityParam,
			int iconResourceId, int textResourceId, String[] texts,
			int selectedIndex, OnSpinnerOptionSelectedListener spinnerListener) {
		super(activityParam);
		this.spinnerListener = spinnerListener;
		this.selectedIndex = selectedIndex;
		int len = texts.length;
		this.spinnerItems = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			spinnerItems.add(texts[i]);
		}
		this.iconResourceId = iconResourceId;
		this.textResourceId = textResourceId;
	}
	
	public MeteoOptionItem(DoubleSideMenuActivity activityParam,
			int itemLayoutResourceId, String[] texts,
			int selectedIndex, OnSpinnerOptionSelectedListener spinnerListener) {
		super(activityParam);
		this.itemLayoutResourceId = itemLayoutResourceId;
		this.spinnerListener = spinnerListener;
		this.selectedIndex = selectedIndex;
		int len = texts.length;
		this.spinnerItems = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			spinnerItems.add(texts[i]);
		}
	}

	/**
	 * Flag mode: spinnerItems and checked stay null, which is how getView picks the flag layout.
	 */
	public MeteoOptionItem(DoubleSideMenuActivity activityParam,
			int itemLayoutResourceId, View.OnClickListener onClickListener, int flagImageResourceId) {
		super(activityParam);
		this.itemLayoutResourceId = itemLayoutResourceId;
		this.onClickListener = onClickListener;
		this.flagImageResourceId = flagImageResourceId;
	}
	
	/**
	 * Checkbox mode: the listener goes on the checkbox itself, not on the row.
	 */
	public MeteoOptionItem(DoubleSideMenuActivity activityParam,
			int itemLayoutResourceId, View.OnClickListener onClickListener, boolean checked) {
		super(activityParam);
		this.itemLayoutResourceId = itemLayoutResourceId;
		this.onClickListener = onClickListener;
		this.checked = checked;
	}

	/**
	 * Every instance reports the same view type, whatever its mode.
	 */
	@Override
	protected int getViewType(int position) {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = getLayoutInflater();
		// A new view is inflated on every call; convertView is not reused.
		View v = inflater.inflate(itemLayoutResourceId, parent, false);

		if (spinnerItems != null) {
			// transforms the spinner into a menu item

			if (iconResourceId != 0) {
				// The icon and text are set only when nonzero, which happens only through the
				// first constructor.
				v.findViewById(R.id.main_icon).setBackgroundResource(
						iconResourceId);
			}
			if (textResourceId != 0) {
				((TextView) v.findViewById(R.id.text)).setText(textResourceId);
			}

			final CustomSpinner spinner = (CustomSpinner) v
					.findViewById(R.id.spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					v.getContext(), android.R.layout.simple_spinner_item,
					spinnerItems);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener is called before selectedIndex is updated. It may also fire for
					// the choice restored by setSelection below.
					spinnerListener.onSpinnerOptionSelected(position,
							spinnerItems.get(position));
					selectedIndex = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// nothing
				}
			});
			// Restores the last choice after the listener is attached.
			spinner.setSelection(selectedIndex);

			// clicking anywhere on the item opens the spinner
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					spinner.performClick();
				}

			});
			// A tap and a long press on the row both open the spinner. The long press returns
			// true, so no further long-click handling follows.
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					spinner.performClick();
					return true;
				}

			});
		}
		if (checked != null) {
			CheckBox autolocationCB = (CheckBox) v.findViewById(R.id.autolocation);
			autolocationCB.setOnClickListener(onClickListener);
			autolocationCB.setChecked(this.checked);
		}
        // Flag mode: the whole row, not just the flag, triggers the click listener.
        if (checked == null && spinnerItems == null) {
            ImageView flagImageView = (ImageView) v.findViewById(R.id.language_flag);
            flagImageView.setBackgroundResource(flagImageResourceId);
            v.setOnClickListener(onClickListener);
        }
		return v;
	}

	/**
	 * Empty because each mode handles input through the listeners set in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// main item is empty
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// main item is empty
		return false;
	}
	
    public void setName(String name) {
        this.name = name;
    }

	/**
	 * Includes the name from setName so that logItems output can tell rows apart.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "=[" + name + "]";
	}

}
