package com.ixdalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.menu.OptionsInterface;

import java.util.List;

/**
 * Screen with a title bar and sliding side menus. In wrap mode (setWrapContentView(true, ...))
 * setContentView puts the content under a title bar, inside a DoubleSlideHolder with a left menu
 * and, when asked, a right one; the title bar buttons open them. Out of wrap mode (splash,
 * full-screen media) setContentView is the plain Activity one and the menus do not exist. Each
 * wrap-mode setContentView builds new, closed menus: set the menus, buttons and title view after
 * it. The menus are fed by MenuListAdapters and the clicks on their rows go to the rows'
 * MenuListItems.
 */
public abstract class DoubleSideMenuActivity extends Activity {

	private static final boolean LOG = false;

	private boolean wrapContentView = false;
	private boolean hasRightMenu = true;
	private float maxDrawerWidth = 0;
	private DoubleSlideHolder.OnSlideListener onSlideListener;

	private DoubleSlideHolder slideHolder;
	private ListView leftMenuListView;
	private ListView rightMenuListView;
	private MenuListAdapter leftMenuAdapter;
	private MenuListAdapter rightMenuAdapter;
	private TextView titleTextView;

	private ProgressDialog progressDialog;

	/**
	 * The "more" rows of the left menu for each store.
	 */
	public abstract List<MenuListItem> getGoogleMenuItems();

	public abstract List<MenuListItem> getAmazonMenuItems();

	public abstract List<MenuListItem> getSamsungMenuItems();

	public abstract List<MenuListItem> getHuaweiMenuItems();

	/**
	 * Shows the help page of the given index.
	 */
	public abstract void showHelpDialog(int index);

	/**
	 * Called when the user cancels the progress dialog (back key or touch outside), after it is
	 * gone; typically cancels what was loading.
	 *
	 * @return true when the cancel was handled
	 */
	public boolean onCancelProgressDialog() {
		return false;
	}

	/**
	 * Called on each user action worth counting (pop-up pacing); does nothing here.
	 */
	public void notifyAction() {
	}

	/**
	 * The user paid to remove the ads: the menus drop their purchase rows.
	 */
	public void removeADS() {
		if (leftMenuAdapter != null) {
			leftMenuAdapter.removeADS();
		}
		if (rightMenuAdapter != null) {
			rightMenuAdapter.removeADS();
		}
	}

	/**
	 * Tells the left menu the country shown (it offers country-specific rows).
	 */
	public void setCountry(String countryIso2) {
		if (leftMenuAdapter instanceof OptionsInterface) {
			((OptionsInterface) leftMenuAdapter).setCountry(countryIso2);
		}
	}

	/**
	 * The "more" rows of the store: 1 Amazon, 2 Samsung, 4 Huawei, any other Google Play.
	 */
	public List<MenuListItem> getLocalizedMenuItems(int store) {
		switch (store) {
		case 1:
			return getAmazonMenuItems();
		case 2:
			return getSamsungMenuItems();
		case 4:
			return getHuaweiMenuItems();
		default:
			return getGoogleMenuItems();
		}
	}

	/*
	 * Content and menus
	 */

	public void setWrapContentView(boolean wrap) {
		setWrapContentView(wrap, true);
	}

