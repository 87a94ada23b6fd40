/*
 * Builds JAX-RS responses for static content, from a filesystem path or from a classpath resource.
 * Each method first turns the content's modification time into a date and passes it to the
 * request's precondition check, returning that short-circuit response when one is produced.
 * Otherwise it returns an OK response carrying the body, a media type derived from the file name,
 * and the length and last-modified headers. Checked I/O exceptions escape unchecked through
 * SneakyThrows.
 */
package no.privenix.server.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import lombok.SneakyThrows;
import no.torteno.tools.media.MediaTypes;

public class StaticResponses {

  private StaticResponses() {
  }

  @SneakyThrows
  public static Response serveFile(Request request, Path path) {
    BasicFileAttributes file = Files.<BasicFileAttributes>readAttributes(path, BasicFileAttributes.class);
    Date lastModified = new Date(file.lastModifiedTime().toMillis());
    // A non-null builder means a conditional header already settles the request, so no body is
    // sent.
    Response.ResponseBuilder rb = request.evaluatePreconditions(lastModified);
    if (rb != null) {
      return rb.build();
    }
    return Response.ok(path.toFile(), MediaTypes.forFileName(path.getFileName().toString()))
      .lastModified(lastModified)
      .header("Content-Length", file.size())
      .build();
  }

  @SneakyThrows
  public static Response serveResource(Request request, String rootPath, String path) {
    URL resource = StaticResponses.class.getClassLoader().getResource(rootPath + path);
    if (resource == null) {
      throw new NotFoundException(path);
    }
    URLConnection connection = resource.openConnection();
    Date lastModified = null;
    int contentLength;
    try {
      long lastModifiedMilles = connection.getLastModified();
      // A value of 0 or less means the time is unknown, so preconditions are skipped and
      // lastModified stays null.
      if (lastModifiedMilles > 0) {
        lastModified = new Date(lastModifiedMilles);
        Response.ResponseBuilder rb = request.evaluatePreconditions(lastModified);
        if (rb != null) {
          return rb.build();
        }
      }

      contentLength = connection.getContentLength();
    } finally {
      // release the stream the connection opened for its header queries
      connection.getInputStream().close();
    }

    // A negative content length means unknown, so null is passed as the header value instead.
    return Response.ok(toStreamingOutput(resource), MediaTypes.forFileName(path))
      .lastModified(lastModified)
      .header("Content-Length", contentLength < 0 ? null : contentLength)
      .build();
  }

  /**
   * The resource is reopened when the body is written, and the try-with-resources closes it after
   * the copy.
   */
  private static StreamingOutput toStreamingOutput(final URL resource) {
    return (OutputStream out) -> {
      try (InputStream in = resource.openStream()) {
        in.transferTo(out);
      }
    };
  }
}
