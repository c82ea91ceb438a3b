package app.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.util.Calendar;

/**
 * Classe principal de dibujado (usa Canvas)
 */
public class CompassView extends SurfaceView implements TickListener {
	// // constantes de colores en formato ARGB
	static final int darkGreenColor = Color.parseColor("#FF142D16");
	public static final int lightGrayColor = Color.parseColor("#FFCCCCCC");
	public static final int darkGrayColor = Color.parseColor("#FF222222");
	public final int purpleColor = Color.parseColor("#FFB823DE");
	static final int yellowColor = Color.parseColor("#FFEBF5A9");

	// Variables de tamaños y posiciones
	int northTickLength, dialX, dialY, tiltIndicatorWidth, tiltIndicatorOffset;
	int rollTickLength, rollScaleLength, rollScaleX, rollScaleY;
	int inclinationTickLength, inclinationScaleLength, inclinationX, inclinationY;

	int luminanceTickLength, luminanceScaleLength, luminanceX, luminanceY;
	int cornerX, cornerY, cornerWidth, cornerHeight;
	int clockX, clockY;
	int dialDiameter;
	Shader shadowGradient;
	int viewWidth, viewHeight,rangeWidth, rangeHeight;
	public float animationOffset = 0;
	float rotationAngle, tiltAngle, lux;

	String logMessage;
	boolean powered = false;
	boolean osdEnabled = false;
	Calendar currentDate;
	Location currentLocation;
	float azimuthGeoNorth;
	Paint backgroundPaint, bitmapPaint, shadowPaint, highlightPaint;
	Paint textPaint, linePaint, strokePaint, needlePaint;
	Rect bounds;
	boolean measured = false;
	
	// dimensiones preferidas
	private int defaultWidth, defaultHeight;

	// la fuente para dibujar
	static Typeface labelTypeface;

	// escala de densidad de la pantalla
	float density;

