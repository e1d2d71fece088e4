package zalbeza;

/**
 * Edge-preserving smoothing of a 2D grid of intensities. Each pixel becomes an average of its
 * neighbours, weighted by distance and by value difference.
 */
public class BilateralFilter2 {

    double kernelRadius;
    double[][] kernelD;
    int[][] image;
    int[][] rimage;
    double [] gaussSimilarity;


    int getValue(int[][] image, int x, int y){
    	return image[y][x];
    }


    public BilateralFilter2(int[][] image, double spatialSigma, double rangeSigma){

        this.image    = image;

        // Kernel radius: twice the larger sigma (truncated), rounded up
        this.kernelRadius = (int) Math.max(spatialSigma, rangeSigma);
        // Example: sigmas 1.5 and 2.7 give (int) 2.7 = 2, so the radius is 4 and the kernel is
        // 9x9. Two sigmas below 1 give radius 0.
        this.kernelRadius = Math.ceil(this.kernelRadius * 2);

        // Stores the divisor for Gaussian
        double rangeDivisor = 2 * (rangeSigma * rangeSigma);

        int kernelSize = (int) (kernelRadius * 2 + 1);

        this.kernelD    =  new double[kernelSize][kernelSize];

        int kl = (kernelSize - 1) / 2;

        // Create kernel
        for (int i = -kl; i < -kl + kernelSize; ++i)
            for (int j = -kl; j < -kl + kernelSize; ++j)
                this.kernelD[i+kl][j+kl] = gauss(spatialSigma, i, j);

        // Store difference values
        this.gaussSimilarity    = new double[256];
        // The table is indexed by absolute value difference, so compared values must differ by at
        // most 255.
        for (int i = 0; i < 256; ++i)
            this.gaussSimilarity[i] = Math.exp(-(i / rangeDivisor));

        // To store filtered result: a copy, so the input keeps its values and every pixel is
        // computed from unfiltered neighbours
        this.rimage = new int[image.length][];
        for (int i = 0; i < image.length; ++i)
            this.rimage[i] = image[i].clone();
    }


    /**
     * Filters into rimage, a copy of image, so every pixel reads the unfiltered neighbours.
     */
    public int[][] runFilter(){
        for (int x = 0; x < rimage[0].length; ++x)
            for (int y = 0; y < rimage.length; ++y)
                this.apply(x, y);
        return this.rimage;
    }


    double getSpatialWeight(int x, int y, int xx, int yy) {
        // The kernel is symmetric, so swapping centre and neighbour gives the same weight. Offsets
        // must stay within plus or minus kernelRadius.
        return this.kernelD[(int)(xx - x + this.kernelRadius)][(int)(yy - y + this.kernelRadius)];
    }


    void apply(int x, int y) {

        // Pixels on the first row/column or outside the image are left unchanged
        if (x <= 0 || y <= 0 || x >= image[0].length || y >= image.length){
            return;
        }

        // Calculate kernel range
        int val = getValue(this.image, x, y);
        int kxstart = (int) (x - this.kernelRadius);
        int kystart = (int) (y - this.kernelRadius);
        int kxstop = (int) (x + this.kernelRadius);
        int kystop = (int) (y + this.kernelRadius);

        // Initialized range weight for normalization, and sum
        double weightSum = 0;
        double filteredPixel = 0;

        // Sum pixel color values under gaussian
        for (int xi = kxstart; xi <= kxstop; ++xi) {
            for (int yi = kystart; yi <= kystop; ++yi) {
                if (isInsideBoundaries(xi, yi)) {
                    // Value of the neighbouring pixel
                    int pixel = getValue(this.image, xi, yi);

                    // Apply Gaussian for spatial weight and get difference in values
                    double weight = this.getSpatialWeight(xi, yi, x, y) * similarity(pixel, val);

                    // Add to weight sum
                    weightSum += weight;

                    // Add to weighed sum
                    filteredPixel += weight * pixel;
                }
            }
        }

        // Normalize and set new pixel value
        filteredPixel = Math.floor(filteredPixel / weightSum);

        // The centre pixel adds weight 1 at any radius, so weightSum is positive.
        // The result is stored as a plain intensity.
        rimage[y][x] = (int) filteredPixel;
    }


    // Range weight: precomputed Gaussian of the absolute difference between two values
    double similarity(int c1, int c2){ return this.gaussSimilarity[Math.abs(c1-c2)] ; }


    // Gaussian function
    double gauss(double sigma, int i, int j) {
        return Math.exp(-((i * i + j * j) / (2 * sigma * sigma)));
    }


    boolean isInsideBoundaries(int xi, int yi){
        return !(xi <= -1 || yi <= -1 || xi >= image[0].length || yi >= image.length);
    }


    // Check maximum between 2 values
    int max(int a, int b){
        return a > b ? a : b;
    }


}
