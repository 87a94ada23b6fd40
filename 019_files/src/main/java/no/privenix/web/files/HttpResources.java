/*
 * Builds JAX-RS responses for files on disk and for classpath resources, letting the request's
 * conditional headers short-circuit the body via the last-modified time. tryServeResource returns
 * null for an absent resource, and serveResource turns that into a not-found error.
 */
package no.privenix.web.files;

import static jakarta.ws.rs.core.HttpHeaders.CONTENT_LENGTH;

import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.core.Request;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.ResponseBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

import lombok.SneakyThrows;
import no.torteno.tools.mime.MimeTypes;
import org.jspecify.annotations.Nullable;

public final class HttpResources {

  private HttpResources() {}

  /**
   * Checked IOException from reading attributes propagates unchecked without a throws clause.
   */
  @SneakyThrows
  public static Response serveFile(Request request, Path path) {
    final var attributes = Files.readAttributes(path, BasicFileAttributes.class);
    final var lastModified = new Date(attributes.lastModifiedTime().toMillis());

    // A non-null builder means the preconditions already decide the reply, such as 304 Not
    // Modified, so no body is sent.
    final ResponseBuilder responseBuilder = request.evaluatePreconditions(lastModified);
    if (responseBuilder != null) {
      return responseBuilder.build();
    }

    return Response.ok(path.toFile(), MimeTypes.forFileName(path.getFileName().toString()))
        .lastModified(lastModified)
        .header(CONTENT_LENGTH, attributes.size())
        .build();
  }

  public static Response serveResource(Request request, String folder, String path) {
    final Response response = tryServeResource(request, folder, path);
    if (response == null) {
      throw new NotFoundException(path);
    }
    return response;
  }

  @SneakyThrows
  public static @Nullable Response tryServeResource(Request request, String folder, String resource) {
    final var classLoader = HttpResources.class.getClassLoader();
    // Folder and resource are joined as-is, so "static/" plus "app.js" finds "static/app.js",
    // while "static" would look up "staticapp.js".
    final var url = classLoader.getResource(folder + resource);
    if (url == null) {
      return null;
    }
    final var connection = url.openConnection();
    try (final var is = connection.getInputStream()) {
      final var lastModifiedLong = connection.getLastModified();
      final Date lastModified;
      // A value of zero or less means no modification time is known, so preconditions are skipped.
      if (lastModifiedLong > 0) {
        lastModified = new Date(lastModifiedLong);
        final ResponseBuilder responseBuilder = request.evaluatePreconditions(lastModified);
        if (responseBuilder != null) {
          return responseBuilder.build();
        }
      } else {
        lastModified = null;
      }
      // The whole resource is read into memory before the response is built.
      final var bytes = is.readAllBytes();
      return Response.ok(bytes, MimeTypes.forFileName(resource))
          .lastModified(lastModified)
          .build();
    }
  }

}
