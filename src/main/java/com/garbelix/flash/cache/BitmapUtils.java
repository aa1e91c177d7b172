/*
 * Converts between Bitmaps and byte arrays: bitmapToBytes encodes as PNG, which bytesToBitmap can
 * decode back, and getIconBitmap decodes the icon drawable.
 */
package com.garbelix.flash.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbelix.flash.R;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {
	public static Bitmap getIconBitmap(Context paramContext) {
		return BitmapFactory.decodeResource(paramContext.getResources(),
				R.drawable.icon);
	}

	/**
	 * 将Bitmap转换为字节数组
	 */
	public static byte[] bitmapToBytes(Bitmap pBitmap) {
		byte[] byts = null;
		ByteArrayOutputStream bao = null;
		try {
			bao = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 does not change the output; any
			// exception is logged and leaves the result null.
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
			byts = bao.toByteArray();
		} catch (Exception e) {
			Logger.warn("BitmapUtils_bitmapToBytes", String.valueOf(e.getMessage()));
		} finally {
			if (bao != null) {
				try {
					bao.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return byts;
	}

	/**
	 * 将字节数组转换为Bitmap
	 */
	public static Bitmap bytesToBitmap(byte[] pData) {
		// BitmapFactory also returns null for bytes it cannot decode, so callers must null-check
		// either way.
		if (pData != null && pData.length != 0) {
			return BitmapFactory.decodeByteArray(pData, 0, pData.length);
		} else {
			return null;
		}
	}
}
