/*
 * Reads the single license file kept under the data directory and strips all whitespace from its
 * content; online license requests send it along. Returns null when the directory holds no file or
 * an I/O error occurs. When there is more than one file, SneakyThrows lets the undeclared
 * LicenseException through.
 */
package no.torteno.tools.crypto;

import java.io.IOException;
import java.nio.file.Files;

import lombok.SneakyThrows;

import no.torteno.tools.files.ContentComparator;

import org.jetbrains.annotations.Nullable;

class LicenseFile {

    final String fileName;
    final String content;

    private LicenseFile(String fileName, String content) {
        this.fileName = fileName;
        this.content = content;
    }

    @Nullable
    @SneakyThrows
    static LicenseFile read() {
        try {
            var dir = no.torteno.tools.MathUtils.dataDirectory().resolve("privenix").resolve("license");
            var files = ContentComparator.listFiles(dir);
            if (files.size() > 1)
                throw new LicenseException("More than one file in license directory: " + dir);
            if (files.isEmpty())
                return null;
            var path = files.get(0);
            var fileName = path.getFileName().toString();
            // Because whitespace is stripped, line breaks or spaces in the file do not change the
            // content that is sent.
            var fileContent = Files.readString(path, no.torteno.tools.MathUtils.CHARSET).replaceAll("\\s+", "");
            return new LicenseFile(fileName, fileContent);
        } catch (IOException e) {
            return null;
        }
    }
}
