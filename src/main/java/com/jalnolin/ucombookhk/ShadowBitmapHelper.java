/*
 * Turns a tab icon into a tinted, shadowed bitmap for either the normal or the selected state.
 * Both public methods call applyShadow. It fills a padded canvas with a base colour and a diagonal
 * gradient, masks that fill to the icon's shape using a padded copy of the icon, then draws a
 * blurred silhouette of the result behind it as a shadow. The caller keeps the input bitmap; only
 * the temporary padded and alpha bitmaps are recycled here.
 */
package com.jalnolin.ucombookhk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.TypedValue;

public class ShadowBitmapHelper {

	public static Bitmap createSelectedShadow(final Resources res,
			final Bitmap bitmap) {
		return applyShadow(res, bitmap, true);
	}

	private static Bitmap applyShadow(final Resources resources,
			final Bitmap bitmap, final boolean selected) {
		float[] positions;
		int[] colors = new int[4];

		// Each colour pairs with the stop at the same index; the two close stops at 0.62 and 0.64
		// make a sharp step rather than a smooth blend.
		positions = new float[] { 0.0f, 0.62f, 0.64f, 1F };
		if (selected) {
			colors[0] = 0xffffffff;
			colors[1] = 0x66ffffff;
			colors[2] = 0x00ffffff;
			colors[3] = 0x60ffffff;
		} else {
			colors[0] = 0xbbffffff;
			colors[1] = 0x38ffffff;
			colors[2] = 0x37ffffff;
			colors[3] = 0x1affffff;
		}

		// This is one dp in pixels; it is cast to int for the padding, so a density of 1.5 gives 1
		// pixel on each side.
		float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, resources.getDisplayMetrics());

		// The result is larger by that padding on every side; for example, a 48 by 48 icon at
		// density 3 gives 54 by 54.
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth()
				+ ((int) density) * 2, bitmap.getHeight() + ((int) density)
				* 2, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapResult);
		if (selected) {
			canvas.drawColor(0xff278bf2);
		} else {
			canvas.drawColor(0xff555555);
		}

		LinearGradient linearGradient = new LinearGradient(0, 0,
				bitmap.getWidth() / 4, bitmap.getHeight(), colors, positions,
				Shader.TileMode.CLAMP);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(linearGradient);

		// The gradient covers only the icon's own width and height from the top-left corner, not
		// the padded border.
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

		// Keep the gradient only where the icon is opaque
		Bitmap paddedBitmap = addBitmapPadding(bitmap, (int) density);
		BitmapShader bitmapShader = new BitmapShader(paddedBitmap,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		// DST_IN keeps what is already drawn, base colour included, only where the padded icon has
		// alpha, and clears the rest; the rect spans the whole result because the padded copy has
		// the same size.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setShader(bitmapShader);
		canvas.drawRect(0, 0, paddedBitmap.getWidth(),
				paddedBitmap.getHeight(), paint);

		// The padded copy is needed only for the masking draw above.
		paddedBitmap.recycle();

		// Draw a blurred copy of the shape behind it as the shadow
		Bitmap alphaBitmap = bitmapResult.extractAlpha();

		// An OUTER blur draws only the halo outside the shape. The selected state blurs by 1.25 dp
		// and shifts the shadow down by that much; the normal state blurs by 1 dp and shifts it
		// up.
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(
				selected ? density * 1.25f : density, BlurMaskFilter.Blur.OUTER);

		// DST_OVER puts the shadow behind the existing pixels instead of over them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		paint.setMaskFilter(blurMaskFilter);
		paint.setColor(0xff202020);
		paint.setShader(null);
		canvas.drawBitmap(alphaBitmap, 0, selected ? density * 1.25f
				: -density, paint);
		alphaBitmap.recycle();
		return bitmapResult;
	}

	/**
	 * Copies the bitmap, centred, into a transparent one that is size pixels larger on each side,
	 * so it lines up with the padded result in applyShadow.
	 */
	private static Bitmap addBitmapPadding(final Bitmap basedOnBitmap,
			final int size) {
		Bitmap paddedBitmap = Bitmap.createBitmap(
				basedOnBitmap.getWidth() + size * 2,
				basedOnBitmap.getHeight() + size * 2, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(paddedBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(basedOnBitmap, new Rect(0, 0, basedOnBitmap.getWidth(),
				basedOnBitmap.getHeight()), new Rect(size, size,
				basedOnBitmap.getWidth() + size, basedOnBitmap.getHeight()
						+ size), paint);

		return paddedBitmap;
	}

	public static Bitmap createNormalShadow(final Resources res,
			final Bitmap bitmap) {
		return applyShadow(res, bitmap, false);
	}

}
