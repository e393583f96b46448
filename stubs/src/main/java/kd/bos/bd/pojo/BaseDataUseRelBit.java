package kd.bos.bd.pojo;

import org.roaringbitmap.RoaringBitmap;

/**
 * Stand-in for the platform's use relation of one org: the bit indexes of the base data it uses.
 */
public class BaseDataUseRelBit {

    private final RoaringBitmap bit = new RoaringBitmap();

    public RoaringBitmap getBit() {
        return bit;
    }
}
