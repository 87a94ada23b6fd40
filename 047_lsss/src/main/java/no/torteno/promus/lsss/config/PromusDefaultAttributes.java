/*
 * Default file attributes for the Promus file list: every file counts as valid, with zero X, Y and
 * Z offsets.
 */
package no.torteno.promus.lsss.config;

import no.torteno.korona.data.files.FileAttributes;

class PromusDefaultAttributes extends FileAttributes {

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public float getOffsetX() {
        return 0;
    }

    @Override
    public float getOffsetY() {
        return 0;
    }

    @Override
    public float getOffsetZ() {
        return 0;
    }

}
