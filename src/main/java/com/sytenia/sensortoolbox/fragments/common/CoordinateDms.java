package com.sytenia.sensortoolbox.fragments.common;

/**
 * This class converts a single numeric value of latitude or longitude to degrees, minutes, and
 * seconds. In addition, a sign ("-" or empty) is provided indicating the direction of the value.
 */
public class CoordinateDms {
    private double value;
    private double degrees;
    private double minutes;
    private double seconds;
    private String sign = "";

    /**
     * The CoordinateDms constructor is the constructor responsible for ingesting a number and
     * parsing it into a degrees, minutes, seconds format. In addition, the sign of the passed value
     * will determine the direction of the coordinate.
     */
    public CoordinateDms(double value) {
        this.value = value;

        // Only negative values get "-"; zero and positive values keep the empty sign.
        if (this.value < 0) {
            this.sign = "-";
        }

        // Each part is floored, so seconds never round up to 60. Example: -1.2578125 gives sign
        // "-", degrees 1, minutes floor(15.46875) = 15 and seconds floor(28.125) = 28.
        double absValue = Math.abs(this.value);
        this.degrees = Math.floor(absValue);
        this.minutes = Math.floor((absValue - this.degrees) * 60);
        this.seconds = Math.floor((absValue - this.degrees - this.minutes / 60) * 3600);
    }

    public double getDegrees() {
        return this.degrees;
    }

    public double getMinutes() {
        return this.minutes;
    }

    public double getSeconds() {
        return this.seconds;
    }

    public String getSign() {
        return this.sign;
    }
}
