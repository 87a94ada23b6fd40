/*
 * Along-beam size field reporting the name "AlongBeamSize.mean" and keeping a reference to its
 * BeamSizeCalc.
 */
package no.torteno.school.analysis.calc.size.omni;

class AlongBeamSizeMean extends AlongBeamSizeField {

    final BeamSizeCalc owner;

    AlongBeamSizeMean(BeamSizeCalc owner) {
        this.owner = owner;
    }

    public String getName() {
        return "AlongBeamSize.mean";
    }

}
