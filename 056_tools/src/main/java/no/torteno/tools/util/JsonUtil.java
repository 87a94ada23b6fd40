package no.torteno.tools.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import tools.jackson.databind.json.JsonMapper;

public class JsonUtil {

    /**
     * The shared mapper of the newer Jackson: its exceptions are unchecked, and records and public fields
     * map as they are.
     */
    public static final tools.jackson.databind.ObjectMapper JSON_MAPPER = JsonMapper.builder().build();

    private JsonUtil() {
    }

    /**
     * Parse failures propagate unchecked. Duplicates collapse, and the first-seen order is kept.
     */
    @SneakyThrows
    public static <T> Set<T> parseSet(String json, Class<T> elementType) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(
                LinkedHashSet.class, elementType));
    }

    public static <T> T convert(Object object, Class<T> targetType) {
        // Properties whose value is null are left out of the result.
        return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).convertValue(object, targetType);
    }

    public static Map<String, Object> toMap(Object o) {
        // A LinkedHashMap keeps the source's property order.
        return convert(o, LinkedHashMap.class);
    }

    public static void mergeInto(Object o, Map<String, Object> target) {
        // Keys already in target are overwritten by the source's values.
        target.putAll(toMap(o));
    }

    /** Reads the JSON at the URL, such as a server's answer, as the given type. */
    public static <T> T readValue(URL url, Class<T> type) throws IOException {
        try (InputStream in = url.openStream()) {
            return JSON_MAPPER.readValue(in, type);
        }
    }

    /** Writes the value to the file as indented JSON, replacing the file. */
    public static void writeValuePrettily(Path file, Object value) throws IOException {
        Files.write(file, JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsBytes(value));
    }

}
