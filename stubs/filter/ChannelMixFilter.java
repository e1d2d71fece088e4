// Small replacement, in stubs/, of outside filter code that no registry serves (the filter
// package's channel mixer), written from this app's caller ApplyFiltereski.
package filter;

/**
 * Channel mixer with 0-255 weights. Each pair weight picks a mix of the two other channels:
 * blueGreen for red (0 all blue, 255 all green), greenRed for blue (0 green, 255 red) and
 * redBlue for green (0 red, 255 blue). Each into weight then moves its channel towards that mix:
 * red' = red + (mixR - red) * intoR / 255, and so on, so into weights of 0 leave a channel as it was.
 */
public class ChannelMixFilter {
    private int intoR, intoG, intoB, blueGreen, greenRed, redBlue;

    public void setIntoR(int intoR) {
        this.intoR = intoR;
    }

    public void setIntoG(int intoG) {
        this.intoG = intoG;
    }

    public void setIntoB(int intoB) {
        this.intoB = intoB;
    }

    public void setBlueGreen(int blueGreen) {
        this.blueGreen = blueGreen;
    }

    public void setGreenRed(int greenRed) {
        this.greenRed = greenRed;
    }

    public void setRedBlue(int redBlue) {
        this.redBlue = redBlue;
    }

    /** Returns argb with its channels mixed; the position is not used and alpha is kept. */
    public int filterRGB(int x, int y, int argb) {
        int red = argb >> 16 & 255, green = argb >> 8 & 255, blue = argb & 255;
        int mixR = blue + (green - blue) * blueGreen / 255;
        int mixG = red + (blue - red) * redBlue / 255;
        int mixB = green + (red - green) * greenRed / 255;
        return argb & 0xFF000000
                | (red + (mixR - red) * intoR / 255) << 16
                | (green + (mixG - green) * intoG / 255) << 8
                | (blue + (mixB - blue) * intoB / 255);
    }
}
