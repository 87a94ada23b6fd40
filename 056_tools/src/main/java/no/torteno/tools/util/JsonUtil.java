package no.torteno.tools.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class JsonUtil {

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

}
