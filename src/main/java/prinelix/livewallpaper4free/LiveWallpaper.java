/*
 * Runs an Android live wallpaper whose engine draws an animated winter scene at about 25 frames
 * per second. The scene has a sky gradient and stars that follow the time of day, a sun and moon
 * on circular paths, a foreground sprite, chimney smoke, falling snow, and a drag-steered sprite
 * that drops gifts. drawFrame locks the surface canvas and calls pintarWallpaper, which draws the
 * background group in pintarFondo (smoke, gifts and pintaSanta included) and then the snow, before
 * reposting itself through the Handler while visible. The draw helpers all go through the shared
 * engineCanvas, the Sprites array (indexed by the Grafico_ constants) and the FiltroSprite paint,
 * whose alpha callers set and reset. Preference changes are copied into fields, and touches move
 * the drawn sprite and toggle music.
 */
package prinelix.livewallpaper4free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Date;

/**
 * The service only hands out engines; its own onCreate and onDestroy just delegate to the
 * superclass.
 */
public class LiveWallpaper extends WallpaperService {

	/**
	 * Name of the preferences file the engine reads in its constructor and listens to for changes.
	 */
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine built here decodes every sprite bitmap and allocates its own particle pools
		// in its constructor.
		return new TestPatternEngine();
	}

	/**
	 * Holds all scene state, and listens for preference changes so that new settings apply without
	 * recreating the engine.
	 */
	class TestPatternEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		// Constantes usadas para identificar gráficos.
		public static final int Grafico_casitas 	= 0;
		public static final int Grafico_sol 		= 1;
		public static final int Grafico_luna 		= 2;
		public static final int Grafico_nieve 		= 3;
		/**
		 * Indices 4 and 5 hold the other two snow shapes, so Grafico_nieve + snowShape (0..2)
		 * selects 3, 4 or 5.
		 */
		public static final int Grafico_santa 		= 6;
		
		public static final int Grafico_humo 		= 10;
		public static final int Grafico_star 		= 11;
		/**
		 * Indices 13 to 15 hold further gift images; pintaParticulasGift picks n % 4 +
		 * Grafico_gift, which gives 12..15.
		 */
		public static final int Grafico_gift 		= 12;

		// Posiciones de anclaje para drawSprite
		public static final int POS_UP_LEFT 		= 0;
		/**
		 * POS_UP_LEFT matches no case in the anchored drawSprite, so it draws with the given point
		 * as the top-left corner.
		 */
		public static final int POS_UP_RIGHT 		= 1;
		public static final int POS_DOWN_LEFT 		= 2;
		public static final int POS_DOWN_RIGHT 		= 3;
		public static final int POS_CENTER 			= 4;
		public static final int POS_UP_CENTER 		= 5;
		public static final int POS_DOWN_CENTER 	= 6;

		/**
		 * Created on the thread that builds the engine, so mDrawPattern and every frame run on
		 * that thread.
		 */
		private final Handler 	mHandler 		= new Handler();
		/**
		 * drawFrame reposts this runnable, which forms the render loop.
		 */
		private final Runnable 	mDrawPattern 	= new Runnable() { public void run() { drawFrame(); } };
		/**
		 * While false, drawFrame still draws once but does not schedule the next frame.
		 */
		private boolean mVisible;
		
		private boolean 		mHorizontal 	= false;
		private MediaPlayer 	mPlayer;

		/**
		 * Holds raw resource ids indexed from 1; loadMusic fills slots 1 and 2.
		 */
		private int[] 			Music 			= new int[5];
		private boolean 		musicplaying 	= false;
		/**
		 * Alternates between 0 and 1, and playMusic receives nMusic + 1, so track 1 or 2 is
		 * played.
		 */
		private int 			nMusic 			= 0;

		/**
		 * nowTiempo holds the milliseconds at the current frame; contadorCiclos counts frames and
		 * drives star twinkle, smoke every second frame and the sway of the drawn sprite.
		 */
		long nowTiempo = 0, lastTiempo = 0, efectoTiempo = 0,contadorCiclos = 0;
		/**
		 * Time of day scaled so that each hour spans 1000 units, 0 to about 24000.
		 */
		int horaDelDia1000 = 0;
		/**
		 * Placeholder sizes until initFrameParams reads the display metrics in onSurfaceChanged.
		 */
		int AnchoDevice=100,AltoDevice=100, MaxDevice=100;
		private Boolean primeraVezYActualiza = true;
        private int repiteEfecto[] = {3,1,4,1};

        private String cantidadNieve 	= "low";
        private String cantidadViento 	= "low";
        private String tipoNieve 		= "0";
        private Boolean haveMusic 		= false;
        private Boolean diaNocheReal 	= true;

        private Boolean smoke 			= true;
        private Boolean gifts 			= true;
        private Boolean stars 			= true;

        /**
         * Offset added to Grafico_nieve to choose the snow sprite.
         */
        private int snowShape 			= 0;

        /**
         * Total drag distance since the last ACTION_DOWN; below 15 on release the touch counts as
         * a tap.
         */
        private int activarMusica 		= 0;
        private float lastX = 0, lastY = 0;
        /**
         * User offset of the drawn sprite, clamped to ±300 in onTouchEvent and pulled 3 pixels
         * toward zero each frame in pintaSanta.
         */
        private float desplaSantaX = 0, desplaSantaY = 0;

        /**
         * Accumulator for gift launches: each time it passes 1000, pintaSanta releases one gift
         * and subtracts 1000.
         */
        private int frecuenciaLanzaRegalo = 0;
        
        /**
         * Passed as inTargetDensity, so decoded bitmaps are scaled to this density whatever the
         * device density.
         */
        private int EngineInDensity = 240;
        /**
         * Slots 0 to 15 are filled by the constructor; MaxSprites is a compile-time constant, so
         * using it above its declaration is allowed.
         */
        private Bitmap[] 		Sprites 				= new Bitmap[MaxSprites];
		/**
		 * Launcher page offset from onOffsetsChanged, used for the parallax shift MiXdesp.
		 */
		private float 			MiXOffset 				= 0.0f;
		private int 			MiXdesp 				= 0;
		/**
		 * Multiplier for horizontal motion of snow and smoke, set from the wind preference (0.12,
		 * 0.4 or 1.0).
		 */
		private float 			fuerzaViento 			= 0.5f;
		/**
		 * Sum of three sines recomputed each frame, so it stays between -3 and 3.
		 */
		private float 			vientoNieve 			= 0.0f;
        
		/**
		 * Star arrays are sized MaxSprites but looped up to MAXIMO_ESTRELLAS, so they must stay at
		 * least that long.
		 */
		private int StarsX[] 			= new int[MaxSprites];
		private int StarsY[] 			= new int[MaxSprites];
		private float StarsSize[] 		= new float[MaxSprites];
		private static final int MaxSprites 			= 100;
	    /**
	     * Fixed pools preallocated in the constructor; a slot is live while its creada flag is
	     * true, and free slots are reused instead of allocating per frame.
	     */
	    Particula[] particula 			= new Particula[MAXIMO_PARTICULAS];
	    Particula[] particulaHumo 		= new Particula[MAXIMO_PARTICULAS2];
	    Particula[] particulaGift 		= new Particula[MAXIMO_PARTICULAS2];
	    /**
	     * Number of snow slots in use, from 20 up to MAXIMO_PARTICULAS; slots above it are neither
	     * spawned, moved nor drawn.
	     */
	    private int  numeroParticulasActual 		= MAXIMO_PARTICULAS;
	    
		/**
		 * Set by drawFrame only for the duration of pintarWallpaper; every draw helper writes to
		 * it, so they must not be called outside a frame.
		 */
		public Canvas 			engineCanvas;
	    /**
	     * Shared by every draw3DSpriteTr call, which works only because all drawing runs on the
	     * handler thread.
	     */
	    Camera 					mCamera = new Camera();
	    Matrix 					mMatrix = new Matrix();
	    GradientDrawable 		mGradient;
	    
		private Paint MiColor = new Paint();
		{
			MiColor.setAntiAlias(true);
			MiColor.setTextSize(10);
			MiColor.setARGB(255, 255, 255, 255); // Blanco
		}
		/**
		 * Single paint for every sprite draw; a setAlpha call affects all later sprites until it
		 * is set back to 255.
		 */
		private Paint FiltroSprite = new Paint(); 
		{	
			FiltroSprite.setAntiAlias(true);
			FiltroSprite.setARGB(255, 255, 255, 255); // Blanco para .drawSprite
		}
		  
		/**
		 * Order matters: sprites and pools must exist before the first frame, and the final
		 * onSharedPreferenceChanged call with a null key applies the stored settings right away.
		 */
		TestPatternEngine() {
			super();

			loadSprite(Grafico_casitas, R.drawable.casitas2);
			loadSprite(Grafico_sol, 	R.drawable.sol2);
			loadSprite(Grafico_luna, 	R.drawable.luna3);
			loadSprite(Grafico_nieve, 	R.drawable.nieve2);
			loadSprite(4, R.drawable.nieve3);
			loadSprite(5, R.drawable.nieve4);
			loadSprite(Grafico_santa, R.drawable.globo3);
			
			loadSprite(Grafico_humo, R.drawable.particulahumo3);
			loadSprite(Grafico_star, R.drawable.star3);
			loadSprite(Grafico_gift, R.drawable.gift1);
			loadSprite(13, R.drawable.gift2);
			loadSprite(14, R.drawable.gift3);
			loadSprite(15, R.drawable.gift4);

			loadMusic(1, R.raw.jingle);  // los índices de música empiezan en 1
			loadMusic(2, R.raw.we);
	        
			int aux = 0;
			for (aux=0; aux < MAXIMO_PARTICULAS; aux++){
	        	particula[aux] = new Particula();
	        }
			for (aux=0; aux < MAXIMO_PARTICULAS2; aux++){
	        	particulaHumo[aux] = new Particula();
	        	particulaGift[aux] = new Particula();
	        }
	        
		    mPreferences = LiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		    mPreferences.registerOnSharedPreferenceChangeListener(this);
		    onSharedPreferenceChanged(mPreferences, null);
		}

	    private SharedPreferences mPreferences;

	/**
	 * Ignores the key and re-reads every setting. Strings that match none of the known values fall
	 * to the else branches: "high" or anything unknown gives the full snow pool, shape 2 and wind
	 * 1.0.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		cantidadNieve = prefs.getString("livewallpaper_nieve", "average");
		
		// compareToIgnoreCase returning 0 means equal ignoring case, so "LOW" also selects 20
		// flakes.
		if (cantidadNieve.compareToIgnoreCase("low") == 0) {
			numeroParticulasActual = 20;
		} else if (cantidadNieve.compareToIgnoreCase("average") == 0) {
			numeroParticulasActual = 50;
		} else {
			numeroParticulasActual = MAXIMO_PARTICULAS;
		}

		tipoNieve = prefs.getString("livewallpaper_nieve2", "1");

		if (tipoNieve.compareToIgnoreCase("1") == 0) {
			snowShape = 0;
		} else if (tipoNieve.compareToIgnoreCase("2") == 0) {
			snowShape = 1;
		} else {
			snowShape = 2;
		}
		
		cantidadViento = prefs.getString("livewallpaper_viento", "average");

		if (cantidadViento.compareToIgnoreCase("low") == 0) {
			fuerzaViento = 0.12f;
		} else if (cantidadViento.compareToIgnoreCase("average") == 0) {
			fuerzaViento = 0.4f;
		} else {
			fuerzaViento = 1.0f;
		}


		// The booleans are inverted: a missing or false key turns the feature on, and a stored
		// true turns it off.
		haveMusic = !prefs.getBoolean("livewallpaper_music", false);
		diaNocheReal = !prefs.getBoolean("livewallpaper_real", false);
		gifts = !prefs.getBoolean("livewallpaper_gifts", false);
		smoke = !prefs.getBoolean("livewallpaper_smoke", false);
		stars = !prefs.getBoolean("livewallpaper_stars", false);
		
		
		primeraVezYActualiza = true;

		// Music is stopped on every settings change because haveMusic may just have been turned
		// off.
		if (musicplaying) { stopMusic();	}

	}
	
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, the system does not deliver onTouchEvent.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregistering and removing the pending runnable ensures no frame or settings
			// callback reaches a destroyed engine.
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Any visibility change stops the music; becoming visible calls drawFrame, which
			// restarts the loop.
			if (musicplaying) { stopMusic();	}
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Sizes and star positions must be set before the first frame on the new surface.
			initFrameParams();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible as well as removing callbacks keeps a drawFrame already in
			// progress from reposting itself.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}
		
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// Redraws at once so the parallax follows the swipe without waiting for the next scheduled
		// frame.
		MiXOffset = xOffset;
		drawFrame();
	}
	
	public static final int MAXIMO_PARTICULAS = 100;
	/**
	 * Shared by the smoke and gift pools, which both hold 40 slots.
	 */
	public static final int MAXIMO_PARTICULAS2 = 40;
	public static final int MAXIMO_ESTRELLAS = 100;

	/**
	 * Pooled particle: tiempo is its age in frames, sizeH its base scale, and giro and vgiro its
	 * rotation in degrees and rotation per frame.
	 */
	private class Particula{  
		  float x,y,vx,vy; //posicion x,y, velocidad en x, velocidad en y
		  float sizeH;
		  int tiempo;
		  float giro,vgiro;		  
		  boolean creada = false;
		  
	      public Particula(){
	      }
	}
	
	/**
	 * Separates taps from drags. A drag moves the sprite and feeds the gift counter: a 10 px
	 * horizontal move adds 10 to activarMusica and 500 to frecuenciaLanzaRegalo. A release with
	 * under 15 px of total movement inside the central 60% box toggles music when it is enabled.
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {

		//posición del toque
		final float x = event.getX();
		final float y = event.getY();
        
		// zona central (del 20% al 80%) que activa la música
		final float startx = 0.2f * AnchoDevice;
		final float endx = 0.8f * AnchoDevice;  
		
		final float starty = 0.2f * AltoDevice;
		final float endy = 0.8f * AltoDevice;  

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			activarMusica  =  0;
			
			lastX = x;
			lastY = y;
			
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	
			// Manhattan distance since the previous event, truncated to an int.
			int Disp = (int)(Math.abs(x-lastX)+Math.abs(y-lastY));
			activarMusica  +=  Disp;
			
			desplaSantaX += x-lastX;
			desplaSantaY += y-lastY;

			// The factor 50 makes drags launch gifts fast: 20 px of movement adds 1000, one
			// launch's worth.
			frecuenciaLanzaRegalo += (int)(Math.abs(x-lastX)*50);
			frecuenciaLanzaRegalo += (int)(Math.abs(y-lastY)*50);
			
			// The clamp keeps the sprite within 300 px of its rest position on each axis.
			if (desplaSantaX > 300) { desplaSantaX = 300; }
			else if (desplaSantaX < -300) { desplaSantaX = -300; }

			if (desplaSantaY > 300) { desplaSantaY = 300; }
			else if (desplaSantaY < -300) { desplaSantaY = -300; }

			lastX = x;
			lastY = y;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	//Play o pause de la musica
        	if (activarMusica < 15) { 

    			if ((haveMusic) && (x > startx) && (x < endx) && (y > starty) &&(y < endy)){
    				
    				if (musicplaying) { 
    					stopMusic(); 
    				} else{
    					// Starting from nMusic 0, the first tap plays track 2, the next play uses
    					// track 1, and so on alternately.
    					nMusic = (nMusic + 1) % 2;
    					playMusic((nMusic + 1 ),false,255);
    					
    				}
    				
    			}
        	}
        }
        
        // Lets the base Engine handle the event as well.
        super.onTouchEvent(event);
    	
	}
	
	/**
	 * lockCanvas may return null when the surface is not ready, in which case nothing is drawn.
	 * The unlock sits in finally so the canvas is posted even if painting throws. Exceptions from
	 * posting are only printed.
	 */
	void drawFrame() {
		final SurfaceHolder holder = getSurfaceHolder();

		engineCanvas = null;
		try {
			engineCanvas = holder.lockCanvas(); // Obtenemos el Canvas
			if (engineCanvas != null) {
				pintarWallpaper(engineCanvas);
			}
		} finally {
			try
			{
			if (engineCanvas != null) {
				holder.unlockCanvasAndPost(engineCanvas); // Liberamos el Canvas del Holder
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// drawFrame is called from several callbacks, so any pending frame is removed before
		// posting a new one; otherwise loops would stack and the frame rate would multiply. 1000 /
		// 25 gives a 40 ms delay.
		mHandler.removeCallbacks(mDrawPattern);
		if (mVisible) {
			mHandler.postDelayed(mDrawPattern, 1000 / 25);
		}
	}
	
	/**
	 * Painting order sets the layering: pintarFondo draws the sky, stars, sun, moon, houses,
	 * smoke, gifts and sprite, and the snow is drawn last, on top.
	 */
	void pintarWallpaper(Canvas c) {
		
		lastTiempo = nowTiempo;
		nowTiempo = System.currentTimeMillis();
		contadorCiclos ++ ;

		if (diaNocheReal) {

			//ahora ya tenemos la hora del dia
			Date tmpDate = new Date();
			// Example: 13:30:45 gives 13000 + 510 + 15 = 13525.
			horaDelDia1000 =  tmpDate.getHours() * 1000;
			horaDelDia1000 += tmpDate.getMinutes() * 17;
			horaDelDia1000 += tmpDate.getSeconds() / 3;
		} else{
			// Simulated day: 24000 units pass in 240,000 ms, so a full day-night cycle takes four
			// minutes.
			horaDelDia1000 = (int) ((nowTiempo / 10) % 24000);
		}
		c.save();

		if (( nowTiempo > efectoTiempo + 6000 ) || ( primeraVezYActualiza)) {
			primeraVezYActualiza = false;
		}

		//calcular el desplazamiento.
		MiXdesp = -(int)((MiXOffset-0.5f) * AnchoDevice / 5.0f);
		
		// Parallax example at width 480: an offset of 0 gives MiXdesp = 48, 0.5 gives 0 and 1
		// gives -48; in landscape the shift is forced to 0.
		if (AnchoDevice > AltoDevice){
			//APAISANDO -- no desplazamos el fondo, .
			MiXdesp = 0;
		}
		
		//movimiento del viento debido a los movimientos del mundo --desempate caos
		double nowT = nowTiempo;
		// The three slow sines give a gust that wanders between -3 and 3; the slowest term repeats
		// about every 12.6 seconds.
		vientoNieve = 0.0f;
		vientoNieve += (float) Math.sin(0.0011f * nowT);
		vientoNieve += (float) Math.sin(0.0007f * nowT);
		vientoNieve += (float) Math.sin(0.0005f * nowT); //"aleatorios"		
		
		pintarFondo(c);
		
		// At most one flake is born per frame, so the pool fills gradually after start or after
		// the snow amount is raised.
		creaUnaParticula();
		mueveParticulas( );
		pintaParticulas(c);
		
		c.restore();
		
	}

	/**
	 * Scales against a 480-px-wide layout (times 0.6 in landscape). The sprite rests at 70% of the
	 * width and 30% of the height, shifted by the user offset and a wobble. It sways with an angle
	 * that grows with the offset, and it may release a gift.
	 */
	void pintaSanta (Canvas c) {
		
		double escalado = AnchoDevice / 480.0;
		
		if (AnchoDevice > AltoDevice) {
			//APAISANDO -- no desplazamos el fondo, .
			escalado *=  0.6f;
		}

		// Values within ±3 are left as they are, so the offset settles near zero rather than at
		// exactly zero.
		if (desplaSantaX > 3) { desplaSantaX -= 3; }
		else if (desplaSantaX < -3) { desplaSantaX += 3; }

		if (desplaSantaY > 3) { desplaSantaY -= 3; }
		else if (desplaSantaY < -3) { desplaSantaY += 3; }
		
		int x = AnchoDevice * 7 / 10 + (int)desplaSantaX;
		int y = AltoDevice * 3 / 10 + (int)desplaSantaY;
		
		double nowT = nowTiempo / 5.0;
		
		double yy = 0;
		// Four sines of unrelated frequencies sum to a non-repeating wobble within ±4, so yy stays
		// within ±60 × escalado px and xx within ±120 × escalado px.
		yy +=  Math.sin(0.0010f * nowT); 
		yy +=  Math.sin(0.0017f * nowT); 
		yy +=  Math.sin(0.0021f * nowT); 
		yy +=  Math.sin(0.0037f * nowT); 
		
		yy =  yy * escalado * 15.0; 

		double xx = 0;
		xx +=  Math.sin(0.0009f * nowT); 
		xx +=  Math.sin(0.0013f * nowT); 
		xx +=  Math.sin(0.0023f * nowT); 
		xx +=  Math.sin(0.0041f * nowT); 
		
		xx =  xx * escalado * 30.0; 
		
		x += (int)xx;
		y += (int)yy;
		
		// Example: an offset of 150 on x alone adds 10 degrees of sway; the cap limits the extra
		// to 15, for at most 19 degrees.
		float rotaExtra = (Math.abs(desplaSantaX / 15.0f) + Math.abs(desplaSantaY / 15.0f));
		if (rotaExtra > 15.0f) { rotaExtra = 15.0f; }

		// sin(0.2 × frame) repeats about every 31 frames, about 1.26 s at 25 fps.
		float giro = (float) ((4.0f + rotaExtra) * Math.sin(0.20f * (double) contadorCiclos));
		
		draw3DSpriteTr(Grafico_santa, x, y, 0, 0, giro, (float)escalado, (float)escalado, 0.5f, 0.30f);

		if (gifts) {
			// Each frame adds at least 5, so with no touches a gift falls about every 200 frames
			// (8 s); larger offsets speed this up.
			frecuenciaLanzaRegalo += (5.0f +  Math.abs(desplaSantaX) + Math.abs(desplaSantaY));
			
			if (frecuenciaLanzaRegalo > 1000) {
				frecuenciaLanzaRegalo -= 1000;
				// Only 1000 is subtracted per frame, so a backlog from fast drags is released one
				// gift per frame; the cap of 10000 bounds that backlog.
				if (frecuenciaLanzaRegalo > 10000) {
					frecuenciaLanzaRegalo = 10000;
				}
				// Gifts start 300 × escalado px below the sprite's reference point.
				y = (int)(y + 300.0 * escalado);
				creaUnaParticulaGift(x, y);
			}
		}
		
		
	}
	
	/**
	 * Fills only the first free slot below numeroParticulasActual, with vx in [-1, 1) and vy in
	 * [4, 10), starting just above the top edge.
	 */
	void creaUnaParticula(){
		for(int n=0;n<numeroParticulasActual;n++)	{
			if(!particula[n].creada)	{
				//nacen por encima de la parte superior de la pantalla
				particula[n].x = (float)Math.random() * (AnchoDevice);
				particula[n].y = -10;

			    	//velocidad aleatoria para las particulas hacia abajo
				    particula[n].vx = (float)Math.random() *  (2) -1f;
				    particula[n].vy = (float)Math.random() *  (6) + 4f;

				particula[n].creada = true;
				break;
			}
		}
	}		
	
	void mueveParticulas(){ 
		 /* se calcula el movimiento , si han salido de la imagen, las elimina. */
		for(int n=0;n<numeroParticulasActual;n++)	{ 
			if(particula[n].creada)	 { 
				// The wind term is scaled by vy, so faster and larger flakes drift further
				// sideways.
				particula[n].x = particula[n].x + particula[n].vx * fuerzaViento;
				particula[n].y = particula[n].y + particula[n].vy;
				//simulamos el viento sobre la nieve
				particula[n].x +=  vientoNieve * particula[n].vy  * fuerzaViento;
				
				// Horizontal wraparound: at width 480, a flake at x = -6 moves to 494 and
				// re-enters from the right.
				if (particula[n].x < -5)	{
					particula[n].x = particula[n].x + (AnchoDevice + 20);
				} else if (particula[n].x > AnchoDevice + 5) {
					particula[n].x = particula[n].x - (AnchoDevice + 20);
				}
				
				// Flakes are freed only below the bottom edge; freed slots are then reused by
				// creaUnaParticula.
				if  (particula[n].y > AltoDevice + 10)  
				{ 
					particula[n].creada = false; 
				} 
			} 
		}
	}
	
	void pintaParticulas(Canvas c)
	{
		/* se dibujan las particulas */
		int n;
		for(n=0;n<numeroParticulasActual;n++)
		{
			if(particula[n].creada)
			{
				// Scale follows vy, so faster flakes look nearer: 0.2 to 0.5. The rotation 17 × n
				// is fixed per slot.
				float escala = 0.05f * particula[n].vy;
				draw3DSpriteTr(Grafico_nieve+snowShape, (int)particula[n].x, (int)particula[n].y, 0, 0, 17 * n, escala,escala,0.5f,0.5f);
			}
		}
	}
	
	
	
	/**
	 * Spawns one smoke puff per call at (-138, -154) in 480-px layout units from the bottom
	 * centre. x is stored relative to the screen centre, which pintaParticulasHumo adds back along
	 * with MiXdesp.
	 */
	void creaUnaParticulaHumo()
	{
		for(int n=0;n<MAXIMO_PARTICULAS2;n++)	{
		
			if(!particulaHumo[n].creada)
			{   	    		
	    		//nacen en la chimenea
	    		particulaHumo[n].tiempo = 0;
	    		float escalaSprite = (AnchoDevice / 480.0f);
	    		if (AnchoDevice > AltoDevice){
					//APAISANDO -- no desplazamos el fondo, .
	    			escalaSprite *=  0.6f;
					}
	    		
	    		particulaHumo[n].sizeH = 0.8f * escalaSprite;
	    		
		    		float x = -138, y = -154; 
		    		x = x * escalaSprite;
		    		y = y * escalaSprite;
		    		y += AltoDevice;
		    				    		
		    	    particulaHumo[n].x = x;
		    	    particulaHumo[n].y = y;
		    	    
		    	    // vx lies within ±1.5 × scale and vy between -2 and -5 × scale, so puffs rise
		    	    // with a slight spread.
		    	    particulaHumo[n].vx = (float)(Math.random() * (3.0f) - 3.0f / 2.0f) * escalaSprite;
		    	    particulaHumo[n].vy = -(float)(Math.random() * (3.0f) + 2.0f) * escalaSprite;
			    	    
	    	    particulaHumo[n].creada = true;
	    	    break;
			}
		}
	}

	
	void mueveParticulasHumo(){ 
		 /* se calcula el movimiento , si han salido de la pantalla, las elimina. */
		for(int n=0;n<MAXIMO_PARTICULAS2;n++)	{ 
			if(particulaHumo[n].creada)	 { 
				particulaHumo[n].x = particulaHumo[n].x + particulaHumo[n].vx * fuerzaViento;
				particulaHumo[n].y = particulaHumo[n].y + particulaHumo[n].vy;
				// Unlike snow, smoke drifts with the gust without being scaled by its speed.
				particulaHumo[n].x +=  vientoNieve * fuerzaViento;
							
				particulaHumo[n].tiempo ++ ;		
				// A puff lives 41 frames; since one is spawned every other frame, about 21 of the
				// 40 slots are in use.
				if  (particulaHumo[n].tiempo > 40)  
				{ 
					particulaHumo[n].creada = false; 
				} 
			} 
		}
	}
	
	void pintaParticulasHumo(Canvas c)
	{
		/* se dibujan las particulas */
		int n;
		for(n=0;n<MAXIMO_PARTICULAS2;n++)
		{
			if(particulaHumo[n].creada)
			{
				float tamaño  = particulaHumo[n].sizeH;
				
				// Growth and fade follow age: at tiempo 0 the size is 0.9 × sizeH at alpha 210,
				// and at tiempo 40 it is 4.9 × sizeH at alpha 10.
				tamaño  = tamaño * (0.90f +  0.10f * particulaHumo[n].tiempo   );
				
				setAlpha(210 - particulaHumo[n].tiempo * 5);
          		
				int i = (int)particulaHumo[n].x +  AnchoDevice / 2;

				// The x scale is half the y scale, which makes each puff a tall oval.
				draw3DSpriteTr(Grafico_humo, MiXdesp + i , (int)particulaHumo[n].y ,0 ,0 , 0,  0.5f * tamaño, tamaño, 0.5f, 0.5f);
			
            }
		}
		setAlpha(255);
	}
	
	
	/**
	 * vx falls within ±10 × scale and vy between 2 and -8, so most gifts first rise.
	 * mueveParticulasGift then adds 1.5 per frame as gravity, with a random spin of ±10 degrees
	 * per frame.
	 */
	void creaUnaParticulaGift(float xx, float yy){
		for(int n=0;n<MAXIMO_PARTICULAS2;n++)	{
		
			if(!particulaGift[n].creada)	{   	    		
	    		//nacen en la posicion indicada
	    		particulaGift[n].tiempo = 0;
	    		float escalaSprite = (AnchoDevice / 480.0f);
	    		if (AnchoDevice > AltoDevice){
					//APAISANDO -- no desplazamos el fondo, .
	    			escalaSprite *=  0.6f;
					}
	    		
	    		particulaGift[n].sizeH = escalaSprite;
	    		
		    	    particulaGift[n].x = xx;  
		    	    particulaGift[n].y = yy; 
		    	    
		    	    particulaGift[n].vx = (float)(Math.random() * (20.0f) - 10.0f) * escalaSprite;
		    	    particulaGift[n].vy = 2.0f - (float)(Math.random() * 10.0f);
		    	    particulaGift[n].giro = -(float)( Math.random() * 360.0);
		    	    particulaGift[n].vgiro = (float)((Math.random() * (20.0f) - 10.0f)  );
			    	    
	    	    particulaGift[n].creada = true;
	    	    break;
			}
		}
	}
	
	void mueveParticulasGift(){ 
		 /* se calcula el movimiento , si han salido de la pantalla, las elimina. */
		for(int n=0;n<MAXIMO_PARTICULAS2;n++)	{ 
			if(particulaGift[n].creada)	 { 
				particulaGift[n].x = particulaGift[n].x + particulaGift[n].vx;
				particulaGift[n].y = particulaGift[n].y + particulaGift[n].vy;
				particulaGift[n].vy += 1.50f;
				particulaGift[n].giro += particulaGift[n].vgiro;
				
				particulaGift[n].tiempo ++ ;		
				// Gifts are freed only after falling 20 px below the bottom edge; they can leave
				// the sides freely.
				if  ((particulaGift[n].y > AltoDevice + 20) )  
				{ 
					particulaGift[n].creada = false; 
				} 
				
			} 
		}
	}
	
	void pintaParticulasGift(Canvas c)
	{
		/* se dibujan las particulas */
		int n;
		for(n=0;n<MAXIMO_PARTICULAS2;n++)
		{
			if(particulaGift[n].creada)
			{
				float tamaño  = particulaGift[n].sizeH;

				// The slot number fixes the image: n % 4 + 12 cycles through the four gift
				// sprites.
				draw3DSpriteTr(n % 4 + Grafico_gift, (int)particulaGift[n].x , (int)particulaGift[n].y, 0, 0, particulaGift[n].giro, tamaño, tamaño, 0.5f, 0.5f);
			}
		}
		setAlpha(255);
	}
	
	/**
	 * Paints the sky band first so that the celestial sprites, houses and particles lie on top. It
	 * also moves and paints the smoke and gifts, and calls pintaSanta.
	 */
	void pintarFondo(Canvas c)
	{

		int dd;
		// dd mirrors the time around noon: 0 at midnight and 12000 at noon.
		if (horaDelDia1000 < 12000) {
			dd = horaDelDia1000;
		}else{
			dd = 24000 - horaDelDia1000;
		}
		
		// The gradient is drawn bottom to top over AltoDevice + 3000 px and shifted up by dd / 4
		// px. At noon (yy = 3000) the screen shows the bottom of the band, the start of colores;
		// at midnight the screen shows the top, the end of colores.
		int yy = (dd / 4);
        Rect gradientRect = new Rect(0, -yy, AnchoDevice, AltoDevice+3000-yy);
        
		int [] colores = {
				 0xff88FFFF, 
				 0xff77EEEE, 
				 0xff66CCCC, 
				 0xff55AAAA, 
				 0xffEE8800, 
				 0xff990022, 
				 0xff001133, 
				 0xff002255 ,
				 0xff001133, 
				 0xff002255 ,
				 0xff001133 
			};
		
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colores);
		
        gradient.setBounds( gradientRect );
		gradient.draw( c );
		
		//PINTAR LAS ESTRELLAS
		if (stars) {
			// Cycles 195, 225, 255 across frames to make the stars twinkle.
			int brilloEstrellas = (int) (195 + (contadorCiclos % 3) * 30);
			
			int multiplicador = 100;
			
			// Stars fade linearly over 2500 units: at 5750 the multiplier is 100 - 50 = 50,
			// reaching 0 at 7000. Between 17000 and 19500 they fade in again, and they are hidden
			// between 7000 and 17000.
			if ((horaDelDia1000 <  7000) && (horaDelDia1000 > 4500)) {
				
				multiplicador = 100 -  ((horaDelDia1000 - 4500) / 25);
				
			} else if ((horaDelDia1000 > 17000) && (horaDelDia1000 < 19500)) {
				multiplicador = 100 -  ((19500 - horaDelDia1000) / 25);
			} else if ((horaDelDia1000 >= 7000) && (horaDelDia1000 <= 17000)) {
				multiplicador = 0;
			}
			
			brilloEstrellas = (brilloEstrellas * multiplicador ) / 100;
			
			if (brilloEstrellas > 255) { brilloEstrellas = 255; }
			if (brilloEstrellas < 0) { brilloEstrellas = 0; }
			// Skips all 100 star draws when they would be nearly invisible.
			if (brilloEstrellas > 20) {
					
				setAlpha(brilloEstrellas);
				for(int aux = 0; aux < MAXIMO_ESTRELLAS; aux++){
					draw3DSpriteTr(Grafico_star, StarsX[aux],StarsY[aux], 0, 0, 0,  StarsSize[aux], StarsSize[aux] ,0.5f,0.5f);
				}
				setAlpha(255);
			}
		}
		
		double escalado = AnchoDevice / 480.0;
		
		if (AnchoDevice > AltoDevice) {
			//APAISANDO -- no desplazamos el fondo, .
			escalado *=  0.6f;
		}
		
		// The angle sweeps a full circle every 24000 units. The two phase offsets differ by
		// exactly π, so the moon sits opposite the sun on the same ellipse, with radii 250 and 600
		// × escalado around the bottom centre.
		double radianes = horaDelDia1000 * 2.0 * Math.PI / 24000.0 + 1.790707812546182;
		
		double radianes2 = horaDelDia1000 * 2.0 * Math.PI / 24000.0 - 1.350884841043611;
		
		int desplaX = (int)(Math.cos(radianes) * escalado * 250.0);
		int desplaY = (int)(Math.sin(radianes) * escalado * 600.0);
		
		
		int desplaX2 = (int)(Math.cos(radianes2) * escalado * 250.0);
		int desplaY2 = (int)(Math.sin(radianes2) * escalado * 600.0);
		
		// One full turn every 20 s. The sun is drawn twice, with the second copy at half alpha and
		// turning the other way.
		float girosol = (float) ((nowTiempo % 20000) / 20000.0 * 360.0);
		
		setAlpha(255);
		draw3DSpriteTr(Grafico_sol, AnchoDevice / 2 + desplaX, AltoDevice + desplaY  , 0, 0, girosol, 1.5f * (float)escalado, 1.5f * (float)escalado ,0.5f,0.5f);
		setAlpha(125);
		draw3DSpriteTr(Grafico_sol, AnchoDevice / 2 + desplaX, AltoDevice + desplaY  , 0, 0, - girosol, (float)escalado * 1.5f, (float)escalado * 1.5f ,0.5f,0.5f);
		setAlpha(255);

		draw3DSpriteTr(Grafico_luna, AnchoDevice / 2 + desplaX2, AltoDevice + desplaY2  , 0, 0, 0, (float)escalado * 1.5f, (float)escalado * 1.5f ,0.5f,0.5f);
		
		// The bottom-centre anchor (0.5, 1.0) sits the houses on the bottom edge, shifted by the
		// parallax.
		draw3DSpriteTr(Grafico_casitas, AnchoDevice / 2 + MiXdesp, AltoDevice  , 0, 0, 0, (float)escalado,(float)escalado,0.50f,1.00f);
		
		
		// Spawning on every other frame keeps the smoke pool well below its 40 slots.
		if (((contadorCiclos % 2) == 0) && (smoke)) {
			creaUnaParticulaHumo();
		}
		
		mueveParticulasHumo();
		pintaParticulasHumo(c);
		
		// Gifts released by pintaSanta in this frame are first moved and drawn on the next frame.
		mueveParticulasGift();
		pintaParticulasGift(c);
		
		pintaSanta(c);
	}
	/**
	 * Uses the display metrics rather than the surface size, and regenerates the stars on each
	 * call. Stars get x across the full width, y in the top 80% and a scale of (0.3 to 1.3) × 0.4
	 * × width / 480.
	 */
	void initFrameParams() {

		DisplayMetrics metrics = new DisplayMetrics();
		final Display display = ((WindowManager) LiveWallpaper.this.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();
		display.getMetrics(metrics);

		//Guardamos el ancho y alto
		AnchoDevice = metrics.widthPixels;
		AltoDevice = metrics.heightPixels;

		if (((AnchoDevice) >= (AltoDevice))) { 
			MaxDevice = AnchoDevice; 
		} else{ 
			MaxDevice = AltoDevice ;
		}

		final int rotation = display.getOrientation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			mHorizontal = false;
		} else {
			mHorizontal = true;
		}

		int aux = 0;
		for (aux=0; aux < MAXIMO_ESTRELLAS; aux++){
			StarsX[aux] = (int)(Math.random() * AnchoDevice);
			StarsY[aux] = (int)(Math.random() * 0.80f * AltoDevice);
			StarsSize[aux] = (float)((0.30f + Math.random()) * 0.4f * AnchoDevice / 480.0);
		}
	}

	/**
	 * Returns false if freeing or allocating throws; the old bitmap in that slot is recycled
	 * first.
	 */
	public boolean createSprite(final int numerosprite, final int ancho, final int alto){
		boolean result = false;
		try
		{
			removeSprite(numerosprite);
			Sprites[numerosprite] = Bitmap.createBitmap(ancho,alto,Bitmap.Config.ARGB_8888);
			result = true;
		}catch (final Exception e) {}
		return result;
	}

	/**
	 * Stops at the first failure, leaving the earlier sprites in place and returning false.
	 */
	public boolean createSprites(final int numerosprite, int spritesacrear,final int ancho, final int alto){
		for (int aux = 0; aux < spritesacrear; aux++)
			if (! createSprite(numerosprite + aux, ancho, alto))
				return false;
		return true;
	}

	/**
	 * An empty slot throws a NullPointerException, which is caught and yields false.
	 */
	public boolean removeSprite(final int numerosprite){
		// Eliminamos un objeto y su canvas. El objeto sigue estando en memoria, pero no se puede dibujar.
		boolean result = false;
		try
		{
			if ( !Sprites[numerosprite].isRecycled() )
				Sprites[numerosprite].recycle();				
				result = true;
		}	catch (final Exception e){}
		return result;
	}

	public int getSpriteWidth(final int numerosprite){ return Sprites[numerosprite].getWidth(); }

    public int getSpriteHeight(final int numerosprite){ return Sprites[numerosprite].getHeight(); }

    /**
     * Decodes the resource for the fixed engine density. Any exception is swallowed and reported
     * only through the false result.
     */
    public boolean loadSprite(final int numerosprite, final int recurso)
	{ 
		boolean result = false;
		try 
		{
			removeSprite(numerosprite);
			BitmapFactory.Options bfopcion = new BitmapFactory.Options();
			bfopcion.inTargetDensity=EngineInDensity;
			Sprites[numerosprite] = BitmapFactory.decodeResource(LiveWallpaper.this.getResources(), recurso, bfopcion);
			result = true;			
		} catch (final Exception e) { }   
		return result;
	}	
    
    /**
     * inSampleSize reduces each dimension by the factor, for example 2 yields half width and half
     * height.
     */
    public boolean loadScaledSprite(final int numerosprite, final int recurso, final int factorReduccion)
	{ 
		boolean result = false;
		try
		{
			removeSprite(numerosprite);							
			BitmapFactory.Options bfopcion = new BitmapFactory.Options();
			bfopcion.inSampleSize=factorReduccion;
			bfopcion.inTargetDensity=EngineInDensity;
			Sprites[numerosprite] = BitmapFactory.decodeResource(LiveWallpaper.this.getResources(), recurso, bfopcion);						
			result = true;			
		} catch (final Exception e) { }   
		return result;
	}

	/**
	 * Draws unscaled with the top-left corner at (x, y) using the shared FiltroSprite.
	 */
	public void drawSprite(final int numero, final int x, final int y ){
		engineCanvas.drawBitmap(Sprites[numero], x, y, FiltroSprite);
	}
	
	

	/**
	 * Moves the point so that the chosen anchor lands on (x1, y1): for a 64×32 sprite with
	 * POS_CENTER at (100, 100), it draws at (68, 84).
	 */
	public void drawSprite(final int numero, final int x1, final int y1, final int position){
			int x = x1,y = y1;
	        switch (position){
	            case POS_UP_RIGHT:      x -= Sprites[numero].getWidth();   break;
	            case POS_DOWN_LEFT:                     y -= Sprites[numero].getHeight();  break;
	            case POS_DOWN_RIGHT:      x -= Sprites[numero].getWidth(); y -= Sprites[numero].getHeight(); break;
	            case POS_CENTER:      x -= Sprites[numero].getWidth() /2; y -= Sprites[numero].getHeight() /2; break;	            
	            case POS_UP_CENTER:      x -= Sprites[numero].getWidth() /2; break;
	            case POS_DOWN_CENTER:      x -= Sprites[numero].getWidth() /2; y -= Sprites[numero].getHeight(); break;
	                    }
	        drawSprite(numero, x, y);
	    }

	
	public void drawSpriteTr(final int numero, final int x, final int y, final int position){drawSprite(numero, x, y, position);	}

	/**
	 * Stretches the whole bitmap into the rectangle from (x1, y1) to (x2, y2).
	 */
	public void drawScaledSprite(final int numero, final int x1, final int y1, final int x2, final int y2 ){
		final Rect dest = new Rect(x1,y1,x2,y2);
		engineCanvas.drawBitmap(Sprites[numero], null, dest, FiltroSprite);
	}
	
	public void drawScaledSpriteTr(final int numero, final int x1, final int y1, final int x2, final int y2 ){
		drawScaledSprite(numero, x1, y1, x2, y2);
	}
	
	/**
	 * Draws a sprite with the pivot at fractions (desX, desY) of its size placed on (x, y). The
	 * pivot is first moved to the origin, then the camera rotation and the scale are applied.
	 * Example: a 200×100 bitmap with desX 0.5 and desY 0.3 has its point (100, 30) land on (x, y).
	 */
	public void draw3DSpriteTr(
			final int numero, 
			int x, int y, 
			float rotaX, float rotaY, float rotaZ,
			float sX, float sY,
			float desX, float desY
		){
		
		final int bmw = Sprites[numero].getWidth();
		final int bmh = Sprites[numero].getHeight();
		final int preCenterX = (int)(bmw * desX);
		final int preCenterY = (int) (bmh * desY);

		// Camera save and restore keep each call's rotations from building up on the shared
		// camera.
		mCamera.save();
		//operations on the camera
		mCamera.rotateX(rotaX);
		mCamera.rotateY(rotaY);
		mCamera.rotateZ( rotaZ );
		//Put the results into mMatrix
		mCamera.getMatrix(mMatrix);
		mCamera.restore();

		//then translate the CENTER of the bitmap to 0,0
		mMatrix.preTranslate(-preCenterX, -preCenterY);

		mMatrix.postScale(sX, sY);

		//move the CENTER of the bitmap to x,y on the canvas
		mMatrix.postTranslate(x, y);

		engineCanvas.drawBitmap(Sprites[numero], mMatrix, FiltroSprite);
	}
	
	/**
	 * Changes only MiColor, which the sprite draws do not use; sprites use FiltroSprite.
	 */
	public void setColor(final int alpha, final int r, final int g, final int b) {MiColor.setARGB(alpha, r, g, b); }
    // a valores entre 0:transparente y 255:opaco
   
    // y codifica un color en un numero entero:
   public void setColor(final int argb){ 
        // Unpacks 0xAARRGGBB: for 0x80FF0000, a = 128, r = 255, g = 0 and b = 0.
        final int a = (argb >> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        MiColor.setARGB( a, r, g, b);
   }
    
   public void setColorFilterMulAdd(final int r1, final int g1, final int b1, final int r2, final int g2, final int b2){
        // Packs each 0–255 component into 0xRRGGBB. The filter multiplies each channel by mul /
        // 255 and then adds add, so mul 0xFFFFFF with add 0 leaves colours unchanged.
        final int mul = (r1 << 16) + (g1 << 8) + b1;
        final int add = (r2 << 16) + (g2 << 8) + b2;
       final LightingColorFilter filtro = new LightingColorFilter(mul, add);
        FiltroSprite.setColorFilter(filtro);
   }
   public void setColorFilterMulAdd(final int mul, final int add){
	       final LightingColorFilter filtro = new LightingColorFilter(mul, add);
   	   FiltroSprite.setColorFilter(filtro);
   }   
   /**
    * Callers set this around a group of sprites and set it back to 255, since later sprites
    * inherit it.
    */
   public void setAlpha( final int a ) { FiltroSprite.setAlpha(a); }
     
   public void resetColorFilterMulAdd() { FiltroSprite.setColorFilter(null); }
    
   public void setAntialias(final boolean antialias) {MiColor.setAntiAlias(antialias);}

   /**
    * Stores only the resource id; the MediaPlayer is created when the track is played.
    */
   public boolean loadMusic(final int numeromusica, final int recurso)
	{
	   boolean result = false;
		try {
			 
			Music[numeromusica] = recurso;
					
			result = true;			
		} catch (final Exception e) { }   
		return result;
	}	
   
   /**
    * Releases any running player before creating the next, so only one plays at a time.
    */
   public void playMusic(final int numeromusica, final boolean loop, final int volumen){
       if (musicplaying == true) 
       { mPlayer.stop(); mPlayer.release(); }
       
       mPlayer = MediaPlayer.create(LiveWallpaper.this.getBaseContext(), Music[numeromusica]);
       mPlayer.setVolume(volumen, volumen);
       mPlayer.setLooping(loop);
       mPlayer.start();
       musicplaying = true;
   }
   
   
   /**
    * Releases the player; the flag keeps a second call from touching an already released player.
    */
   public void stopMusic(){
	   if (musicplaying == true) { mPlayer.stop(); mPlayer.release();	}
	   musicplaying = false;
   }
}
}