	/**
	 * @param wrap          whether the next setContentView goes inside the title bar and menus
	 * @param hasRightMenu  whether the right title button opens a right menu (phones, search);
	 *                      without it, the right button only runs its own click listener
	 */
	public void setWrapContentView(boolean wrap, boolean hasRightMenu) {
		this.wrapContentView = wrap;
		this.hasRightMenu = hasRightMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		if (wrapContentView) {
			ViewGroup contentLayout = buildSlideHolder();
			getLayoutInflater().inflate(layoutResID, contentLayout, true);
			super.setContentView(slideHolder);
		} else {
			clearSlideHolder();
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (wrapContentView) {
			buildSlideHolder().addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			super.setContentView(slideHolder);
		} else {
			clearSlideHolder();
			super.setContentView(view);
		}
	}

	/**
	 * @return the layout that receives the content
	 */
	private ViewGroup buildSlideHolder() {
		slideHolder = (DoubleSlideHolder) getLayoutInflater().inflate(R.layout.double_side_menu, null);
		slideHolder.setRightEnabled(hasRightMenu);
		slideHolder.setOnSlideListener(onSlideListener);
		if (maxDrawerWidth > 0) {
			slideHolder.setMaxDrawerWidth(maxDrawerWidth);
		}
		leftMenuListView = (ListView) slideHolder.findViewById(R.id.double_side_menu_left_list);
		rightMenuListView = (ListView) slideHolder.findViewById(R.id.double_side_menu_right_list);
		leftMenuAdapter = null;
		rightMenuAdapter = null;
		titleTextView = null;
		slideHolder.findViewById(R.id.double_side_menu_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slideHolder.toggleLeft();
			}
		});
		return (ViewGroup) slideHolder.findViewById(R.id.double_side_menu_content);
	}

	private void clearSlideHolder() {
		slideHolder = null;
		leftMenuListView = null;
		rightMenuListView = null;
		leftMenuAdapter = null;
		rightMenuAdapter = null;
		titleTextView = null;
	}

	/**
	 * The holder of the current wrap-mode content, null out of wrap mode.
	 */
	public DoubleSlideHolder getSlideHolder() {
		return slideHolder;
	}

	public void setLeftSideMenu(MenuListAdapter adapter) {
		leftMenuAdapter = adapter;
		setMenu(leftMenuListView, adapter);
	}

	public void setRightSideMenu(MenuListAdapter adapter) {
		rightMenuAdapter = adapter;
		setMenu(rightMenuListView, adapter);
	}

	private void setMenu(ListView listView, MenuListAdapter adapter) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MenuListItem) parent.getItemAtPosition(position)).onItemClick(parent, view, position, id);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return ((MenuListItem) parent.getItemAtPosition(position)).onItemLongClick(parent, view, position, id);
			}
		});
	}

	public MenuListAdapter getLeftMenuAdapter() {
		return leftMenuAdapter;
	}

	public MenuListAdapter getRightMenuAdapter() {
		return rightMenuAdapter;
	}

	public ListView getLeftMenuListView() {
		return leftMenuListView;
	}

	public ListView getRightMenuListView() {
		return rightMenuListView;
	}

	public void setLeftMenuButtonBackgroundResource(int drawableResId) {
		slideHolder.findViewById(R.id.double_side_menu_left_button).setBackgroundResource(drawableResId);
	}

	/**
	 * The right button then opens and closes the right menu.
	 */
	public void setRightMenuButtonBackgroundResource(int drawableResId) {
		setRightMenuButtonBackgroundResource(drawableResId, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleRight();
			}
		});
	}

	public void setRightMenuButtonBackgroundResource(int drawableResId, View.OnClickListener onClickListener) {
		View button = slideHolder.findViewById(R.id.double_side_menu_right_button);
		button.setBackgroundResource(drawableResId);
		button.setOnClickListener(onClickListener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * @param fraction width of the menus as a fraction of the screen width, e.g. 0.25f
	 */
	public void setMaxDrawerWidth(float fraction) {
		maxDrawerWidth = fraction;
		if (slideHolder != null) {
			slideHolder.setMaxDrawerWidth(fraction);
		}
	}

	/**
	 * May be set before setContentView: it is kept for the menus built later.
	 */
	public void setOnSlideListener(DoubleSlideHolder.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
		if (slideHolder != null) {
			slideHolder.setOnSlideListener(onSlideListener);
		}
	}

	/**
	 * Puts the view in the title bar between the menu buttons; the activity title (setTitle) is
	 * then written into its TextView of id titleTextViewId.
	 */
	public void setTitleView(View titleView, int titleTextViewId) {
		if (titleView.getParent() != null) {
			((ViewGroup) titleView.getParent()).removeView(titleView);
		}
		ViewGroup titleLayout = (ViewGroup) slideHolder.findViewById(R.id.double_side_menu_title);
		titleLayout.removeAllViews();
		titleLayout.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleTextView = (TextView) titleView.findViewById(titleTextViewId);
		titleTextView.setText(getTitle());
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public void close() {
		if (slideHolder != null) {
			slideHolder.close();
		}
	}

	public boolean isOpened() {
		return slideHolder != null && slideHolder.isOpened();
	}

	public boolean isClosed() {
		return slideHolder == null || slideHolder.isClosed();
	}

	public void toggleLeft() {
		if (slideHolder != null) {
			slideHolder.toggleLeft();
		}
	}

	public void toggleRight() {
		if (slideHolder != null) {
			slideHolder.toggleRight();
		}
	}

	/**
	 * Back closes an open menu first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isOpened()) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Dialogs, toasts, keyboard
	 */

	/**
	 * The one progress dialog of the activity; cancelable, its cancel calls onCancelProgressDialog.
	 */
	public ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelProgressDialog();
				}
			});
		}
		return progressDialog;
	}

	/**
	 * Shows or hides the progress dialog; may be called from any thread. Showing it again while it
	 * is shown changes nothing.
	 */
	public void setShowProgressDialog(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					if (!isFinishing() && !getProgressDialog().isShowing()) {
						progressDialog.show();
					}
				} else if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Alert with an OK button; with finishOnOk, OK (or cancelling the alert) closes the activity.
	 */
	public void showAlert(String title, String message, final boolean finishOnOk) {
		showAlert(title, message, new Runnable() {
			@Override
			public void run() {
				if (finishOnOk) {
					finish();
				}
			}
		});
	}

	/**
	 * Alert with an OK button that runs onOk (may be null), also when the alert is cancelled.
	 */
	public void showAlert(int titleResId, int messageResId, Runnable onOk) {
		showAlert(getString(titleResId), getString(messageResId), onOk);
	}

	private void showAlert(final String title, final String message, final Runnable onOk) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(DoubleSideMenuActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(R.string.ok, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (onOk != null) {
									onOk.run();
								}
							}
						}).show();
			}
		});
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DoubleSideMenuActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Hides the soft keyboard; may be called from any thread.
	 */
	public void hideKeyboard() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View focus = getCurrentFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken(), 0);
			}
		});
	}

	public void showUrl(String url) {
		try {
			startActivity(AppUtil.getUrlIntent(url));
		} catch (ActivityNotFoundException e) {
			Log.e("IDMOBILE", "DoubleSideMenuActivity.showUrl: no activity for " + url);
		}
	}

	/*
	 * Rating. Session starts count up to Config.RATING_CYCLE_COUNT (RatingDao), where callers show
	 * the rating dialog. Rating the app ends the prompts; "later" starts a new cycle.
	 */

	/**
	 * Opens the app's page on the store and stops the rating prompts.
	 *
	 * @param source where the user asked for it, e.g. "menu" or "dialog"
	 */
	public void rate(int store, String source) {
		new RatingDao(getApplicationContext()).saveRatingCount(Config.RATING_CYCLE_COUNT + 1);
		Analytics.getInstance(this).onEvent("rate", source);
		showUrl(AppUtil.getRateUrl(store) + getPackageName());
	}

	/**
	 * Asks the user to rate the app: "rate" rates it in the store, "later" (or cancelling)
	 * restarts the count so the dialog comes back after another cycle of sessions.
	 */
	public void showRateDial(final int store) {
		new AlertDialog.Builder(this).setTitle(R.string.rating_text).setMessage(R.string.rate_dialog_message)
				.setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rate(store, "dialog");
					}
				})
				.setNegativeButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						new RatingDao(getApplicationContext()).saveRatingCount(0);
					}
				}).show();
	}
}
