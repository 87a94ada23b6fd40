package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Element;

/**
 * Sample statistics without ping, frequency or angle information.
 *
 *
 */
public class EmptyStats extends SampleStats {

  /**
   * Create empty stats.
   */
  public EmptyStats() {
  }

  /**
   * Create EmptyStats from XML.
   *
   * @param element to read from
   */
  public EmptyStats(Element element) {
    readAttributes(element);
  }

  /**
   * Create EmptyStats from binary representation.
   *
   * @param stream Stream to read from
   */
  public EmptyStats(DataInputStream stream) {
    readFields(stream);
  }

  /**
   * Samples are ignored here. Only addSample and merge change the sum and count.
   */
  @Override
  public void addSamples(List<Sample> samples) {
  }

  @Override
  public void setFillFraction(float fillFraction) {
  }

  @Override
  public float getAverage() {
    // The plain mean, with no scale or fill fraction, and 0 when there are no samples.
    if (sampleCount == 0) {
      return 0;
    }
    return valueSum / sampleCount;
  }

  @Override
  public int getPingCount() {
    return 0;
  }

  @Override
  public float getMin() {
    return 0;
  }

  @Override
  public float getMax() {
    return 0;
  }

  @Override
  public float getMeanFrequency() {
    return 0;
  }

  @Override
  public float getMeanAngle() {
    return 0;
  }

  @Override
  public void writeXml(Element element) {
    writeAttributes(element);
  }

  @Override
  public void writeBinary(DataOutputStream stream) throws IOException {
    // Only the sum and count are written, so the reader must know to construct an EmptyStats to
    // read it back.
    writeFields(stream);
  }
}
