package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

import org.dom4j.Element;

/**
 * Sample statistics
 * 
 *
 */
public abstract class SampleStats {

  /**
   * Names used by the subclasses when writing and reading XML. "n" holds the sample count and "sv"
   * the value sum.
   */
  static final String SV_ATTR = "sv";
  static final String PING_NUMBERS_ELEMENT = "PingNumbers";
  static final String FREQUENCY_ELEMENT = "Frequency";
  static final String MIN_ATTR = "min";
  static final String MAX_ATTR = "max";
  static final String SUM_ATTR = "sum";
  static final String ANGLE_ELEMENT = "Angle";
  static final String COUNT_ATTR = "n";
  static final String FILL_FRACTION_ELEMENT = "FillFraction";

  /** Sum of all samples. */
  float valueSum;
  /** Number of samples. */
  int sampleCount;

  SampleStats() {
  }

  /**
   * Set the fill fraction of the samples.
   *
   * @param fillFraction fraction of calibrated samples
   */
  abstract public void setFillFraction(float fillFraction);

  /**
   * Only the shared sum and count are combined. Subclass fields such as ping numbers or
   * frequencies are left as they are.
   */
  void merge(SampleStats other) {
    valueSum += other.valueSum;
    sampleCount += other.sampleCount;
  }

  /**
   * Add a sample value.
   *
   * @param value of sample
   */
  public void addSample(float value) {
    // Both the sum and the count are kept as float and int, so very large totals lose precision or
    // overflow.
    valueSum += value;
    ++sampleCount;
  }

  /**
   * Average sv of samples.
   *
   * @return average sv
   */
  abstract public float getAverage();

  /**
   * Get number of pings contributing.
   *
   * @return number of pings
   */
  abstract public int getPingCount();

  /**
   * Get minimum frequency.
   *
   * @return minimum frequency
   */
  abstract public float getMin();

  /**
   * Get maximum frequency.
   *
   * @return maximum frequency
   */
  abstract public float getMax();

  /**
   * Get the mean frequency.
   *
   * @return the mean frequency
   */
  abstract public float getMeanFrequency();

  /**
   * Get the mean angle.
   *
   * @return the mean angle
   */
  abstract public float getMeanAngle();

  /**
   * Add samples.
   *
   * @param samples to add
   */
  abstract public void addSamples(List<Sample> samples);

  /**
   * Write stats to XML.
   *
   * @param element XML element
   */
  abstract public void writeXml(Element element);

  /**
   * Write samples to binary stream.
   *
   * @param stream to write to
   * @throws IOException on write error
   */
  abstract public void writeBinary(DataOutputStream stream) throws IOException;

  /**
   * readAttributes must use the same attribute names as this method, or saved XML stops loading.
   */
  void writeAttributes(Element element) {
    element.addAttribute(SV_ATTR, Float.toString(valueSum));
    element.addAttribute(COUNT_ATTR, Integer.toString(sampleCount));
  }

  void readAttributes(Element element) {
    valueSum = Float.parseFloat(element.attribute(SV_ATTR).getValue());
    sampleCount = Integer.parseInt(element.attribute(COUNT_ATTR).getValue());
  }

  /**
   * Write attributes to DataOutput.
   *
   * @param stream to write to
   * @throws IOException on error
   */
  protected void writeFields(DataOutputStream stream) throws IOException {
    // The sum is written before the count, and readFields reads them back in that order. Subclass
    // data follows after these two.
    stream.writeFloat(valueSum);
    stream.writeInt(sampleCount);
  }

  /**
   * Read stats attributes from DataInput.
   *
   * @param stream to read from
   */
  @SneakyThrows
  protected void readFields(DataInputStream stream) {
    // SneakyThrows lets a truncated stream's IOException escape unchecked.
    valueSum = stream.readFloat();
    sampleCount = stream.readInt();
  }
}
