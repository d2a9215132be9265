/*
 * Builds and animates a layered weather scene as the children of a RelativeLayout. setData turns a
 * weather code into a PeriodInfo plan and sets the sky gradient as the background. setDrawings
 * adds image and RainView children in a fixed order, and startAnimations, showStaticAnimations and
 * stopAnimations then reach those children by position. That stacking order (stars, precipitation,
 * background images, lightning slots, foreground images) is the contract all the drawing methods
 * share, together with the fields code, period, periodLength, isDaylight, info and isAnimated.
 * setData has to run first, because the drawing methods return early while code or period is
 * negative or info is null; lightning keeps itself going through delayed callbacks that check
 * isAnimated, so stopAnimations or destroy ends that cycle.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteocommon.views.RainView;

import java.util.Random;

/**
 * Children are not kept across data changes: each change of code or daylight status removes them,
 * and they are rebuilt lazily when a drawing method finds the view empty.
 */
public class DrawingsView extends RelativeLayout {
	
	private static final boolean LOG = false;
	
	/**
	 * Tester un code en particulier
	 */
	public static final Integer DEBUG_CODE = null;
	
	/**
	 * Number of ImageView slots added for lightning; setDrawings adds this many, and
	 * startAnimations uses it both to loop over them and to skip past them when indexing the
	 * foreground images.
	 */
	private static final int LIGHTNING_COUNT = 2;
	
	/**
	 * Shared by all instances; used for the lightning image choice, its horizontal shift and the
	 * delay before each repeat.
	 */
	private static final Random mRandom = new Random();
	
	/**
	 * Loaded once in init and played on the whole view when startAnimations is asked to fade in;
	 * destroy sets it to null, after which a fade-in request only makes the view visible.
	 */
	private Animation fadeinAnimation = null;
	
	/**
	 * Chooses the order of the daylight fog and cloud animations in PeriodInfo; read from the
	 * layout attribute in init and changed through setReversed.
	 */
	private boolean reversed = false;
	/**
	 * code and period stay at -1 until setData stores real values; the drawing methods treat a
	 * negative value as having no data and do nothing.
	 */
	private int code = -1;
	private int period = -1;
	/**
	 * 0 likewise marks no data; setReversed only rebuilds info when this is positive.
	 */
	private int periodLength = 0;
	/**
	 * Day or night status computed by MeteoUtil in setData; it selects the daylight or moonlight
	 * arrays and background for every drawing method.
	 */
	private boolean isDaylight = false;
	/**
	 * Drawing plan for the current code, rebuilt when the code, the daylight status or the
	 * reversed flag changes.
	 */
	private PeriodInfo info = null;
	/**
	 * True from a startAnimations that got past its checks until the next stopAnimations; it
	 * blocks a second start and is polled by the lightning repeat callbacks.
	 */
	private boolean isAnimated = false;
	
	/**
	 * All three constructors end in init; this one passes null, so reversed keeps its default of
	 * false.
	 */
	public DrawingsView(Context context) {
		super(context);
		init(null);
	}

