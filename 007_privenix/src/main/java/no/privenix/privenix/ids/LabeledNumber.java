package no.privenix.privenix.ids;

/**
 * A label and a number; its JSON form is {"first":label,"second":number}, in this order.
 */
public record LabeledNumber(String first, int second) {
}
