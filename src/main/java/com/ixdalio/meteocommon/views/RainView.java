/*
 * Animates rain, snow or both falling across the view, fading out toward the bottom. init picks
 * one Settings layer per particle kind from the type and intensity strings, and scales one bitmap
 * per layer. populate fills each layer with a number of particles proportional to the view area in
 * dp². While running, a background thread asks for a redraw about every 25 ms. onDraw places each
 * particle from the time elapsed since its start, renders into an offscreen bitmap, masks it with
 * a vertical alpha gradient and copies it to the screen. resume and startAnimations start the
 * thread; pause, detach and destroy stop it through the shared refreshThread field.
 */
package com.ixdalio.meteocommon.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.R;

public class RainView extends View {

	private static boolean LOG = false;
	private static final long REFRESH_INTERVAL_MILISEC = 25;	// 40FPS
	
	/**
	 * ARGB_4444 stores 4 bits per channel, half the memory of ARGB_8888. It is used for every
	 * offscreen rendering buffer.
	 */
	private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_4444;

	private static final int DRAWABLE_RESID_RAIN = R.drawable.raindrop;
	private static final int DRAWABLE_RESID_RAIN_HARD = R.drawable.raindrophard;
	private static final int DRAWABLE_RESID_SNOW = R.drawable.snowflake;
	private static final int DRAWABLE_RESID_SNOW_HARD = R.drawable.snowflake_hard;
	
	//					Ressource 					Densité/25000dp2		Vitesse Chute (dp/s)	Variation Vitesse (%)	Taille par rapport taille originale (%)
	private static final Settings RAIN_0 = new Settings(	DRAWABLE_RESID_RAIN, 		12, 		 	280, 					0.20f, 					5 );
	private static final Settings RAIN_1 = new Settings(	DRAWABLE_RESID_RAIN,		16, 		 	350, 					0.20f, 					6 );
	private static final Settings RAIN_2 = new Settings(	DRAWABLE_RESID_RAIN, 		32, 		 	400, 					0.20f, 					6 );
	private static final Settings RAIN_3 = new Settings(	DRAWABLE_RESID_RAIN_HARD, 	55, 		 	500, 					0.20f, 					6 );
	
	private static final Settings SNOW_1 = new Settings(	DRAWABLE_RESID_SNOW_HARD, 	25,		 		70, 					0.60f, 					9 );
	private static final Settings SNOW_2 = new Settings(	DRAWABLE_RESID_SNOW_HARD, 	40,		 		70, 					0.60f, 					9 );
	private static final Settings SNOW_3 = new Settings(	DRAWABLE_RESID_SNOW_HARD,	55,		 		70, 					0.60f, 					9 );

	/**
	 * Each group is an array with one entry per layer. Each entry gets its own scaled bitmap and
	 * its own particle array, at the same index.
	 */
	private static final Settings[] RAIN_LIGHT = new Settings[] { RAIN_1 };
	private static final Settings[] RAIN_MEDIUM = new Settings[] { RAIN_2 };
	private static final Settings[] RAIN_HARD = new Settings[] { RAIN_3 };	
	private static final Settings[] SNOW_LIGHT = new Settings[] { SNOW_1 };
	private static final Settings[] SNOW_MEDIUM = new Settings[] { SNOW_2 };
	private static final Settings[] SNOW_HARD = new Settings[] { SNOW_3 };

	/**
	 * onDraw walks the layers in array order, so in the mixed groups the rain layer is drawn first
	 * and the snow layer lands on top of it.
	 */
	private static final Settings[] SNOW_RAIN_LIGHT = new Settings[] { RAIN_0, SNOW_1 };
	private static final Settings[] SNOW_RAIN_MEDIUM = new Settings[] { RAIN_1, SNOW_2 };
	private static final Settings[] SNOW_RAIN_HARD = new Settings[] { RAIN_2, SNOW_3 };

	// Custom attributes
	private String type = "rain";
	/**
	 * Any value other than "light" or "hard", including null, gives medium.
	 */
	private String intensity = "medium";
	
