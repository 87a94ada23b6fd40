// Stand-in for the processing engine's acoustic category: a name with its index in the data's category list.
package no.torteno.korona.data.model;

public record Category(int index, String name) {

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
