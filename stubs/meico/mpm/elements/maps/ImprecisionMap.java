// Plain stand-in for meico's ImprecisionMap: entries {date, lowerLimit, upperLimit}, drawn evenly.
package meico.mpm.elements.maps;

public class ImprecisionMap extends GenericMap {
    /**
     * The standard deviation is dropped here. Meico draws Gaussian offsets from it.
     */
    public void addDistributionGaussian(double date, double standardDeviation, double lowerLimit, double upperLimit) {
        add(new double[]{date, lowerLimit, upperLimit});
    }

    public void addDistributionTriangular(double date, double lowerLimit, double upperLimit, double mode, double lowerClip, double upperClip) {
        add(new double[]{date, lowerLimit, upperLimit});
    }

    public void addDistributionCompensatingTriangle(double date, double degreeOfCorrelation, double lowerLimit, double upperLimit, double lowerClip, double upperClip, double millisecondsTimingBasis) {
        add(new double[]{date, lowerLimit, upperLimit});
    }
}