	// Init Objects
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
	private Paint paint = null;
	private Paint alphaGradientPaint = null;

	private Thread refreshThread = null;
	private Particle[][] particles = null;
	/**
	 * Set by the refresh thread just before postInvalidate and cleared at the start of onDraw.
	 * This keeps at most one redraw request pending at a time.
	 */
	private boolean invalidated = false;

	private Bitmap[] bitmaps = null;
	/**
	 * Pixels per dp from the display metrics. Used to turn dp speeds and areas into pixels.
	 */
	private float density = 0;
	/**
	 * Full-size offscreen buffer that all particles are drawn into before the mask is applied.
	 * Null after destroy, which onDraw checks to stop drawing.
	 */
	private Bitmap renderingBitmap = null;
	private Canvas subCanvas = null;
	private Settings[] settings = null;
	/**
	 * Remembers that animation was requested, so onAttachedToWindow can restart the thread after a
	 * detach. Only pause clears it.
	 */
	private boolean doRunWhenAttached = false;

	public RainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before init, because init chooses the Settings from type and
		// intensity.
		parseAttibutes(attrs);
		init();
	}

	public RainView(Context context, String type, String intensity) {
		super(context);

		this.type = type;
		this.intensity = intensity;
	
		init();
	}
	
	public RainView(Context context) {
		this(context, "rain", "medium");
	}

	
	/******************************
	 * Getters
	 ******************************/
	private Settings[] getSettings(String type, String intensity) {
		
		// Intensity is tested first and type second; the string literals are the receivers, so
		// null arguments fall through to medium and rain. The arrays returned are shared static
		// instances.
		if ("light".equals(intensity)) {
			if ("snow".equals(type)) {
				return SNOW_LIGHT;
			} else if ("snowrain".equals(type)) {
				return SNOW_RAIN_LIGHT;
			} else {
				return RAIN_LIGHT;
			}
		} else if ("hard".equals(intensity)) {
			if ("snow".equals(type)) {
				return SNOW_HARD;
			} else if ("snowrain".equals(type)) {
				return SNOW_RAIN_HARD;
			} else {
				return RAIN_HARD;
			}			
		} else {	// Medium
			if ("snow".equals(type)) {
				return SNOW_MEDIUM;
			} else if ("snowrain".equals(type)) {
				return SNOW_RAIN_MEDIUM;
			} else {
				return RAIN_MEDIUM;
			}			
		}		
		
	}
	
	/**
	 * Reads raw attribute strings by namespace rather than through a styleable. A missing
	 * attribute leaves the field default in place.
	 */
	private void parseAttibutes(AttributeSet attrs) {
		
		// Type
		CharSequence chrsq = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon", "type");
		if (chrsq != null) {
			type = chrsq.toString();
		}
		
		// Intensity
		chrsq = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.ixdalio.meteocommon", "intensity");
		if (chrsq != null) {
			intensity = chrsq.toString();
		}		

	}
	
	/******************************
	 * Init
	 ******************************/
	private void init() {
		
		if (LOG) Log.i("IDMOBILE", this + ".init: type=" + type + " intensity=" + intensity);
		
		// Must come before the bitmaps array is sized, since that array has one slot per layer.
		settings = getSettings(type, intensity);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		paint.setShader(null);
		
		// Needed later by populate and getNewParticle to convert between dp and pixels.
		density = getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(1.0f);
		paint.setColor(Color.WHITE);
		
		// Registered at construction, so the first layout pass fills the particles once the view
		// has a size.
		setGlobalLayoutListener();
		
		bitmaps = new Bitmap[settings.length];
		
		Bitmap bitmap;
		for (int i=0 ; i<settings.length ; i++) {
			
			if (LOG) Log.i("IDMOBILE", this + ".init: i=" + i);
			
			// imageRatio is a percentage, so 6 becomes 0.06; a 200×200 px drawable then scales to
			// 12×12 px.
			float ratioImage = settings[i].imageRatio / 100;
	
			// The cast assumes each drawable resource is a bitmap drawable.
			bitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(settings[i].drawableResId))).getBitmap();
			bitmaps[i] = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratioImage), Math.round(bitmap.getHeight() * ratioImage), false);
		}		
		
		alphaGradientPaint = new Paint();
		// DST_IN keeps the pixels already drawn, scaled by the alpha of what is drawn over them.
		// This is what turns the gradient into a fade mask.
		alphaGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		alphaGradientPaint.setAntiAlias(false);
				
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The gradient runs from opaque at the top to fully transparent at the bottom. It spans
		// the full height, so it is rebuilt on every size change.
		alphaGradientPaint.setShader(new LinearGradient(0, 0, 0, h, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
		
		if (renderingBitmap != null) {
			renderingBitmap.recycle();
		}
		
		// A zero size only reports to analytics and creates no new buffer or particles.
		if (w > 0 && h > 0) {
			renderingBitmap = Bitmap.createBitmap(w, h, CONFIG);
			subCanvas = new Canvas(renderingBitmap);
			// The particles are spread again over the new size.
			populate();
		} else {
			if (LOG) Log.e("IDMOBILE", this + ".onSizeChanged: w=0 and h=0 oldw=" + oldw + " oldh=" + oldh);
			Analytics.getInstance(getContext()).onError(this + ".onSizeChanged: w=0 and h=0 oldw=" + oldw + " oldh=" + oldh);
		}
		
	}
	
	/******************************
	 * Grid
	 ******************************/
	private void setGlobalLayoutListener() {
		
		globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				// Runs only once, on the first layout, because particle positions depend on the
				// view size. A later resize populates again in onSizeChanged.
				removeOnGlobalLayoutListener();
				populate();
				
			}

		};			
			
		// The listener is added only while the observer is alive.
		ViewTreeObserver vto = getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(globalLayoutListener);
		}
		
	}
    
    @TargetApi(16)
	public void removeOnGlobalLayoutListener() {
		// Below API 16 only the older removeGlobalOnLayoutListener exists. The newer call is kept
		// in a separate TargetApi(16) method.
		if (Build.VERSION.SDK_INT < 16) {
			getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		} else {
			removeOnGlobalLayoutListener16(globalLayoutListener);
		}
		globalLayoutListener = null;
	}
    
    @TargetApi(16)
	public void removeOnGlobalLayoutListener16(ViewTreeObserver.OnGlobalLayoutListener listener) {
    	getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }	
    
	/**
	 * Rebuilds every layer's particles from scratch. Called on the first layout and on each
	 * non-zero size change.
	 */
	private void populate() {
		
		particles = new Particle[settings.length][];
				
		// Area in dp² is the pixel area divided by density². For example, 720×1280 px at density 2
		// gives 360×640 dp, which is 230400 dp².
		float dp2 = ( ((float) getWidth() * (float) getHeight()) / (density * density) );
		Particle particle;
		int particlesCount;
		
		if (LOG) Log.i("IDMOBILE", this + ".populate: areaDp2=" + dp2);
		
		for (int i=0 ; i<settings.length ; i++) {
			// With RAIN_2 at 32 per 25000 dp² over 230400 dp²: 9.216 × 32 = 294.9, which rounds to
			// 295 particles.
			particlesCount  = Math.round(dp2 * settings[i].particlesCountRatioPerDp2);
			
			if (LOG) Log.i("IDMOBILE", this + ".populate: i=" + i + " particlesCountRatioPerDp2=" + settings[i].particlesCountRatioPerDp2 + " count=" + particlesCount);
			
			Particle[] particlesTmp = new Particle[particlesCount]; 
			
			for (int k=0 ; k<particlesCount ; k++) {
				// 1st store in array
				particle = getNewParticle(settings[i]);				
				particlesTmp[k] = particle;			
			}
			
			particles[i] = particlesTmp;			
		}
			
	}
	
	private Particle getNewParticle(Settings settings) {
		Particle particle = new Particle();
		
		// alea lies in [1, 1 + ratio), so the variation only speeds particles up. For RAIN_2 at
		// density 2, speeds range from 800 to just under 960 px/s.
		float alea = settings.velocityMaxDeltaRatio * (float) Math.random() + 1; 
		particle.velocity = settings.velocityDpAvg * density * alea;

		// Calcul du startMilisec correspondant à cette position y initiale
		double tmpMilisec = 1000 * getHeight() / (double) particle.velocity;
		particle.startMilisec = System.currentTimeMillis() - Math.round(tmpMilisec * Math.random());
		
		// x initial
		particle.startX = Math.round(getWidth() * (float) Math.random());
		return particle;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {		
				
		if (renderingBitmap == null) {
			if (LOG) Log.e("IDMOBILE", this + ".onDraw: renderingBitmap is null (destroy() has been called)");
			return;
		}
		
		// Cleared before drawing, so the refresh thread can queue the next frame.
		invalidated = false;

		int width = canvas.getWidth();
		int height = canvas.getHeight();		
		
		if (width == 0 || height == 0) {
			if (LOG) Log.e("IDMOBILE", this + ".onDraw: invalid dimension, width=" + width + " height=" + height);
			return;
		}
		
		// The buffer is reused and cleared when the canvas size matches it; otherwise a new buffer
		// of the canvas size replaces it.
		if (width == renderingBitmap.getWidth() && height == renderingBitmap.getHeight()) {
			// Clear 
			subCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);			
		} else {
			renderingBitmap = Bitmap.createBitmap(width, height, CONFIG);
			subCanvas = new Canvas(renderingBitmap);
		}
		
		// One timestamp for the whole frame keeps all particles in step.
		long now = System.currentTimeMillis();			
		
		// Parcours des settings
		for (int i=0 ; i<settings.length ; i++) {
			// Parcours des particules
			for (int k=0 ; k<particles[i].length ; k++) {
				drawParticle(subCanvas, particles[i][k], bitmaps[i], now);				
			}						
		}	
	
		// Applied after all layers are drawn, so the fade covers every particle at once.
		subCanvas.drawRect(0, 0, width, height, alphaGradientPaint);
		
		// Finally --> Paste rendering canvas
		canvas.drawBitmap(renderingBitmap, 0, 0, null);
	
	}
		
	/**
	 * y is the distance fallen modulo the height, so particles wrap back to the top. After 3000 ms
	 * at 800 px/s the particle has fallen 2400 px; modulo 1280 that puts it at y = 1120.
	 */
	private void drawParticle(Canvas canvas, Particle particle, Bitmap bitmap, long now) {
							
		// Y
		float y = ( ( (now - particle.startMilisec) * particle.velocity ) / 1000 ) % getHeight();
		
		// Geometry
		int bitmapWidthDiv2 = Math.round((float) bitmap.getWidth() / 2.0f);
		int bitmapHeightDiv2 = Math.round((float) bitmap.getHeight() / 2.0f);
			
		// Particule
		canvas.drawBitmap(bitmap, (particle.startX - bitmapWidthDiv2), (y - bitmapHeightDiv2), paint);
		
		// Vitesse : Droite sur 2 px de large
		int paintWidth = 1;
		// Stretches the whole bitmap into a 2×2 px rectangle at the same point, drawn with no
		// paint.
		canvas.drawBitmap(bitmap, null, new Rect(particle.startX - paintWidth, (int)y -1, particle.startX + paintWidth, (int)y + 1), null);
		
	}
	
	public void resume() {
		
		if (LOG) Log.i("IDMOBILE", this + ".resume: refreshThread=" + refreshThread);
		
		// Set before the thread check, so a later reattach restarts the animation even if a thread
		// was already running.
		doRunWhenAttached = true;
	
		// Guards against starting a second thread. After pause, the old thread may still be
		// sleeping when resume creates a new one; it ends when it wakes, as the field no longer
		// holds it.
		if (refreshThread == null) {
			
			refreshThread = new Thread(new Runnable() {

				@Override
				public void run() {
					
					if (LOG) Log.i("IDMOBILE", RainView.this + ".resume.run: refreshThread=" + refreshThread);
					
					// The thread stops when pause, detach or destroy sets refreshThread to null
					// (or a later resume to another thread), or when it is interrupted. Stopping is
					// checked only after each sleep, so one more postInvalidate can follow.
					while(refreshThread == Thread.currentThread()) {
						
						try {
							Thread.sleep(REFRESH_INTERVAL_MILISEC);
							// Skips posting while the previous request has not yet reached onDraw.
							if (!invalidated) {
								invalidated = true;
								// postInvalidate is used because this runs off the UI thread.
								postInvalidate();
							}
						}
						catch (InterruptedException e) {
							
							if (LOG) Log.e("IDMOBILE", RainView.this + ".resume.run: InterruptedException while sleeping", e);
							
							// Stop Loop
							refreshThread = null;
						}
						
					}
					
					if (LOG) Log.d("IDMOBILE", RainView.this + ".resume.run: end of loop");
					
				}
			
			});
			
			refreshThread.start();
			
		}
		
	}
	
	public void pause() {
		
		if (LOG) Log.i("IDMOBILE", this + ".pause: refreshThread=" + refreshThread);
		
		doRunWhenAttached = false;
		// Clearing the field is the stop signal. The thread notices it after its current sleep.
		refreshThread = null;
		
	}
	
	public void startAnimations() {
		
		if (LOG) Log.i("IDMOBILE", this + ".startAnimations");
		
		// Same effect as resume.
		resume();
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
				
		// Restarts only if resume was called and pause has not been called since.
		if (doRunWhenAttached) {
			
			resume();
		}			
		
	}

	@Override
	protected void onDetachedFromWindow() {
		
		if (LOG) Log.i("IDMOBILE", this + ".onDetachedFromWindow");
		
		// Stop Loop
    	refreshThread = null;
    	
		super.onDetachedFromWindow();		    	
    }
	
	/******************************
	 * Destruction
	 ******************************/
	public void destroy() {
		
		if (LOG) Log.i("IDMOBILE", this + ".destroy: refreshThread=" + refreshThread);
		
		// Stop Loop
		refreshThread = null;
		invalidated = false;
		
		// Removes the layout listener as well, for when the first layout never happened.
		removeOnGlobalLayoutListener();
		
		paint = null;
		alphaGradientPaint = null;
		particles = null;
		
		if (bitmaps != null) {
			for (int i=0 ; i<bitmaps.length ; i++) {
				if (bitmaps[i] != null) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}				
			}
			
			bitmaps = null;
		}
		
		// With renderingBitmap null, any later onDraw returns at once.
		if (renderingBitmap != null) {
			renderingBitmap.recycle();
			renderingBitmap = null;
		}
		
		subCanvas = null;
		settings = null;		
		
	} 
	
	@Override
	public String toString() {
		// Class name plus identity hash; this is how the view appears in its log messages.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
	
	/******************************
	 * Classes
	 ******************************/
	private static class Particle {
	
		/**
		 * Wall-clock time at which the particle was at y = 0. Its y is derived from this on every
		 * frame.
		 */
		private long startMilisec;
		private int startX;
		
		/**
		 * Pixels per second, already multiplied by the display density.
		 */
		private float velocity;
		
	}
	
	/**
	 * One layer's configuration: which bitmap, how many particles, how fast, and at what scale.
	 */
	private static class Settings {
		
		private int drawableResId;
		private float particlesCountRatioPerDp2;
		private float velocityDpAvg;
		private float velocityMaxDeltaRatio;
		private float imageRatio;
		
		public Settings(int drawableResId, float particlesCountPer25000Dp2, float velocityDpAvg, float velocityMaxDeltaRatio, float imageRatio) {
			this.drawableResId = drawableResId;
			// Stored per dp²; for example, 32 becomes 0.00128.
			this.particlesCountRatioPerDp2 = particlesCountPer25000Dp2 / 25000f;
			this.velocityDpAvg = velocityDpAvg;
			// Fraction added on top of the average speed, so speeds range from the average up to
			// average × (1 + ratio).
			this.velocityMaxDeltaRatio = velocityMaxDeltaRatio;
			// Percentage of the drawable's original size.
			this.imageRatio = imageRatio;
		}
		
	}
	
}
