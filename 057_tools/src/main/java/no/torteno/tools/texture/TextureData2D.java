package no.torteno.tools.texture;

import java.nio.Buffer;

/**
 * Texture data with its width and height in samples.
 */
class TextureData2D<B extends Buffer> extends TextureData<B> {

    final int width;
    final int height;

    TextureData2D(B buffer, int filter, int width, int height) {
        super(buffer, filter, width * height);
        this.width = width;
        this.height = height;
    }
}
