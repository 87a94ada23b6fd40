package no.torteno.tools.texture;

import java.nio.Buffer;

/**
 * Volume texture data: nz slices of ny rows of nx samples. nxy is the height Texture3D reports.
 */
class TextureData3D<B extends Buffer> extends TextureData<B> {

    final int nz;
    final int ny;
    final int nx;
    final int nxy;

    TextureData3D(B buffer, int filter, int nz, int ny, int nx, int nxy) {
        super(buffer, filter, nz * ny * nx);
        this.nz = nz;
        this.ny = ny;
        this.nx = nx;
        this.nxy = nxy;
    }
}
