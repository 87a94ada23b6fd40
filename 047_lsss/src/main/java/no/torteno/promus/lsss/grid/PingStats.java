package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import no.torteno.korona.processing.filter.DistributionFilter;

import org.dom4j.Element;

/**
 * Statistics for a group of samples with ping numbers, frequency and angle.
 *
 *
 */
public class PingStats extends SampleStats {

  private float fillFraction;
  /**
   * A set, so each ping number counts once in getPingCount however many samples it contributes.
   */
  private final Set<Long> pingNumbers = new HashSet<>();
  private final int key;
  /**
   * Frequencies start at the infinities so the first sample sets both min and max. With no
   * samples, getMin and getMax return +Infinity and -Infinity.
   */
  private float minFrequency = Float.POSITIVE_INFINITY;
  private float maxFrequency = Float.NEGATIVE_INFINITY;
  private float sumFrequency = 0;
  private float sumAngle = 0;
  private final float scale;

  /**
   * Create PingStats from XML with the given key.
   *
   * @param element to read from
   * @param key which is used to compare stats objects for ping
   * @param scale scale to multiply with sample average
   */
  public PingStats(Element element, int key, float scale) {
    this.key = key;
    this.scale = scale;
    readAttributes(element);
    // Ping numbers are stored as whitespace-separated text. Trimming first means blank text yields
    // an empty set rather than a parse of "".
    String pingNumbersText = element.element(PING_NUMBERS_ELEMENT).getText().trim();
    if (!pingNumbersText.isEmpty()) {
      for (String s : pingNumbersText.split("\\s+")) {
        pingNumbers.add(Long.parseLong(s));
      }
    }
    Element frequency = element.element(FREQUENCY_ELEMENT);
    minFrequency = Float.parseFloat(frequency.attribute(MIN_ATTR).getValue());
    maxFrequency = Float.parseFloat(frequency.attribute(MAX_ATTR).getValue());
    sumFrequency = Float.parseFloat(frequency.attribute(SUM_ATTR).getValue());
    sumAngle = Float.parseFloat(element.element(ANGLE_ELEMENT).attribute(SUM_ATTR).getValue());
    // Format without fill fraction
    fillFraction = 1;
    Element fillFractionElement = element.element(FILL_FRACTION_ELEMENT);
    if (fillFractionElement != null) {
      fillFraction = Float.parseFloat(fillFractionElement.getText());
    }
  }

  /**
   * Create PingStats from binary representation.
   *
   * @param stream Stream to read from
   * @param key PingStats key for comparisons
   * @param scale scale to multiply with sample average
   */
  @SneakyThrows
  public PingStats(DataInputStream stream, int key, float scale) {
    this.key = key;
    this.scale = scale;
    readFields(stream);
    // The read order must match writeBinary: shared fields, ping count, the ping numbers, min,
    // max, frequency sum, angle sum, fill fraction.
    final int numberCount = stream.readInt();
    for (int i = 0; i < numberCount; ++i) {
      pingNumbers.add(stream.readLong());
    }
    minFrequency = stream.readFloat();
    maxFrequency = stream.readFloat();
    sumFrequency = stream.readFloat();
    sumAngle = stream.readFloat();
    fillFraction = stream.readFloat();
  }

  /**
   * Create stats for ping number key.
   *
   * @param key which is used to compare stats object for ping
   * @param scale scale to multiply with sample average
   */
  public PingStats(int key, float scale) {
    this.key = key;
    this.scale = scale;
  }

  @Override
  public void addSamples(List<Sample> samples) {
    for (Sample sample : samples) {
      // Ping number and frequency range are recorded for every sample, even when the mask includes
      // none of its indices.
      pingNumbers.add(sample.getPingNumber());
      final float frequency = sample.getPing().getFrequency();
      minFrequency = Math.min(minFrequency, frequency);
      maxFrequency = Math.max(maxFrequency, frequency);
      DistributionFilter mask = sample.getMask();
      float[] data = sample.getPing().getValues();
      final float angle = sample.getAngle();
      // The range runs from start inclusive to end exclusive over the ping's values. Frequency and
      // angle are added once per included value, so their means are weighted by sample count.
      for (int i = sample.getRange().start; i < sample.getRange().end; ++i) {
        if (mask.includes(i)) {
          valueSum += data[i];
          sumFrequency += frequency;
          sumAngle += angle;
          ++sampleCount;
        }
      }
    }
  }

  @Override
  public void setFillFraction(float fillFraction) {
    this.fillFraction = fillFraction;
  }

  @Override
  public float getAverage() {
    if (sampleCount == 0) {
      return 0;
    }
    // The mean is multiplied by scale and fill fraction. For example, sum 6 over 3 samples with
    // scale 2 and fill 0.5 gives 6 / 3 × 2 × 0.5 = 2.
    return valueSum / sampleCount * scale * fillFraction;
  }

  @Override
  public int getPingCount() {
    return pingNumbers.size();
  }

  @Override
  public float getMin() {
    return minFrequency;
  }

  @Override
  public float getMax() {
    return maxFrequency;
  }

  @Override
  public float getMeanFrequency() {
    return sampleCount == 0 ? 0 : sumFrequency / sampleCount;
  }

  @Override
  public float getMeanAngle() {
    return sampleCount == 0 ? 0 : sumAngle / sampleCount;
  }

  @Override
  public void writeXml(Element element) {
    writeAttributes(element);
    // The capacity is a rough guess of ten characters per ping number. The trailing space it
    // leaves is removed by trim on reading.
    final StringBuilder pingNumbersText = new StringBuilder(10 * getPingCount());
    for (long pingNumber : pingNumbers) {
      pingNumbersText.append(pingNumber).append(' ');
    }
    element.addElement(PING_NUMBERS_ELEMENT).addText(pingNumbersText.toString());
    element.addElement(FREQUENCY_ELEMENT)
            .addAttribute(MIN_ATTR, Float.toString(minFrequency))
            .addAttribute(MAX_ATTR, Float.toString(maxFrequency))
            .addAttribute(SUM_ATTR, Float.toString(sumFrequency));
    element.addElement(ANGLE_ELEMENT).addAttribute(SUM_ATTR, Float.toString(sumAngle));
    element.addElement(FILL_FRACTION_ELEMENT).addText(Float.toString(this.fillFraction));
  }

  @Override
  public void writeBinary(DataOutputStream stream) throws IOException {
    writeFields(stream);
    stream.writeInt(pingNumbers.size());
    for (Long pingNumber : pingNumbers) {
      stream.writeLong(pingNumber);
    }
    stream.writeFloat(minFrequency);
    stream.writeFloat(maxFrequency);
    stream.writeFloat(sumFrequency);
    stream.writeFloat(sumAngle);
    stream.writeFloat(fillFraction);
  }

  /**
   * Two PingStats equal if they have the same key.
   *
   * @param obj PingStats to compare with
   * @return true equal
   */
  @Override
  public boolean equals(Object obj) {
    // Equality and hash use only key, so two stats with the same key match in sets and maps
    // whatever their contents.
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    PingStats pingStats = (PingStats) obj;
    return key == pingStats.key;
  }

  @Override
  public int hashCode() {
    return key;
  }
}
