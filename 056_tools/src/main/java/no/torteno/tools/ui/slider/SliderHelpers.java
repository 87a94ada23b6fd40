/*
 * Has no members; the private constructor prevents any instances from being created.
 */
package no.torteno.tools.ui.slider;

public class SliderHelpers {

    private SliderHelpers() {

    }

}
