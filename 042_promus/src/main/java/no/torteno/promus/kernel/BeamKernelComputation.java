package no.torteno.promus.kernel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.computation.convolution.Convolver;
import no.torteno.korona.computation.convolution.GaussianKernel;
import no.torteno.korona.computation.convolution.Kernel;
import no.torteno.korona.computation.convolution.KernelTypes;
import no.torteno.korona.computation.convolution.TophatKernel;
import no.torteno.korona.data.model.Header;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.element.channel.ChannelData;
import no.torteno.korona.data.model.element.channel.ChannelSamples;
import no.torteno.promus.config.TransducerConfig;
import no.torteno.promus.config.TransducerConfigService;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.ParameterType;
import no.torteno.tools.parameter.Validators;
import no.torteno.tools.xml.XmlFiles;

import org.jetbrains.annotations.Nullable;

/**
 * Convolves the sample levels of every channel along the beam direction,
 * leaving the near field out of the convolution.
 */
public class BeamKernelComputation extends PingComputation {

  /**
   * The type of convolution kernel to use. Can be one of "gaussian", "tophat".
   */
  public final ChoiceParameter<String> kernelType = new KernelTypeOption(
      this,
      new ParameterName("BeamKernelType"),
      "gaussian",
      "Convolution kernel type in beam direction",
      KernelTypes.ALL
  );

  /**
   * The width of the convolution kernel.
   */
  public final FloatParameter kernelWidth = new KernelWidthOption(
      this,
      new ParameterName("BeamKernelWidth"),
      0.5f,
      ParameterType.DECIMAL, "Convolution kernel width",
      Validators.atLeast(0f)
  );

  /**
   * The convolver used for the convolution
   */
  private final Convolver convolver = new Convolver();

  /**
   * Mask for the kernel convolution
   */
  @Nullable
  private KernelMask mask;

  /**
   * The blind zone range read from the transducer configuration
   */
  private float beamSpacing;

  /**
   * Only "gaussian" and "tophat" are accepted. Any other name throws IllegalArgumentException
   * carrying that name, including when a parameter change sets it.
   */
  private static Kernel createKernel(String kernelType, float width) {
    if (kernelType.equals("gaussian"))
      return new GaussianKernel(width);
    else
      if (kernelType.equals("tophat"))
        return new TophatKernel(width);
      else
        throw new IllegalArgumentException(kernelType);
  }

  /**
   * Called by both option parameters on every change. It replaces the kernel in the single
   * convolver, so later pings use the new type and width.
   */
  final void updateKernel() {
    convolver.setKernel(createKernel(kernelType.getValue(), kernelWidth.floatValue()));
  }

  /**
   * Field initializers have already run, so both parameters hold their defaults and the convolver
   * has a kernel before the first ping.
   */
  public BeamKernelComputation() {
    updateKernel();
  }

  public List<ParameterName> requiredInputs() {
    return Collections.singletonList(TransducerConfigService.TRANSDUCER_DESCRIPTOR);
  }

  /**
   * Reads the blind zone from the transducer configuration.
   * @param in The input header
   * @return The unchanged input header
   */
  protected Header processHeader(Header in) {
    // The transducer file must be one of the inputs named in requiredInputs. Its blind zone
    // becomes the near-field range given to every mask.
    Path path = getFilePath(TransducerConfigService.TRANSDUCER_DESCRIPTOR);
    TransducerConfig config = new TransducerConfig();
    config.load(XmlFiles.read(path).getRootElement());
    beamSpacing = config.blindZone.floatValue();
    return in;
  }

  @Override
  protected void reset() {
    super.reset();
    // Forces a new mask on the next ping.
    mask = null;
  }

  /**
   * Replaces the channels of the ping by their convolved versions.
   * @param in The input data
   */
  protected void processPing(Ping in) {
    //noinspection unchecked
    List<ChannelSamples> convolvedChannels = new ArrayList<>();
    for (ChannelSamples channel : (List<ChannelSamples>) in.getChannelSamples()) {
      // The mask is reused while consecutive channels share sample distance and count. A channel
      // that differs in either rebuilds it, so alternating geometries rebuild on every channel.
      if (mask == null || !mask.matches(channel))
        mask = new KernelMask(channel, beamSpacing);
      ChannelSamples out = channel.createOutput();

      float[] inputLevel = channel.getLevels();
      float[] outputLevel = out.getLevels();

      // The mask is sized to this channel's sample count, with near-field samples flagged false.
      convolver.convolve(
          channel.getSampleDistance(),
          inputLevel,
          outputLevel,
          mask.getMask()
      );
      convolvedChannels.add(out);
    }
    // Channel data is swapped only after the loop, because the loop iterates over the ping's own
    // channel list.
    in.removeAll(ChannelData.class);
    in.addAll(convolvedChannels);
  }
}
