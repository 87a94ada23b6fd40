package no.torteno.promus.kernel;

import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.ParameterType;
import no.torteno.tools.parameter.Validator;

/**
 * Float parameter that rebuilds the owner's kernel on every change, so the convolver always uses
 * the current width.
 */
class KernelWidthOption extends FloatParameter {
  final BeamKernelComputation owner;
  KernelWidthOption(BeamKernelComputation owner, ParameterName name, float defaultValue, ParameterType convertType,
      String description,
      Validator validator) {
    super(name, defaultValue, convertType, description, validator);
    this.owner = owner;
  }

  public void onChange() {
    owner.updateKernel();
  }
}
