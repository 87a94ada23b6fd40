/*
 * Pairs the displayed image with the int array the row tasks fill; renderPixels then copies the
 * array into the image.
 */
package no.torteno.promus.depthrange;

import java.awt.image.BufferedImage;

class PixelBuffer {

    final BufferedImage image;
    final int[] pixels;

    PixelBuffer(BufferedImage image, int[] pixels) {
        this.image = image;
        this.pixels = pixels;
    }

}
