/*
 * A kernel-type choice parameter whose prepareChange hook calls back into its owning
 * BeamKernelComputation, which then rebuilds the convolver's kernel from the current type and
 * width.
 */
package no.torteno.promus.kernel;

import java.util.List;

import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;

class KernelTypeOption extends ChoiceParameter<String> {
  final BeamKernelComputation owner;
  KernelTypeOption(BeamKernelComputation owner, ParameterName name, String defaultValue, String description,
      List values) {
    super(name, defaultValue, description, values);
    this.owner = owner;
  }

  protected void prepareChange() {
    owner.updateKernel();
  }
}
