package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;

/**
 * Row of the language list (flag and name). A click saves the locale first, because the stream
 * activity re-reads it from OptionDao, then hands it to the activity and closes the menu.
 */
public class LanguageItem extends MenuListItem {

	private BaseActivity activity;
	private Language language;

	public LanguageItem(BaseActivity activity, Language language) {
		super(activity);
		this.activity = activity;
		this.language = language;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.menuitem_moreapps, parent, false);
		((ImageView) v.findViewById(R.id.main_icon)).setBackgroundResource(language.getFlagResourceId());
		((TextView) v.findViewById(R.id.text)).setText(language.getName());
		return v;
	}

	@Override
	protected int getViewType(int position) {
		// Same layout as MoreappsItem
		return 9;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.notifyAction();
		new OptionDao(activity).saveLocale(language.getLocale());
		if (activity.getLeftMenuAdapter() instanceof OptionsInterface) {
			((OptionsInterface) activity.getLeftMenuAdapter()).closeLanguages(false);
		}
		activity.onLocaleChanged(language.getLocale());
		activity.close();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
