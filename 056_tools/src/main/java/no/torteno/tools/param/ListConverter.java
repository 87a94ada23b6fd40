/*
 * Converts lists to and from comma-separated text by applying an item converter to each element.
 * Parsing builds an immutable list and reports which item failed. Formatting joins the items with
 * a bare comma.
 */
package no.torteno.tools.param;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

class ListConverter implements Converter {

    final Converter itemConverter;

    ListConverter(Converter itemConverter) {
        this.itemConverter = itemConverter;
    }

    public List parseList(String text) {
        // Blank text, including whitespace only, gives an empty list rather than one item parsed
        // from "".
        if (text.isBlank()) {
            return ImmutableList.of();
        }
        ImmutableList.Builder builder = ImmutableList.builder();
        int i = 0;
        // Items are trimmed, so "1, 2 ,3" yields the items "1", "2" and "3"; an empty piece
        // between two commas still reaches the item converter.
        for (String rawItem : Splitter.on(',').trimResults().split(text)) {
            try {
                // The counter is one-based and advances before parsing, so a failure on the second
                // item reads "Invalid item 2".
                i++;
                builder.add(itemConverter.parse(rawItem));
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid item " + i + ": " + rawItem, e);
            }
        }
        return builder.build();
    }

    public String formatList(List value) {
        return (String)value.stream().map(itemConverter::format).collect(Collectors.joining(","));
    }

    @Override
    public String format(Object value) {
        return formatList((List)value);
    }

    @Override
    public Object parse(String text) {
        return parseList(text);
    }

}
