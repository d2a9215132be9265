/*
 * Holds the search text in a field that outlives the views. Each getView inflates a fresh row and
 * seeds the EditText from that field, and a TextWatcher copies every edit back. getSearchString
 * reads the field, not the view, so it still works after the row is scrolled away or rebuilt.
 */
package com.ixdalio.meteocommon.menu;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

/**
 * Menu row with the search field and its button; the button and the keyboard's search action
 * both call the activity's onClickOnSearchButton. The text is kept across rebuilt views.
 */
public class SearchItem extends MenuListItem {

	private BaseActivity activity;
	private String text;

	public SearchItem(BaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Trimmed text, or null while the row was never shown.
	 */
	public String getSearchString() {
		return text == null ? null : text.trim();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.menuitem_search, parent, false);
		final EditText editText = (EditText) v.findViewById(R.id.search_text);
		// Setting text to "" here is what makes getSearchString non-null once the row has been
		// shown.
		if (text == null) {
			text = "";
		}
		// setText runs before the watcher is added, so seeding the field does not re-enter
		// afterTextChanged.
		editText.setText(text);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				text = s.toString();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Any other action id returns false and leaves the event to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					activity.onClickOnSearchButton(view);
					return true;
				}
				return false;
			}
		});
		v.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onClickOnSearchButton(view);
			}
		});
		return v;
	}

	@Override
	protected int getViewType(int position) {
		return 4;
	}

	/**
	 * Row clicks are ignored, and a search starts only from the button or the keyboard action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
