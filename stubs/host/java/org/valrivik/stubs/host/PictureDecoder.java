package org.valrivik.stubs.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Stand-in for the device's image decoder under Robolectric's native graphics (the start
 * program's): this host's native decoder returns no picture, so the pictures the app decodes
 * (Picasso's, the map's layer icons and floor labels, the cloudprint page thumbnails' sizes) are
 * decoded through javax.imageio instead. It answers BitmapFactory's native decoding of a stream or
 * bytes, so the framework's own decodeFile, decodeStream, decodeResource and decodeByteArray run
 * around it, and it honours the options they are given: inJustDecodeBounds (no bitmap, only
 * outWidth, outHeight, outMimeType and outConfig), inSampleSize (the sides divided, rounded up) and
 * inPreferredConfig RGB_565 (any other gives ARGB_8888). The start program has it from its
 * package's robolectric.properties.
 */
@Implements(BitmapFactory.class)
public class PictureDecoder extends ShadowNativeBitmapFactory {
	@Implementation
	protected static Bitmap nativeDecodeStream(InputStream in, byte[] storage, Rect padding, BitmapFactory.Options options,
			long inBitmap, long colorSpace) {
		return decode(in, options);
	}

	@Implementation
	protected static Bitmap nativeDecodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options,
			long inBitmap, long colorSpace) {
		return decode(new ByteArrayInputStream(data, offset, length), options);
	}

	/** Reads the picture (or only its size) from the stream, which stays open. */
	private static Bitmap decode(InputStream in, BitmapFactory.Options options) {
		BitmapFactory.Options opts = options == null ? new BitmapFactory.Options() : options;
		opts.outWidth = -1;
		opts.outHeight = -1;
		opts.outMimeType = null;
		try (ImageInputStream stream = new MemoryCacheImageInputStream(in)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(stream, true, true);
				int sample = Math.max(1, opts.inSampleSize);
				Bitmap.Config config = opts.inPreferredConfig == Bitmap.Config.RGB_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
				opts.outWidth = (reader.getWidth(0) + sample - 1) / sample;
				opts.outHeight = (reader.getHeight(0) + sample - 1) / sample;
				opts.outMimeType = reader.getOriginatingProvider().getMIMETypes()[0];
				opts.outConfig = config;
				if (opts.inJustDecodeBounds) {
					return null;
				}
				ImageReadParam param = reader.getDefaultReadParam();
				param.setSourceSubsampling(sample, sample, 0, 0);
				BufferedImage image = reader.read(0, param);
				int width = image.getWidth();
				int height = image.getHeight();
				Bitmap bitmap = Bitmap.createBitmap(width, height, config);
				bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
				return bitmap;
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
