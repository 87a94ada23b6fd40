package no.torteno.promus.kernel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.kernel.Convolver;
import no.torteno.korona.computation.kernel.Kernel;
import no.torteno.korona.computation.kernel.Kernels;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.xml.XmlFiles;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

/**
 * Convolves the sample levels of every channel along the beam direction,
 * leaving the near field out of the convolution.
 */
public class BeamKernelComputation extends SimplePingModule {

  /**
   * The type of convolution kernel to use. Can be one of "gaussian", "tophat".
   */
  public final ChoiceParameter<String> kernelType = new KernelTypeOption(
      this,
      new ParameterName("BeamKernelType"),
      "gaussian",
      "Convolution kernel type in beam direction",
      Kernels.TYPES
  );

  /**
   * The width of the convolution kernel.
   */
  public final FloatValueParameter kernelWidth = new KernelWidthOption(
      this,
      new ParameterName("BeamKernelWidth"),
      0.5f,
      Unit.NONE, "Convolution kernel width",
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
      return Kernels.create("gaussian", width);
    else
      if (kernelType.equals("tophat"))
        return Kernels.create("tophat", width);
      else
        throw new IllegalArgumentException(kernelType);
  }

  /**
   * Called by both option parameters on every change. It replaces the kernel in the single
   * convolver, so later pings use the new type and width.
   */
  final void updateKernel() {
    convolver.setKernel(createKernel(kernelType.getValue(), kernelWidth.getFloat()));
  }

  /**
   * Field initializers have already run, so both parameters hold their defaults and the convolver
   * has a kernel before the first ping.
   */
  public BeamKernelComputation() {
    updateKernel();
  }

  public List<ParameterName> requiredInputs() {
    return Collections.singletonList(PromusTransducerSetup.transducerInfo);
  }

  /**
   * Reads the blind zone from the transducer configuration.
   */
  @Override
  @SneakyThrows
  protected void start() {
    // The transducer file must be one of the inputs named in requiredInputs. Its blind zone
    // becomes the near-field range given to every mask.
    Path path = getModuleContainer().getInputFile(PromusTransducerSetup.transducerInfo);
    PromusTransducerConfig config = new PromusTransducerConfig();
    config.fromElement(XmlFiles.read(path).getRootElement());
    beamSpacing = config.blindZone.getFloat();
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
    List<ChannelData> convolvedChannels = new ArrayList<>();
    for (ChannelData channel : in.getRecords()) {
      // The mask is reused while consecutive channels share sample distance and count. A channel
      // that differs in either rebuilds it, so alternating geometries rebuild on every channel.
      if (mask == null || !mask.matches(channel))
        mask = new KernelMask(channel, beamSpacing);
      ChannelData out = channel.copy();

      float[] inputLevel = channel.getValues();
      float[] outputLevel = out.getValues();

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