	static public void drawCenteredText(Canvas canvas, Paint paint, String text, int cx, int cy) {
		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);
		// The text is centred using its bounds' width and height with integer halves. The baseline
		// moves down by half the glyph height.
		canvas.drawText(text, cx - r.width() / 2, cy + r.height() / 2, paint);

	}
	public CompassView(Context context) {
	
		super(context);

		// // guardado la referencia al contexto
		this.context = context;

		// // obtengo la escala de densidad
		density = getResources().getDisplayMetrics().scaledDensity;

		// pincel para dibujo de fondo
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.GRAY);
		backgroundPaint.setAlpha(200);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setDither(false);

	
		// para bitmaps
		bitmapPaint = new Paint();
		bitmapPaint.setColor(Color.GRAY);
		bitmapPaint.setAlpha(240);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		// // tamaño preferido
		defaultWidth = 50;
		defaultHeight = 50;

		// // cargar tipo de letra
		if (!isInEditMode())
			loadTypeface();

		// seteo el tamaño deseado del texto
		// los paint para usar en el canvas
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(darkGreenColor);
		// scaledDensity makes text and stroke widths follow the user's font size setting as well
		// as the screen density. At scaledDensity 2, 15 becomes 30 px.
		textPaint.setTextSize(15 * density);
		// labelTypeface is static, so all instances share it. In the layout editor it is not
		// loaded, and a null typeface falls back to the default.
		textPaint.setTypeface(labelTypeface);
		textPaint.setAlpha(180);

		// línea
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(darkGreenColor);
		linePaint.setStrokeWidth(2 * density);
		linePaint.setAlpha(180);

		// contorno
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(darkGreenColor);
		strokePaint.setStrokeWidth(2 * density);
		strokePaint.setAlpha(180);

		// rojo
		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		needlePaint.setColor(Color.RED);
		needlePaint.setStrokeWidth(2 * density);

		// Paint para gradiente del fondo del compás
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		shadowPaint.setAlpha(200);

		// relleno para amarillo
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highlightPaint.setColor(yellowColor);
		highlightPaint.setAlpha(80);

		// // un rectangulo para usar para dibujo
		bounds = new Rect();

		// // para que onDraw se llame
		setWillNotDraw(false);
	}

	// Carga el tipo de letra de los assets
	void loadTypeface() {
		labelTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Rajdhani-Bold.ttf");

	}

	// Calcula los tamaños y posiciones de acuerdo al tamaño
	// real del view
	void updateSizes() {
	
		//rectangulo actual
		rangeWidth =(int) (viewWidth * 0.15f);
		rangeHeight =(int) (viewHeight * 0.2f);
		
		

		// gradiente del fondo del compás
		shadowGradient = new LinearGradient(0, 0, viewWidth, viewHeight, darkGrayColor, lightGrayColor, Shader.TileMode.CLAMP);
		// This replaces the constructor's alpha of 200. The gradient is rebuilt on every call so
		// it spans the current size.
		shadowPaint.setAlpha(255);
		shadowPaint.setShader(shadowGradient);
		
		int width = viewWidth;
		int height = viewHeight;
		
		//dimensiones de las figuras geometricas
		
		centerX=(int)(width*0.5f);
		centerY=(int)(height*0.5f);
		// All positions are fractions of the view size. At 640x360, dialDiameter is 180, dialY 70,
		// rollScaleLength 120, inclinationY 280 and luminanceX 530.
		arcWidth=(int)(width*0.7f);
		arcHeight=(int)(height*0.9f);
		clockX=(int)(width*0.078125f);
		clockY=(int)(height*0.11111112f);
		dialDiameter=(int)(width*0.28125f);
		northTickLength=(int)(height*0.041666668f);
		dialX=(int)(width*0.5f);
		dialY=(int)(height*0.19444445f);
		rollTickLength=(int)(width*0.0234375f);
		rollScaleLength=(int)(height*0.33333334f);
		rollScaleX=(int)(width*0.21875f);
		rollScaleY=(int)(height*0.5f);
		inclinationScaleLength=(int)(width*0.28125f);
		inclinationTickLength=(int)(height*0.041666668f);
		inclinationX=(int)(width*0.5f);
		inclinationY=(int)(height*0.7777778f);
		tiltIndicatorWidth=(int)(width*0.3125f);
		tiltIndicatorOffset=(int)(width*0.078125f);
		luminanceTickLength=(int)(width*0.0234375f);
		luminanceScaleLength=(int)(height*0.33333334f);
		luminanceX=(int)(width*0.828125f);
		luminanceY=(int)(height*0.5f);
		cornerWidth=(int)(width*0.15625f);
		cornerHeight=(int)(height*0.2777778f);
		cornerX=(int)(width*0.5f);
		cornerY=(int)(height*0.5f);
		
		// bounds is shared scratch. drawBackground uses whatever this method or
		// drawBackgroundBitmap set last.
		bounds.set(0, 0, width, height);

	}

	
	/**
	 * Recibe los tick de animacion
	 */
	@Override
	public void onTick(long millis) {
		// Actualizo la propiedad animationOffset
		animationOffset += 5;
		// Necesitamos invocar a la pintura
		postInvalidate();
	}

	/**
	 * Dibuja el círculo central con sus cuatro líneas
	 */
	void drawOuterRing(Canvas canvas, int xcircle, int ycircle) {

		// radio externo
		int radio = (int) (viewWidth * 0.02f);
		// capa aparte
		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// en la posicion de centro del círculo
		canvas.translate(xcircle, ycircle);
		// Círculo central, relleno
		canvas.drawCircle(0, 0, radio * 0.1f, linePaint);
		// Círculo central
		canvas.drawCircle(0, 0, radio, strokePaint);
		// Líneas que van al grande
		for (int angle = 0; angle < 360; angle += 90) {
			// Four spokes at 0, 90, 180 and 270 degrees run from the ring out to 1.5 times its
			// radius. At 1080 px wide the ring radius is 21 px.
			int x1 = (int) (radio * Math.cos(Math.toRadians(angle)));
			int y1 = (int) (radio * Math.sin(Math.toRadians(angle)));
			int x2 = (int) (radio * 1.5f * Math.cos(Math.toRadians(angle)));
			int y2 = (int) (radio * 1.5f * Math.sin(Math.toRadians(angle)));
			canvas.drawLine(x1, y1, x2, y2, linePaint);
		}

		canvas.restore();
	}	
		
	// Dibuja el bitmap con la proporción en cuestión
	void drawBackgroundBitmap(Canvas canvas) {
		// ahora escalo con una proporción
		bounds.set(0, 0, viewWidth, viewHeight);
		// no hago nada si el bitmap está en null
		if (BitmapUtils.getCachedBackground(context, viewWidth, viewHeight) != null) {
			// dibujo el bitmap
			canvas.drawBitmap(BitmapUtils.getCachedBackground(context, viewWidth, viewHeight), null, bounds, bitmapPaint);
		}

	}

	// lleva los instrumentos a la imagen
	public void drawInstruments(Canvas canvas) {
		// The size fields are switched to the target canvas so a canvas of any size gets the same
		// proportions. They are put back afterwards because onDraw reuses these fields without
		// recomputing them.
		int save_viewWidth = viewWidth;
		int save_viewHeight = viewHeight;
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		updateSizes();

		// Drawn first, as the background under the instruments and the off-state gradient.
		drawBackgroundBitmap(canvas);

		if (powered && osdEnabled) {
			drawOuterRing(canvas, viewWidth / 2, viewHeight / 2);
			drawCornerMarks(canvas);
			drawHeadingScale(canvas);
			drawRollScale(canvas);
			drawInclinationScale(canvas);
			drawLuminanceScale(canvas);
			drawTiltIndicator(canvas, viewWidth / 2, viewHeight / 2);
			drawClock(canvas, clockX, clockY);
		}

		if (!powered) {
			drawBackground(canvas);
		}

		// Restauro los valores antes de terminar, para que se vean en el view
		viewWidth = save_viewWidth;
		viewHeight = save_viewHeight;
		// This second recompute must stay after the restore. Otherwise positions and the gradient
		// would keep the canvas size instead of the view's.
		updateSizes();
	}
	

	int arcWidth, arcHeight, centerX, centerY;

	// Todo el dibujo de las figuras geometricas
	
	
	void drawHeadingScale(Canvas canvas) {
		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// en la posicion de centro del circulo
		canvas.translate(dialX, dialY);
		int x = northTickLength;
		int y = northTickLength;
		// dibujamos el norte
		canvas.drawLine(
				0,
				(int) (0 - northTickLength * 0.2f),
				(int) (0 + x * 0.5f),
				(int) ((int) (0 - northTickLength * 0.2f) - y * 0.5f),
				linePaint);

		canvas.drawLine(
				0,
				(int) (0 - northTickLength * 0.2f),
				(int) (0 - x * 0.5f),
				(int) ((int) (0 - northTickLength * 0.2f) - y * 0.5f),
				linePaint);

		canvas.drawLine(-dialDiameter / 2.0f, 0, dialDiameter / 2.0f, 0, linePaint);

		// angulo que se recibe de la brujula en la propiedad azimuthGeoNorth
		float azim = azimuthGeoNorth;
		float tickStep = 9;
		// primer valor divisible posterior al azimut
		float azimredondeado = MathUtils.roundToMultiple(azim, 9) + 9;
		float g = azimredondeado;
		logMessage = "azim=" + azim + ",azimredondeado=" + azimredondeado + ",numdivisiones=8";
		Log.i("DrawView", logMessage);

		// dibujo del entorno hacia la derecha
		int offsetX = headingOffset(azim, g);
		// The right-hand loop starts at azimredondeado and the left-hand one a step below it, so
		// no tick is drawn twice. Each loop stops at the first tick beyond half the dial.
		while (offsetX <= (dialDiameter / 2)) {
			logMessage = "azimredondeado=" + azimredondeado + ",g=" + g + ",offsetx=" + offsetX;
			Log.i("DrawView", logMessage);

			// dibuja c/u de los elementos de la escala
			drawHeadingTick(canvas, offsetX, g);
			// incremento para una nueva iteración
			g = g + tickStep;
			offsetX = this.headingOffset(azim, g);

		}

		// dibujo del entorno hacia la izquierda
		g = azimredondeado - tickStep;
		offsetX = headingOffset(azim, g);
		while (offsetX >= (-dialDiameter / 2)) {
			logMessage = "azimredondeado=" + azimredondeado + ",g=" + g + ",offsetx=" + offsetX;
			Log.i("DrawView", logMessage);
			drawHeadingTick(canvas, offsetX, g);

			g = g - tickStep;
			offsetX = headingOffset(azim, g);
		
		}

		canvas.restore();

	}

	void drawHeadingTick(Canvas canvas, int offsetX, float g) {
		// ángulo normalizado
		float gradosnormalizado = MathUtils.normalizeDegrees(g);
		int angulo = (int) gradosnormalizado;
		// mayores divisiones
		if (angulo % 45 == 0) {
			canvas.drawLine(offsetX, 0, offsetX, (int) (0 + northTickLength * 1.0f), linePaint);
			int altoetiqueta = (int) (0 + northTickLength * 1.5f);
			// Etiquetas especiales en los divisibles por 90
			if (angulo % 90 == 0) {
				// Multiples of 90 show headingLabel's text instead of the number.
				String etiqueta=(MathUtils.headingLabel(gradosnormalizado));
				drawCenteredText(canvas, textPaint, etiqueta, offsetX,
						altoetiqueta);
			} else {
				drawCenteredText(canvas, textPaint,
						String.valueOf(angulo), offsetX, altoetiqueta);
			}

		} else {
			canvas.drawLine(offsetX, 0, offsetX, (int) (0 + northTickLength * 0.5f), linePaint);

		}

	}

	void drawInclinationTick(Canvas canvas, int offsetY, float g) {

		int angulo = (int) g;
		// mayores divisiones
		if (angulo % 45 == 0) {
			canvas.drawLine(offsetY, 0, offsetY, (int) (0 + inclinationTickLength * 0.6f), linePaint);
			int altoetiqueta = (int) (0 + inclinationTickLength * 1.5f);
			drawCenteredText(canvas, textPaint,
					String.valueOf(angulo), offsetY, altoetiqueta);

		} else {
			canvas.drawLine(offsetY, 0, offsetY, (int) (0 + inclinationTickLength * 0.3f), linePaint);

		}

	}

	void drawRollTick(Canvas canvas, int offsetY, float g) {

		int angulo = (int) g;
		// mayores divisiones
		if (angulo % 45 == 0) {
			canvas.drawLine(0, offsetY, (int) (0 - rollTickLength * 0.6f), offsetY, linePaint);
			int altoetiqueta = (int) (0 - rollTickLength * 1.5f);
				drawCenteredText(canvas, textPaint,
						String.valueOf(angulo), altoetiqueta, offsetY);

		} else {
			canvas.drawLine(0, offsetY, (int) (0 - rollTickLength * 0.3f), offsetY, linePaint);

		}

	}

	void drawLuminanceTick(Canvas canvas, int offsetY, float g) {
		int angulo = (int) g;
		// mayores divisiones
		if (angulo % 25 == 0) {
			canvas.drawLine(0, offsetY, (int) (0 - luminanceTickLength * 0.6f), offsetY, linePaint);

		} else {
			canvas.drawLine(0, offsetY, (int) (0 - luminanceTickLength * 0.3f), offsetY, linePaint);

		}

	}



	void drawClock(Canvas canvas, int gx, int gy) {

		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		canvas.translate(gx, gy);

		// Without a date nothing is drawn, but the layer is still saved and restored.
		if (currentDate != null) {
			// hora
			canvas.drawText("Hora:" + MathUtils.formatHour(MathUtils.hourOf(currentDate)), 0, 0, textPaint);

		}

		canvas.restore();

	}

	// indicador de inclinación rotado según el ángulo recibido
	void drawTiltIndicator(Canvas canvas, int x, int y) {
		// The layer and the translate are undone by the restore at the end. The rotation is by
		// -tiltAngle degrees about the given point.
		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// Desplazo en canvas
		canvas.translate(x, y);
		// rotación contraria al valor de tiltAngle
		canvas.rotate(-tiltAngle);
		int x2 = (int) (tiltIndicatorWidth / 2f);

		// Each arm runs from tiltIndicatorOffset to half of tiltIndicatorWidth, leaving a gap in
		// the middle. At 640 px wide that is 50 to 100 px on each side.
		canvas.drawLine(tiltIndicatorOffset, 0, x2, 0, strokePaint);
		canvas.drawLine(-tiltIndicatorOffset, 0, (int) (-tiltIndicatorWidth / 2f), 0, strokePaint);

		canvas.restore();
	}

	void drawInclinationScale(Canvas canvas) {
		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// Desplazo en canvas
		canvas.translate(inclinationX, inclinationY);

		// eje x
		canvas.drawLine(0, 0, (int) (-inclinationScaleLength * 0.5f), 0, linePaint);
		canvas.drawLine(0, 0, (int) (inclinationScaleLength * 0.5f), 0, linePaint);

		// ticks
		float g;
		g = -90;
		int offsetY = inclinationOffset(g);
		// Steps of 9 from -90 give 21 ticks ending exactly at 90. The int cast in
		// drawInclinationTick then makes -90, -45, 0, 45 and 90 the major ticks.
		while (g <= 90) {

			// dibuja cada uno de los elementos de la escala
			logMessage = "g=" + g + ",offsetY=" + offsetY;
			Log.i("DrawView", logMessage);

			drawInclinationTick(canvas, offsetY, g);
			// incremento para una nueva iteración
			g = g + 9;
			offsetY = inclinationOffset(g);

		}

		// indicador de inclinación
		offsetY = inclinationOffset(tiltAngle);
		// The tilt marker is a triangle above the axis at the current tilt, with its tip pointing
		// down toward the axis.
		int tipY = (int) (0 - inclinationTickLength * 0.4f);
		int baseY = (int) (tipY - inclinationTickLength * 0.4f);
		canvas.drawLine(offsetY, tipY, (int) (offsetY - inclinationTickLength * 0.4f), baseY, linePaint);
		canvas.drawLine(offsetY, tipY, (int) (offsetY + inclinationTickLength * 0.4f), baseY, linePaint);
		canvas.drawLine((int) (offsetY - inclinationTickLength * 0.4f), baseY,
				(int) (offsetY + inclinationTickLength * 0.4f), baseY, linePaint);

		canvas.restore();

	}

	void drawRollScale(Canvas canvas) {
		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// Desplazo en canvas
		canvas.translate(rollScaleX, rollScaleY);

		// eje y
		canvas.drawLine(0, 0, 0, (int) (-rollScaleLength * 0.5f), linePaint);
		canvas.drawLine(0, 0, 0, (int) (rollScaleLength * 0.5f), linePaint);

		float g;
		g = -90;
		int offsetY = rollOffset(g);
		while (g <= 90) {

			// dibuja c/u de los elementos de la escala
			logMessage = "g=" + g + ",offsetY=" + offsetY;
			Log.i("DrawView", logMessage);

			drawRollTick(canvas, offsetY, g);
			// incremento para una nueva iteración
			g = g + 9;

			offsetY = this.rollOffset(g);

		}

		// indicador de rotación
		offsetY = -rollOffset(rotationAngle);
		int tipX = (int) (rollTickLength * 0.4f + 0);
		int baseX = (int) (rollTickLength * 0.4f + tipX);
		canvas.drawLine(tipX, -offsetY, baseX, (int) (-offsetY - rollTickLength * 0.4f), linePaint);
		canvas.drawLine(tipX, -offsetY, baseX, (int) (-offsetY + rollTickLength * 0.4f), linePaint);
		canvas.drawLine(baseX, (int) (-offsetY - rollTickLength * 0.4f),
				baseX, (int) (-offsetY + rollTickLength * 0.4f), linePaint);

		canvas.restore();

	}

	// convierte grados en [-90,90] a píxeles en el eje y
	int rollOffset(float g) {

		// Positive angles go up because canvas y grows downward, and the ends at plus and minus 90
		// sit at half the scale length. With rollScaleLength 120, 45 degrees gives -30 px.
		return (int) (((-g / 90) * rollScaleLength) / 2);

	}

	// convierte el ángulo normalizado a píxeles en el eje x
	int inclinationOffset(float g) {

		// With inclinationScaleLength 180, 45 degrees lands 45 px right of centre and plus or
		// minus 90 at the ends of the axis.
		return (int) ((normalizeAngle(g) / 90) * inclinationScaleLength / 2);
	}

	// ángulo normalizado
	float normalizeAngle(float angle) {
		// ajuste de nomalización
		float anguloreal = angle;
		// Values in [-90, 90] are kept and (90, 180] is mirrored about 90, so 120 becomes 60.
		// Values above 180 become 180 minus the angle, so 200 becomes -20.
		if ((angle >= 0 && angle <= 90) || (angle < 0 && angle >= -90)) {
			// no ajusto nada en el rango -90 a 90
			anguloreal = angle;
		} else if ((angle > 90 && angle <= 180)) {
			// 90 a 180
			// resto al complemento el exceso
			anguloreal = 180 - (angle);
		} else {
			anguloreal = -90 + (270 - (angle));

		}

		return anguloreal;
	}

	// convierte la luminosidad en [0,100] a píxeles en el eje y
	int luminanceOffset(float g) {

		// Unlike the other scales this is not halved, so 0 to 100 spans the whole length. That is
		// why the origin is first moved down by half of it. With luminanceScaleLength 120, 100
		// maps to -120, the top end of the axis.
		return (int) ((-g / 100) * luminanceScaleLength);

	}

	// desplazamiento horizontal en píxeles del grado g respecto al azimut
	int headingOffset(float azim, float g) {
		// The dial shows dialDiameter/150 pixels per degree, so its half-width covers 75 degrees
		// each way. With dialDiameter 180, a tick 9 degrees past the azimuth sits at 10 px (10.8
		// truncated).
		return (int) ((g - azim) * (dialDiameter / 150f));

	}

	
	/**
	 * Desde Surface View
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Same order as drawInstruments: the bitmap is drawn first, under everything else.
		drawBackgroundBitmap(canvas);

		if (powered && osdEnabled) {
			drawOuterRing(canvas, viewWidth / 2, viewHeight / 2);
			drawCornerMarks(canvas);
			drawHeadingScale(canvas);
			drawRollScale(canvas);
			drawInclinationScale(canvas);
			drawLuminanceScale(canvas);
			drawTiltIndicator(canvas, viewWidth / 2, viewHeight / 2);
			drawClock(canvas, clockX, clockY);
		}

		if (!powered) {
			drawBackground(canvas);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// // mido el ancho de la pantalla
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// // mido la altura de la pantalla
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// // actualizo todo de nuevo cuando recibo la pantalla
		updateSizes();
		// // necesitamos el tamaño
		measured = true;
	}
	
	void drawLuminanceScale(Canvas canvas) {
		// radio de los iconos de la escala
		final int radio = (int) (viewWidth * 0.01f);

		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

		// Desplazo en canvas
		canvas.translate(luminanceX, luminanceY);

		// eje y
		canvas.drawLine(0, 0, 0, (int) (-luminanceScaleLength * 0.5f), linePaint);
		canvas.drawLine(0, 0, 0, (int) (luminanceScaleLength * 0.5f), linePaint);

		float lum;
		lum = 0;

		// el cero queda abajo del todo
		canvas.translate(0, luminanceScaleLength / 2);

		int offsetY = luminanceOffset(lum);
		// Steps of 5 give 21 ticks, with a longer one every 25 units.
		while (lum <= 100) {

			// dibuja c/u de los elementos de la escala
			logMessage = "lum=" + lum + ",offsetY=" + offsetY;
			Log.i("DrawView", logMessage);

			drawLuminanceTick(canvas, offsetY, lum);
			// incremento para una nueva iteración
			lum = lum + 5;

			offsetY = this.luminanceOffset(lum);

		}

		// arco junto al cero de la escala
		final int arcX = (int) (0 - luminanceTickLength * 1.6f);

		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		canvas.translate(arcX, 0);
		// With useCenter true this is a pie shape whose 90 degree opening faces right, toward the
		// axis.
		canvas.drawArc(new RectF(-(radio * 1.5f), -(radio * 1.5f), radio * 1.5f, radio * 1.5f), 45f, 270f, true, strokePaint);

		canvas.restore();

		// sol junto al máximo de la escala
		final int sunX = (int) (0 - luminanceTickLength * 1.6f);
		// This is the top end of the axis only because of the earlier translate.
		int sunY = luminanceOffset(100);

		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// muevo el radio para localizar la circunferencia
		canvas.translate(sunX, sunY);
		canvas.drawCircle(0, 0, radio, strokePaint);

		// Eight rays every 45 degrees, from one to two radii.
		for (int angle = 0; angle < 360; angle += 45) {
			final int x1 = (int) (radio * Math.cos(Math.toRadians(angle)));
			final int y1 = (int) (radio * Math.sin(Math.toRadians(angle)));
			final int x2 = (int) (radio * 2 * Math.cos(Math.toRadians(angle)));
			final int y2 = (int) (radio * 2 * Math.sin(Math.toRadians(angle)));
			canvas.drawLine(x1, y1, x2, y2, linePaint);
		}

		canvas.restore();

		// indicador del valor actual de lux
		int offsetv = luminanceOffset(MathUtils.luxToPercent(lux));

		final int tipX = (int) (0 + luminanceTickLength * 0.4f);
		final int baseX = (int) (luminanceTickLength * 0.4f + tipX);
		// The lux marker is a small triangle pointing left, with its tip 0.4 tick lengths right of
		// the axis at the lux position.
		final int baseBottomY = (int) (offsetv + luminanceTickLength * 0.4f);
		final int baseTopY = (int) (offsetv - luminanceTickLength * 0.4f);

		canvas.drawLine(tipX, offsetv, baseX, baseTopY, linePaint);
		canvas.drawLine(tipX, offsetv, baseX, baseBottomY, linePaint);
		canvas.drawLine(baseX, baseTopY, baseX, baseBottomY, linePaint);

		// This closes the outer layer opened at the top of the method. Both inner layers are
		// already restored, so saves and restores balance.
		canvas.restore();

	}

	// fondo con gradiente cuando está apagado
	void drawBackground(Canvas canvas) {

		canvas.drawRect(bounds, shadowPaint);

	}

	/**
	 * Dibuja los indicadores de esquinas
	 */
	void drawCornerMarks(Canvas canvas) {

		canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
		// Desplazo en canvas
		canvas.translate(cornerX, cornerY);

		int x = (int) (-cornerWidth / 2f);
		int y = (int) (-cornerHeight / 2f);
		// Each corner gets an L-shaped bracket whose arms point inward and are 3% of the view
		// width long. At 640x360 the arms are 19 px on a 100 by 100 px frame.
		canvas.drawLine(x, y, (int) (x + viewWidth * 0.03f), y, linePaint);

		canvas.drawLine(x, y, x, (int) (y + viewWidth * 0.03f), linePaint);

		x = (int) (cornerWidth / 2f);
		y = (int) (-cornerHeight / 2f);
		canvas.drawLine(x, y, (int) (x - viewWidth * 0.03f), y, linePaint);
		canvas.drawLine(x, y, x, (int) (y + viewWidth * 0.03f), linePaint);

		x = (int) (-cornerWidth / 2f);
		y = (int) (cornerHeight / 2f);
		canvas.drawLine(x, y, (int) (x + viewWidth * 0.03f), y, linePaint);
		canvas.drawLine(x, y, x, (int) (y - viewWidth * 0.03f), linePaint);

		x = (int) (cornerWidth / 2f);
		y = (int) (cornerHeight / 2f);
		canvas.drawLine(x, y, (int) (x - viewWidth * 0.03f), y, linePaint);
		canvas.drawLine(x, y, x, (int) (y - viewWidth * 0.03f), linePaint);

		canvas.restore();
	}

	private Context context;

	public void setEncendido(boolean w) {
		powered = w;
	}

	public void setOsd(boolean w) {
		osdEnabled = w;
	}

	public void setLux(float lux) {
		this.lux = lux;
	}

	public void setInclinacionMovil(float inclinacion) {
		tiltAngle = inclinacion;
	}

	public void setRotacionMovil(float rotacion) {
		rotationAngle = rotacion;
	}

	public void setPosicionActual(Location posicion) {
		currentLocation = posicion;
	}

	public void setFechaActual(Calendar fecha) {
		currentDate = fecha;
	}

	public void setAzimuthGeoNorth(float azimuth) {
		azimuthGeoNorth = azimuth;
	}

}
