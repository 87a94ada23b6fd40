/*
 * A kernel-width float parameter that mirrors the kernel-type option: prepareChange calls
 * updateKernel on the owning BeamKernelComputation, so the convolver's kernel is rebuilt from both
 * current parameter values.
 */
package no.torteno.promus.kernel;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validator;

class KernelWidthOption extends FloatValueParameter {
  final BeamKernelComputation owner;
  KernelWidthOption(BeamKernelComputation owner, ParameterName name, float defaultValue, Unit unit,
      String description,
      Validator validator) {
    super(name, defaultValue, unit, description, validator);
    this.owner = owner;
  }

  protected void prepareChange() {
    owner.updateKernel();
  }
}