	public DrawingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public DrawingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * Sets the fixed look of the container and reads the optional reversed attribute; the
	 * background stays black until setData replaces it with a gradient resource.
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			// The attribute is read as raw text from the library namespace, so only text that
			// Boolean.parseBoolean accepts as true, such as "true" or "TRUE", turns reversal on;
			// other text sets it false and a missing attribute leaves it false.
			String value = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon", "reversed");
			if (value != null) reversed = Boolean.parseBoolean(value);
		}
		
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Lets children draw outside their own bounds, so sliding clouds and shifted lightning are
		// not cut off at their edges.
		setClipChildren(false);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(getContext().getResources().getColor(R.color.black));
		// Loaded once here so every later fade-in reuses the same Animation object.
		fadeinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinmeteo);
	}
	
	/**
	 * Rebuilds info with the new order only when data has already been set, so a change made
	 * before setData only updates the flag for the next setData. Existing children and running
	 * animations are left as they are; the new fog and cloud order takes effect the next time
	 * startAnimations loads the animations.
	 */
	public void setReversed(boolean reversed) {
		if (this.reversed != reversed) {
			this.reversed = reversed;
			if (code >= 0 && period >= 0 && periodLength > 0) {
				info = new PeriodInfo(code, this.reversed);
			}
		}
	}
	
	/**
	 * Recomputes day or night from the period and astronomy, then rebuilds the scene only when the
	 * code or daylight status differs from the stored one or no plan exists yet. A call with the
	 * same code and the same daylight status leaves every field, period and periodLength included,
	 * and all children untouched. For example, two daytime calls with code 3 but different periods
	 * change nothing, while a call that crosses into night rebuilds with the moonlight arrays.
	 */
	public void setData(int code, int period, int periodLength, Astronomy astronomy) {	
		// When DEBUG_CODE is set, every incoming code is replaced by it, so the view always shows
		// that one plan.
		if (DrawingsView.DEBUG_CODE != null) code = DrawingsView.DEBUG_CODE.intValue();

		// Determiner le status de la periode
		boolean isDaylight = MeteoUtil.isDaylight(period, periodLength, astronomy);
		
		// Initialiser l'affichage
		if (this.code != code ||
			this.isDaylight != isDaylight ||
			info == null) {
			// The stored period and its length change only here, together with the code.
			this.code = code;
			this.period = period;
			this.periodLength = periodLength;
			this.isDaylight = isDaylight;
			// info is assigned before getBackgroundResource below, which reads it.
			info = new PeriodInfo(code, reversed);
			
			// Animations are stopped before the old children are removed, so no lightning loop
			// keeps running on a removed view. This clears isAnimated, so it is read first.
			boolean wasAnimated = isAnimated;
			stopAnimations();
			removeAllViews();
			
			// Applies the gradient of the new plan over the black set in init; for a code with no
			// background resource this passes 0, which View.setBackgroundResource treats as
			// removing the background.
			setBackgroundResource(getBackgroundResource());
			// Only a view that was animating gets its children back at once and restarted;
			// otherwise it stays empty until startAnimations or showStaticAnimations rebuilds it
			// on first use.
			if (wasAnimated) {
				setDrawings(info, this.isDaylight);
				// false: no fade-in is played for this restart.
				startAnimations(false);
			}
		}
	}
	
	public boolean isAnimated() {
		return isAnimated;
	}
	
	/**
	 * True only when children have been built and this view's own visibility is VISIBLE; the
	 * visibility of parents is not checked.
	 */
	public boolean isDrawingsVisible() {
		if (getChildCount() == 0) return false;
		if (getVisibility() == View.VISIBLE) return true;
		return false;
	}
	
	/**
	 * Returns the daylight or moonlight gradient resource from the plan, or 0 for a code that sets
	 * none; info has to be non-null.
	 */
	public static int getBackgroundResource(PeriodInfo info, int period, int periodLength, boolean isday) {
		int backgroundRes = 0;
		if (isday) backgroundRes = info.daylightBackgroundResource;
		else backgroundRes = info.moonlightBackgroundResource;
		
		return backgroundRes;
	}
	
	/**
	 * Same as the boolean overload, with the day or night status computed the way setData computes
	 * it.
	 */
	public static int getBackgroundResource(PeriodInfo info, int period, int periodLength, Astronomy astronomy) {
		boolean isday = MeteoUtil.isDaylight(period, periodLength, astronomy);
		return getBackgroundResource(info, period, periodLength, isday);
	}
	
	/**
	 * Reads the stored state, so it reflects the last rebuild in setData rather than the last call
	 * to it.
	 */
	public int getBackgroundResource() {
		return getBackgroundResource(info, period, periodLength, isDaylight);
	}
	
	/**
	 * Maps each of the four gradient drawables that PeriodInfo assigns to its matching bottom
	 * color, and any other id, including 0, to 0. For example, code 4 at night gives
	 * gradiant_dark_gray and so grandiant_dark_gray_bottom.
	 */
	public static int getBackgroundBottomColorResource(int backgroundResource) {
		if (backgroundResource == R.drawable.gradiant_blue) {
			return R.color.grandiant_blue_bottom;			
		} else if (backgroundResource == R.drawable.gradiant_dark_blue) {
			return R.color.grandiant_dark_blue_bottom;
		} else if (backgroundResource == R.drawable.gradiant_gray_blue) {
			return R.color.grandiant_gray_blue_bottom;
		} else if (backgroundResource == R.drawable.gradiant_dark_gray) {
			return R.color.grandiant_dark_gray_bottom;
		}
		return 0;
	}
	
	/**
	 * Chains the background lookup into the color mapping.
	 */
	public static int getBackgroundBottomColorResource(PeriodInfo info, int period, int periodLength, boolean isday) {
		return getBackgroundBottomColorResource(getBackgroundResource(info, period, periodLength, isday));
	}
	
	/**
	 * Computes the day or night status first, as setData does, then follows the same chain.
	 */
	public static int getBackgroundBottomColorResource(PeriodInfo info, int period, int periodLength, Astronomy astronomy) {
		boolean isday = MeteoUtil.isDaylight(period, periodLength, astronomy);
		return getBackgroundBottomColorResource(getBackgroundResource(info, period, periodLength, isday));
	}
	
	/**
	 * Based on the stored state, like the instance getBackgroundResource.
	 */
	public int getBackgroundBottomColorResource() {
		return getBackgroundBottomColorResource(info, period, periodLength, isDaylight);
	}
	
	/**
	 * Shows a scene that does not move: it builds the children if the view is empty and, for a
	 * plan with lightning, places one bolt image at a fixed spot. It leaves isAnimated unchanged
	 * and starts no Animation.
	 */
	public void showStaticAnimations() {
		if (period < 0 || code < 0 || info == null) return;
		
		// Only the length of the selected background array is used here, to find where the
		// lightning slots begin.
		int[] backgroundImages = (isDaylight) ? info.daylightBackgroundImages : info.moonlightBackgroundImages;
		// offset counts the children placed before the background images: 1 for the star image at
		// night when the plan has stars, and 1 for the RainView when there is precipitation. Night
		// with stars and rain gives 2; day with rain gives 1.
		int offset = 0;
		if (!isDaylight && info.stars) offset++;
		if (info.precipitationType != null) offset++;
		
		// Redessiner si c'etait enleve
		if (getChildCount() == 0) setDrawings(info, isDaylight);
		if (info.precipitationType != null) {
			RainView rainView = (RainView) getChildAt(offset - 1);
		}
		// Uses only the first of the LIGHTNING_COUNT slots, at offset plus the number of
		// background images; the second slot stays without an image.
		if (info.lightning)	showStaticLightningAnim((ImageView) getChildAt(offset + backgroundImages.length));
	}
	
	/**
	 * Starts every child animation by position and marks the view as animated. A second call
	 * before stopAnimations returns at once, and a call before setData does nothing. The
	 * cutrrentAsAnim flag chooses whether the whole view also fades in.
	 */
	public void startAnimations(boolean cutrrentAsAnim) {
		if (isAnimated) return;
		if (period < 0 || code < 0 || info == null) return;
		// Set before the lightning animations start, because their end callbacks read it to decide
		// whether to repeat.
		isAnimated = true;
		
		// The three arrays are taken from the same side, day or night, as the children that
		// setDrawings built, so their positions line up.
		int[] backgroundImages = (isDaylight) ? info.daylightBackgroundImages : info.moonlightBackgroundImages;
		int[] backgroundAnimations= (isDaylight) ? info.daylightBackgroundAnimations : info.moonlightBackgroundAnimations;
		int[] foregroundAnimations = (isDaylight) ? info.daylightForegroundAnimations : info.moonlightForegroundAnimations;
		
		int offset = 0;
		if (!isDaylight && info.stars) offset++;
		if (info.precipitationType != null) offset++;
		
		// Number of lightning slots between the background and foreground images, 0 when the plan
		// has none. Example: night, stars, rain, one background image, lightning and two
		// foreground images place the stars at 0, the RainView at 1, the background at 2,
		// lightning at 3 and 4, and the foreground at 5 and 6.
		int lightningOffset = 0;
		if (info.lightning) lightningOffset = LIGHTNING_COUNT;
			
		// Redessiner si c'etait enleve
		if (getChildCount() == 0) setDrawings(info, isDaylight);
		// The RainView is the child just before the background images, at offset - 1, because
		// setDrawings adds it after the optional stars.
		if (info.precipitationType != null) ((RainView) getChildAt(offset - 1)).startAnimations();
		// Null or empty arrays skip this step and leave the background images still.
		if (backgroundAnimations != null && backgroundAnimations.length > 0) {
			for (int i = 0; i < backgroundAnimations.length; i++) {
				// A 0 entry leaves its image still. Code 1 by day uses {0, anim_sunray}, so the
				// sun at offset stays put and only the ray at offset + 1 is animated; each
				// animated child gets its own freshly loaded Animation.
				if (backgroundAnimations[i] != 0)
					getChildAt(offset + i).startAnimation(AnimationUtils.loadAnimation(getContext(), backgroundAnimations[i]));
			}
		}
		if (info.lightning) {
			ImageView src = null;
			// Loops over the LIGHTNING_COUNT slots that follow the background images; each slot
			// gets its own randomly chosen bolt and self-repeating animation.
			for (int i = offset + backgroundImages.length; i < offset + backgroundImages.length + LIGHTNING_COUNT; i++) {
				src = (ImageView) getChildAt(i);
				setLightningAnim(src);
			}
		}
		if (foregroundAnimations != null && foregroundAnimations.length > 0) {
			for (int i = 0; i < foregroundAnimations.length; i++) {
				// Foreground children sit after the background images and the lightning slots. For
				// a single-cloud plan such as code 55 the array has one entry, and only the child
				// at that index is animated.
				if (foregroundAnimations[i] != 0)
					getChildAt(offset + backgroundImages.length + lightningOffset + i).startAnimation(AnimationUtils.loadAnimation(getContext(), foregroundAnimations[i]));
			}
		}

		// Reafficher
		if (cutrrentAsAnim) {
			// Uses the stored fade-in; once destroy has cleared it, the view is only made visible.
			Animation anim = fadeinAnimation;
			if (anim == null) setVisibility(View.VISIBLE);
			else startAnimation(anim);
		}
	}
	
	/**
	 * Fades the view in only when it had no children before this call, as on the first start after
	 * setData or destroy emptied it; a restart over existing children plays no fade.
	 */
	public void startAnimations() {
		startAnimations(getChildCount() == 0);
	}
	
	@Override
	public void clearAnimation() {
		super.clearAnimation();
	}
	
	/**
	 * Clears isAnimated first, then stops each child: RainView children are paused, and the others
	 * have their Animation cancelled and cleared. When the view is not animated, the call returns
	 * without touching the children, and the cleared flag makes pending lightning callbacks skip
	 * their repeat.
	 */
	public void stopAnimations() {
		if (isAnimated) {
			isAnimated = false;
			// Walks every child present, including the star image and any still image that never
			// had an Animation; getAnimation gives null for those, so only clearAnimation runs on
			// them.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof RainView) {
					((RainView) child).pause();
				} else {
					Animation a = child.getAnimation();
					if (a != null) {
						// Animation.cancel exists from API level 8 (FROYO), so older platforms
						// only get clearAnimation.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) cancelAnimation(a);
					}
					child.clearAnimation();
				}
			}
		}
	}
	
	/**
	 * Reached only behind the SDK check in stopAnimations.
	 */
	private void cancelAnimation(Animation animation) {
		animation.cancel();
	}
	
	/**
	 * Shows one bolt without animation: it places the bolt below the top margin used for
	 * precipitation, picks one of two images and shifts it sideways with left padding.
	 */
	private void showStaticLightningAnim(ImageView img) {
		LayoutParams params = ((LayoutParams) img.getLayoutParams());
		// Changes the slot's layout params in place; the new margin applies at the next layout
		// pass.
		params.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);
		
		// nextInt() % 2 is -1, 0 or 1, since the remainder keeps the sign of the dividend, and
		// Math.abs folds that to 0 or 1; for example -7 % 2 is -1, which gives 1 and lightning_c.
		int lightning = Math.abs(mRandom.nextInt() % 2);
		if (lightning == 0) img.setImageResource(R.drawable.lightning_a);
		if (lightning == 1) img.setImageResource(R.drawable.lightning_c);
		
		// The remainder of a signed int by 80 lies in -79..79, so the padding can be negative; for
		// example -123 % 80 is -43.
		int horizontalShift = mRandom.nextInt()%80;
		
		img.setPadding(horizontalShift, 0, 0, 0);
		// A slot hidden by an earlier lightning cycle is shown again.
		img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the animated bolt for one lightning slot: a random image, a sideways slide and a
	 * fade-out that runs again after a random pause while the view stays animated. The image and
	 * shift are chosen once here, so every repeat of this slot reuses them until startAnimations
	 * calls this again.
	 */
	private void setLightningAnim(final ImageView img) {
		TranslateAnimation ta = null;
		AlphaAnimation al1 = null;
		AnimationSet myAnimation = null;
		
		LayoutParams params = ((LayoutParams) img.getLayoutParams());
		// Changes the slot's existing layout params in place, giving it the same top offset as the
		// RainView.
		params.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);
		
		// Hidden while the image is being changed; it is made visible again just before the
		// animation starts at the end.
		img.setVisibility(View.GONE);
		
		int lightning = Math.abs(mRandom.nextInt() % 2);
		if (lightning == 0) img.setImageResource(R.drawable.lightning_a);
		if (lightning == 1) img.setImageResource(R.drawable.lightning_c);
		
		int horizontalShift = mRandom.nextInt()%80;
	
		// Slides from 0 to horizontalShift pixels along x; a negative shift moves the bolt left.
		ta = new TranslateAnimation(0, horizontalShift, 0, 0);
		ta.setFillAfter(true);
		
		al1 = new AlphaAnimation(1, 0);
		// The fade time follows the shift: with the -79..79 range it lies between 1221 and 1379
		// ms, and a shift of -43, for example, gives 1257 ms.
		al1.setDuration(1300 + horizontalShift);
		al1.setFillAfter(true);
		
		// true makes the set share one interpolator across both animations.
		myAnimation = new AnimationSet(true);
		myAnimation.addAnimation(ta);
		myAnimation.addAnimation(al1);
		
		// Final copies for the anonymous listener and runnable; rootSet and myAnimationFinal name
		// the same set.
		final AnimationSet rootSet = myAnimation;
		final TranslateAnimation taFinal = ta;
		final AlphaAnimation alFinal = al1;
		final AnimationSet myAnimationFinal = myAnimation;
		// The listener drives the repeat cycle; onAnimationStart and onAnimationRepeat do nothing.
		myAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Resets all three animations so the set starts again from its beginning on the
				// next run.
				taFinal.reset();
				alFinal.reset();
				myAnimationFinal.reset();
				// Hidden during the pause between flashes.
				img.setVisibility(View.GONE);
				// Relancer l'eclair apres un delai aleatoire tant que la vue est animee
				if (isAnimated) img.postDelayed(new Runnable() {
					// Runs 2000 to 6999 ms after the end (2000 + nextInt(5000)). isAnimated is
					// checked again here because stopAnimations may have run during the delay; if
					// it has, the chain ends.
					public void run() {
						if (isAnimated) {
							img.startAnimation(rootSet);
							img.setVisibility(View.VISIBLE);
						}
					}
				}, 2000 + mRandom.nextInt(5000));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});		
		
		// Shown and started; when this run ends, the listener above hides the bolt and schedules
		// the next run.
		img.setVisibility(View.VISIBLE);
		img.startAnimation(myAnimation);
	}
	
	/**
	 * Adds the scene's children in the fixed order the animation methods index into: the star
	 * image at night when the plan has stars, the RainView when there is precipitation, the
	 * background images, LIGHTNING_COUNT empty slots when there is lightning, then the foreground
	 * images. Changing this order, or adding a child anywhere but the end, shifts the offsets used
	 * by startAnimations and showStaticAnimations.
	 */
	private void setDrawings(PeriodInfo info, boolean isDaylight) {		
		// Ajouter les etoiles
		if (!isDaylight && info.stars) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			ImageView b = new ImageView(getContext());
			// The stars are set as the view's background rather than its image, with wrap-content
			// size and centered horizontally.
			b.setBackgroundResource(R.drawable.backnightstars);
			b.setScaleType(ImageView.ScaleType.CENTER);
			addView(b, params);
		}
		
		// Ajouter la precipitation		
		if (info.precipitationType != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The same top margin the lightning slots get.
			params.topMargin = getResources().getDimensionPixelOffset(R.dimen.precipitation_margin_top);
			// The RainView gets the plan's precipitation type and intensity strings, for example
			// "snow" and "hard" for code 21.
			RainView rainView = new RainView(getContext(), info.precipitationType, info.precipitationIntensity);
			rainView.setLayoutParams(params);
			addView(rainView);
		}
		
		// Ajouter les images de fond		
		int[] backgroundImages = (isDaylight) ? info.daylightBackgroundImages : info.moonlightBackgroundImages;
		// The image arrays come from the same side, day or night, as the animation arrays used
		// later; a null array adds nothing.
		int[] foregroundImages = (isDaylight) ? info.daylightForegroundImages : info.moonlightForegroundImages;
		
		if (backgroundImages != null) {
			for (int i = 0; i < backgroundImages.length; i++) {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				ImageView b = new ImageView(getContext());
				b.setLayoutParams(params);
				b.setScaleType(ImageView.ScaleType.CENTER);
				b.setImageResource(backgroundImages[i]);
				
				addView(b);
			}
		}
		
		// The slots are added without an image; setLightningAnim or showStaticLightningAnim fill
		// them.
		if (info.lightning) {
			for (int i = 0; i < LIGHTNING_COUNT; i++) {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				ImageView b = new ImageView(getContext());
				b.setLayoutParams(params);
				b.setScaleType(ImageView.ScaleType.CENTER);
				addView(b);
			}
		}
		
		if (foregroundImages != null) {
			for (int i = 0; i < foregroundImages.length; i++) {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				ImageView b = new ImageView(getContext());
				b.setLayoutParams(params);
				b.setScaleType(ImageView.ScaleType.CENTER);
				b.setImageResource(foregroundImages[i]);
				
				addView(b);
			}
		}
	}
	
	/**
	 * Stops and removes everything and resets the state to its unset values, so the drawing
	 * methods do nothing until setData runs again. reversed goes back to false, dropping any value
	 * from the layout attribute, and fadeinAnimation is dropped, so later fade-ins only make the
	 * view visible.
	 */
	public void destroy() {
		// Stopping comes first, so the lightning callbacks see isAnimated as false before the
		// children are removed.
		stopAnimations();
		// Ends a fade-in that may still be running on the view itself.
		clearAnimation();		
		removeAllViews();
		
		code = -1;
		period = -1;
		reversed = false;
		periodLength = 0;
		info = null;
		isAnimated = false;
		fadeinAnimation = null;
	}
	
	@Override
	public String toString() {
		// Same shape as Object.toString, but with the simple class name.
		return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
	
	/**
	 * Drawing plan for one weather code, built for one code and one reversed flag. Each image
	 * array is paired by position with the animation array of the same side and kind, where a 0
	 * entry or a missing array means no animation. Fields left at null, false or 0 add nothing to
	 * the scene.
	 */
	public static class PeriodInfo {
		
		/**
		 * Passed to RainView together with the intensity; null means no RainView child and no
		 * offset for it.
		 */
		private String precipitationType = null;
		private String precipitationIntensity = null;
		/**
		 * Adds LIGHTNING_COUNT lightning slots between the background and foreground images.
		 */
		private boolean lightning = false;
		/**
		 * Used only at night; the star image is added only when isDaylight is false.
		 */
		private boolean stars = false;
		
		/**
		 * Gradient drawable used as the view background by day; 0 when the code sets none.
		 */
		private int daylightBackgroundResource = 0;
		private int[] daylightBackgroundImages = null;
		private int[] daylightForegroundImages = null;
		private int[] daylightBackgroundAnimations = null;
		private int[] daylightForegroundAnimations = null;
		
		/**
		 * Gradient drawable used as the view background at night; 0 when the code sets none.
		 */
		private int moonlightBackgroundResource = 0;
		private int[] moonlightBackgroundImages = null;
		private int[] moonlightForegroundImages = null;
		private int[] moonlightBackgroundAnimations = null;
		private int[] moonlightForegroundAnimations = null;
		
		/**
		 * Fills the plan from a switch on code; a code that is not listed leaves every field at
		 * its default, so the scene has no background resource and no children.
		 */
		public PeriodInfo(int code, boolean reversed) {
			// The reversed flag only swaps the order of the two fog and the two cloud animations,
			// and only the daylight arrays use these pairs; the moonlight arrays list anim_fog and
			// anim_cloud first whatever the flag.
			int[] fogAnims = (reversed) ? new int[]{R.anim.anim_fog, R.anim.anim_fog2} : new int[]{R.anim.anim_fog2, R.anim.anim_fog};
			int[] cloudAnims = (reversed) ? new int[]{R.anim.anim_cloud, R.anim.anim_cloud2} : new int[]{R.anim.anim_cloud2, R.anim.anim_cloud};
			switch (code) {
			// Code 1: sun with an animated ray by day, stars and moon at night, no foreground.
			case 1:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
				daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				stars = true;
				moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
				break;
			// Code 2: two fog layers in front of a sun or moon.
			case 2:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_gray};
				daylightForegroundImages = new int[]{R.drawable.fog, R.drawable.fog2};
				daylightForegroundAnimations = fogAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				stars = true;
				moonlightBackgroundImages = new int[]{R.drawable.moon_gray};
				moonlightForegroundImages = new int[]{R.drawable.fog, R.drawable.fog2};
				moonlightForegroundAnimations = new int[]{R.anim.anim_fog, R.anim.anim_fog2};
				break;
			case 3:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
				daylightForegroundImages = new int[]{R.drawable.cloud_c_white, R.drawable.cloud_d_white};
				daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				stars = true;
				moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
				moonlightForegroundImages = new int[]{R.drawable.cloud_c_white, R.drawable.cloud_d_white};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			// No stars are set here, so the night scene has only the faded moon and the dark
			// clouds.
			case 4:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_small_fade};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.moon_small_fade};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 5:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				stars = true;
				moonlightBackgroundImages = new int[] {R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 6:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[] {R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			// Codes 7 to 9 share the same images and differ in rain intensity; code 9 also uses
			// the gray gradients and no stars.
			case 7:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 8:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 9:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				
				break;
			// Codes 10 to 18 form three image sets, each with light, medium and hard rain.
			case 10:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 11:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				
				break;
			case 12:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 13:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 14:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 15:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 16:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 17:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 18:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			// Codes 19 to 30 use snow as the precipitation type, over the same image sets as the
			// rain codes.
			case 19:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				precipitationType = "snow";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 20:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 21:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 22:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 23:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				
				break;
			case 24:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 25:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 26:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 27:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 28:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 29:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 30:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snow";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			// Codes 31 to 42 repeat those image sets with the "snowrain" precipitation type.
			case 31:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				precipitationType = "snowrain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 32:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 33:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 34:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 35:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 36:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 37:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 38:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 39:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 40:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 41:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 42:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "snowrain";
				precipitationIntensity = "hard";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			// Codes 43 to 54 set lightning; their precipitation is either absent or rain at light
			// or medium intensity.
			case 43:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 44:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_a_grey};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_a_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 45:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.soleilcote5};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_a_grey};
				daylightForegroundAnimations = cloudAnims;
				stars = true;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.lunecote5};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_a_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 46:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
				
			case 47:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
				
			case 48:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudssunbackground};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsmoonbackground};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 49:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[] {R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_white, R.drawable.cloud_b_white};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 50:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[] {R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 51:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.whitecloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[] {R.drawable.whitecloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_grey, R.drawable.cloud_b_grey};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 52:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 53:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "light";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			case 54:
				lightning = true;
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				daylightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				daylightForegroundAnimations = cloudAnims;
				precipitationType = "rain";
				precipitationIntensity = "medium";
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.blackcloudsbg};
				moonlightForegroundImages = new int[]{R.drawable.cloud_a_dark, R.drawable.cloud_b_dark};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud, R.anim.anim_cloud2};
				break;
			// Single foreground cloud: the daylight animation takes the first entry of cloudAnims,
			// so reversed picks which cloud animation plays.
			case 55:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
				daylightForegroundImages = new int[]{R.drawable.cloud_c_white};
				daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
				daylightForegroundAnimations = new int[]{cloudAnims[0]};
				stars = true;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
				moonlightForegroundImages = new int[]{R.drawable.cloud_c_white};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud};
				break;
			// Code 56: a single fog layer, whose daylight animation is chosen by reversed in the
			// same way.
			case 56:
				daylightBackgroundResource = R.drawable.gradiant_gray_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_gray};
				daylightForegroundImages = new int[]{R.drawable.fog};
				daylightForegroundAnimations = new int[]{fogAnims[0]};
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
				moonlightBackgroundImages = new int[]{R.drawable.moon_gray};
				moonlightForegroundImages = new int[]{R.drawable.fog};
				moonlightForegroundAnimations = new int[]{R.anim.anim_fog};
				break;
			case 57:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				daylightBackgroundImages = new int[]{R.drawable.sun_bright, R.drawable.sun_ray};
				daylightForegroundImages = new int[]{R.drawable.cloud_c_white};
				daylightBackgroundAnimations = new int[]{0, R.anim.anim_sunray};
				daylightForegroundAnimations = new int[]{cloudAnims[0]};
				stars = true;
				
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				moonlightBackgroundImages = new int[]{R.drawable.moon_bright};
				moonlightForegroundImages = new int[]{R.drawable.cloud_c_white};
				moonlightForegroundAnimations = new int[]{R.anim.anim_cloud};
				break;
			// Backgrounds only: with no image arrays, no stars and no precipitation, setDrawings
			// adds no children for this code.
			case 58:
				daylightBackgroundResource = R.drawable.gradiant_blue;
				moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
				break;
				
			// Unlisted codes land here and keep both background resources at 0.
			default:
				break;
			}
		}
		
	}
}
