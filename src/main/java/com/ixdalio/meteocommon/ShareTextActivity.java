/*
 * Lists the apps that accept plain-text sends and forwards the title and text from the starting
 * intent to the app the user picks. onCreate asks the package manager for matching activities and
 * hands them to the inner adapter, which shows one row per app with its label and icon.
 * onListItemClick then takes one of two paths. For activities whose class name contains one
 * checked prefix, it finishes with RESULT_OK without sending anything. Otherwise it sends the text
 * straight to the chosen component and finishes with RESULT_CANCELED.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

public class ShareTextActivity extends ListActivity {
	
    AppAdapter adapter = null;
    private String mTitle = "";
    private String mText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale is applied before setContentView so the layout and the title load their
		// strings in the app's chosen language.
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
		
		setContentView(R.layout.list_launcher);
		setTitle(R.string.send);
		
		// Either extra comes back null when absent; the subject is added only when a title is
		// present, while the text is put as it is.
		mTitle = getIntent().getStringExtra("title");
		mText = getIntent().getStringExtra("text");
		
        Intent i = new Intent(Intent.ACTION_SEND, null);
		i.setType("text/plain");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps =
            pm.queryIntentActivities(i, 0);

        adapter = new AppAdapter(pm, apps);
        setListAdapter(adapter);
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
      ResolveInfo ri = adapter.getItem(position);
      ActivityInfo ai = ri.activityInfo;
      
      // Matches against the activity's class name, so any activity whose class name contains the
      // prefix takes this branch.
      if (ri.activityInfo.name.indexOf("com.facebook.") != -1) {
    	setResult(Activity.RESULT_OK);
    	finish();
      } else {
	  
	      // Targets the exact activity chosen, so no system chooser appears.
	      ComponentName cn =
	          new ComponentName(ai.applicationInfo.packageName, ai.name);
	  
	      Intent prepared = new Intent(Intent.ACTION_SEND, null);
	      prepared.setType("text/plain");
	      if (mTitle != null) {
	    	  prepared.putExtra(Intent.EXTRA_SUBJECT, mTitle);
	      }
	      prepared.putExtra(Intent.EXTRA_TEXT, mText);
	      prepared.setComponent(cn);
	      startActivity(prepared);
	  
	      setResult(Activity.RESULT_CANCELED);
	      finish();
      }
    }

	class AppAdapter extends ArrayAdapter<ResolveInfo> {
	    private PackageManager pm = null;

	    AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
	      super(ShareTextActivity.this, R.layout.row, apps);
	      this.pm = pm;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      if (convertView == null) {
	        convertView = newView(parent);
	      }

	      bindView(position, convertView);

	      return(convertView);
	    }

	    private View newView(ViewGroup parent) {
	      return(getLayoutInflater().inflate(R.layout.row, parent, false));
	    }

	    private void bindView(int position, View row) {
	      TextView label = (TextView)row.findViewById(R.id.label);

	      label.setText(getItem(position).loadLabel(pm));

	      ImageView icon = (ImageView)row.findViewById(R.id.icon);

	      icon.setImageDrawable(getItem(position).loadIcon(pm));
	    }
	  }	
	
}
