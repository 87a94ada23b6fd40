// Stand-in for the processing engine's frequency of a survey: a value in kHz with its label.
package no.torteno.korona.data.model.survey.header;

public class Frequency {
    private float frequency;
    private String label = "";

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
