package com.melnevo.index.helper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Helpers for reading and writing images. */
public class ImageUtil {

	/** Decodes the image (any format ImageIO reads); throws if the bytes are no readable image. */
	public static BufferedImage createBufferedImage(byte[] bytes) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			throw new IOException("Unsupported or invalid image data");
		}
		return image;
	}

	/** Encodes the image as JPEG (transparency becomes white). */
	public static byte[] createJpegBytes(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(convertToRGB(image), "jpg", out)) {
			throw new IOException("No JPEG writer available");
		}
		return out.toByteArray();
	}

	/** Returns the image as RGB without alpha, drawn on white; the image itself if it already is. */
	public static BufferedImage convertToRGB(BufferedImage image) {
		if (image.getType() == BufferedImage.TYPE_INT_RGB) {
			return image;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = rgb.createGraphics();
		graphics.drawImage(image, 0, 0, Color.WHITE, null);
		graphics.dispose();
		return rgb;
	}
}
