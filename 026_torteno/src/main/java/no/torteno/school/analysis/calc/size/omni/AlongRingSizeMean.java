/*
 * Along-ring size field reporting the name "AlongRingSize.mean" and keeping a reference to its
 * BeamSizeCalc.
 */
package no.torteno.school.analysis.calc.size.omni;

class AlongRingSizeMean extends AlongRingSizeField {

    final BeamSizeCalc owner;

    AlongRingSizeMean(BeamSizeCalc owner) {
        this.owner = owner;
    }

    public String getName() {
        return "AlongRingSize.mean";
    }

}
