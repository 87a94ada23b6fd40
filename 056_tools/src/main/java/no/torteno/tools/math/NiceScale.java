/*
 * Picks round step sizes. niceNumber maps a value to 1, 2, 5 or 10 times a power of ten. The time
 * methods choose among fixed step tables, scaling by 60, 3600 or 86400 before calling a helper.
 * Every public path ends in nearestMantissa, nearestMinutes or nearestHours. Their round flag
 * picks either the nearest table entry, split at the midpoints between entries, or the smallest
 * entry not below the input.
 */
package no.torteno.tools.math;

import static java.lang.Math.floor;
import static java.lang.Math.log10;
import static java.lang.Math.pow;

/**
 * Finds "nice" numbers approximating data and appropriate to data. The resulting scale
 * is for example used for labelling axes or finding histogram reductions.
 */
public class NiceScale {
    private NiceScale() {
    }

    /**
     * Finds a nice round number on the scale 10^x, 2x10^x or 5x10^x approximating data.
     * @param data number for which a scale rounding is looked for
     * @param round round the value or return the next higher value
     * @return 1, 2, 5 or 10 times an integral power of ten
     */
    public static double niceNumber(double data, boolean round) {
        // Zero would make log10 return negative infinity, so it maps straight to 1. A negative
        // input gives NaN from log10, which casts to exponent 0 and also ends at 1.
        if (data == 0) {
            return 1;
        }

        // Find largest 10^x not above data.
        int exponent = (int) floor(log10(data));
        // With data 340 the exponent is 2, the mantissa 3.4. Rounding gives 2, so 200; without
        // rounding it gives 5, so 500.
        if (exponent >= 0) {
            double exp10 = pow(10, exponent);
            return exp10 * nearestMantissa(data / exp10, round);
        }
        // Small values are scaled up by a whole power of ten and divided back afterward. With
        // 0.034 the exponent is -2, so the mantissa is 3.4, giving 0.02 when rounded and 0.05 when
        // not.
        double exp10 = pow(10, -exponent);
        return nearestMantissa(data * exp10, round) / exp10;
    }

    /**
     * Below 10 the step comes from niceNumber with rounding. Above that the cut points lie midway
     * between the fixed steps, so 40 falls below 45 and gives 30.
     */
    public static double niceTimeStep(double timeRange) {
        if (timeRange < 10) {
            return NiceScale.niceNumber(timeRange, true);
        } else if (timeRange < 17.5) {
            return 15;
        } else if (timeRange < 25) {
            return 20;
        } else if (timeRange < 45) {
            return 30;
        } else if (timeRange < 90) {
            return 60;
        } else {
            return 120;
        }
    }

    /**
     * Each band scales the input into the helper's unit and back. For 150 the minute branch sees
     * 2.5, which rounds to 2, giving 120, or rises to 5 without rounding, giving 300. At or below
     * 60 the value goes to nearestMinutes unscaled, so 40 rounds to 30.
     */
    public static double niceTimeInterval(double timeRange, boolean round) {
        if (timeRange <= 1) {
            return NiceScale.niceNumber(timeRange, round);
        } else if (timeRange <= 60) {
            return nearestMinutes(timeRange, round);
        } else if (timeRange <= 3600) {
            return 60 * nearestMinutes(timeRange / 60, round);
        } else if (timeRange <= 86400) {
            return 3600 * nearestHours(timeRange / 3600, round);
        } else {
            return 86400 * NiceScale.niceNumber(timeRange / 86400, round);
        }
    }

    /**
     * Expects a mantissa in [1, 10) from niceNumber. Rounding splits at 1.5, 3.5 and 7.5;
     * otherwise the result is the first of 1, 2, 5 or 10 not below the input.
     */
    private static double nearestMantissa(double data, boolean round) {
        if (round) {
            if (data < 1.5) {
                return 1;
            }

            if (data < 3.5) {
                return 2;
            }

            if (data < 7.5) {
                return 5;
            }

            return 10;
        }

        if (data <= 1) {
            return 1;
        }

        if (data <= 2) {
            return 2;
        }

        if (data <= 5) {
            return 5;
        }

        return 10;
    }

    /**
     * The steps run 1, 2, 5, 10, 15, 20, 30 and 60; anything past the last cut point becomes 60.
     */
    private static double nearestMinutes(double minutes, boolean round) {
        if (round) {
            if (minutes < 1.5) {
                return 1;
            } else if (minutes < 3.5) {
                return 2;
            } else if (minutes < 7.5) {
                return 5;
            } else if (minutes < 12.5) {
                return 10;
            } else if (minutes < 17.5) {
                return 15;
            } else if (minutes < 25) {
                return 20;
            } else if (minutes < 45) {
                return 30;
            } else {
                return 60;
            }
        } else {
            if (minutes <= 1) {
                return 1;
            } else if (minutes <= 2) {
                return 2;
            } else if (minutes <= 5) {
                return 5;
            } else if (minutes <= 10) {
                return 10;
            } else if (minutes <= 15) {
                return 15;
            } else if (minutes <= 20) {
                return 20;
            } else if (minutes <= 30) {
                return 30;
            } else {
                return 60;
            }
        }
    }

    /**
     * Hour steps are 1, 2, 4, 6, 8, 12 and 24. When rounding, 9 lies below the cut at 10 and gives
     * 8.
     */
    private static double nearestHours(double hours, boolean round) {
        if (round) {
            if (hours < 1.5) {
                return 1;
            }
            if (hours < 3) {
                return 2;
            }
            if (hours < 5) {
                return 4;
            }
            if (hours < 7) {
                return 6;
            }
            if (hours < 10) {
                return 8;
            }
            if (hours < 18) {
                return 12;
            }
            return 24;
        }

        if (hours <= 1) {
            return 1;
        }
        if (hours <= 2) {
            return 2;
        }
        if (hours <= 4) {
            return 4;
        }
        if (hours <= 6) {
            return 6;
        }
        if (hours <= 8) {
            return 8;
        }
        if (hours <= 12) {
            return 12;
        }

        return 24;
    }
}
